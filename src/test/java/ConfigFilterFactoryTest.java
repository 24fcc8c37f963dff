/*
 * Drives the ConfigFilterFactory program, which pairs an MQL filter with a CfgDynFiltering session
 * of the same name. Each check looks at both sides: list filter for the filter held in
 * MQLCommand's in-memory table, and getAllSessions or CfgDynFiltering print for the session and
 * its options. The options come from settings read from system properties. A test that sets those
 * properties therefore clears them in finally before any other test runs.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ConfigFilterFactoryTest extends MqlTestBase {
  @Test
  void initCreatesTheFilterAndItsSession() {
    assertEquals("TRUE", mql("execute program ConfigFilterFactory init FInit rootpath P1 binary keep=R1"));
    // list filter answers the name itself when the filter exists, and an empty string when it does
    // not.
    assertEquals("FInit", mql("list filter FInit"));
    assertTrue(CfgDynFiltering_mxJPO.getAllSessions().containsKey("FInit"));
    // With no keyword, a lone value is the binary.
    assertEquals("TRUE", mql("execute program ConfigFilterFactory init FBare keep=R1"));
    assertTrue(written(false, "execute program CfgDynFiltering print FBare").contains("binaries : [keep=R1]"));
  }

  @Test
  void releaseDeletesTheFilterAndItsSession() {
    mql("execute program ConfigFilterFactory init FRelease binary keep=R1");
    assertEquals("TRUE", mql("execute program ConfigFilterFactory release FRelease"));
    // After release, both the filter and the session are gone.
    assertEquals("", mql("list filter FRelease"));
    assertFalse(CfgDynFiltering_mxJPO.getAllSessions().containsKey("FRelease"));
  }

  @Test
  void releaseAllReleasesEverySession() {
    mql("execute program ConfigFilterFactory init FAll1 binary keep=R1");
    mql("execute program ConfigFilterFactory init FAll2 binary keep=R2");
    assertEquals("TRUE", mql("execute program ConfigFilterFactory releaseAll"));
    assertTrue(CfgDynFiltering_mxJPO.getAllSessions().isEmpty());
  }

  @Test
  void printAndPrintAllShowTheSession() {
    mql("execute program ConfigFilterFactory init FPrint rootpath P1 binary keep=R1");
    String printed = written(false, "execute program ConfigFilterFactory print FPrint");
    assertTrue(printed.contains("Session FPrint") && printed.contains("root paths : [P1]"), printed);
    assertTrue(written(false, "execute program ConfigFilterFactory printAll").contains("Session FPrint"));
  }

  @Test
  void settingsAndRevisionChooseTheSessionOptions() {
    mql("execute program ConfigFilterFactory init FPlain binary keep=R1");
    // With no property set, every setting is off, so all four options print false.
    assertTrue(written(false, "execute program CfgDynFiltering print FPlain")
        .contains("compoMatrix=false staticMapping=false ERWithMatrix=false staticMappingOnInstance=false"));
    mql("execute program ConfigFilterFactory init FRevision binary cfgrev=CR1:R1");
    // A revision in the binary turns ERWithMatrix on even while cfg.expandERWithMatrix is unset.
    assertTrue(written(false, "execute program CfgDynFiltering print FRevision").contains("ERWithMatrix=true"));
    System.setProperty("cfg.staticMapping", "true");
    System.setProperty("cfg.compositionMatrix", "true");
    System.setProperty("cfg.expandERWithMatrix", "Enabled");
    // Only the existence of this property is checked, not its value. It shows up as
    // staticMappingOnInstance.
    System.setProperty("cfg.staticMappingPath", "set");
    try {
      mql("execute program ConfigFilterFactory init FSettings binary keep=R1");
    }
    finally {
      // Clearing the properties in finally keeps a failing init from leaving them on for later
      // tests. The check can run afterwards because the session kept its options when it was
      // built.
      System.clearProperty("cfg.staticMapping");
      System.clearProperty("cfg.compositionMatrix");
      System.clearProperty("cfg.expandERWithMatrix");
      System.clearProperty("cfg.staticMappingPath");
    }
    assertTrue(written(false, "execute program CfgDynFiltering print FSettings")
        .contains("compoMatrix=true staticMapping=true ERWithMatrix=true staticMappingOnInstance=true"));
  }

  @Test
  void checkedMistakesAreRefused() {
    mql("execute program ConfigFilterFactory init FTwice binary keep=R1");
    // Reusing the name is refused with add filter's "already exists" message.
    assertTrue(mql("execute program ConfigFilterFactory init FTwice binary keep=R2").contains("already exists"));
    // One lone value is taken as the binary, but two are refused, and the message names the first.
    assertTrue(mql("execute program ConfigFilterFactory init FArgs a b").contains("Unexpected arg: a"));
    // The session program refuses a binary named like one of its keywords: init answers FALSE.
    assertEquals("FALSE", mql("execute program ConfigFilterFactory init FSession binary compoMatrix"));
    // A refused session leaves no filter behind.
    assertEquals("", mql("list filter FSession"));
    // execute program opens an update transaction only when none is open. Inside this read
    // transaction, init therefore meets read-only mode and is refused.
    mql("start transaction read");
    assertTrue(mql("execute program ConfigFilterFactory init FReadOnly binary keep=R1").contains("read only"));
    // Closing the transaction lets the later lines run in their own update transaction again.
    mql("commit transaction");
    assertEquals("", mql("list filter FReadOnly"));
    // Unlike CfgDynFiltering release, releasing an unknown name here is an error, the one raised
    // by delete filter.
    assertTrue(mql("execute program ConfigFilterFactory release FMissing").contains("does not exist"));
  }
}

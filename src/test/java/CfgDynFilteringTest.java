/*
 * Drives the CfgDynFiltering program through prompt lines and checks both its answers and the
 * session table that getAllSessions exposes. Each test opens a session with init, or with
 * ConfigFilterFactory init, and sends relationships through the run helper. It then reads the
 * session back with print, printAll or log, capturing what they write. The binaries use the plain
 * keep=ids&cfgrev=revision:ids form, so each expected answer follows from whether the relationship
 * id is listed in keep and held by the revision.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CfgDynFilteringTest extends MqlTestBase {
  /**
   * run with its 15 values: session fromPid fromIsIrpc relPid toPid hasConfigEffectivity
   * interfaceEffectivity hasStaticMapping staticMappingCompiled irpcFromConfigContext
   * irpcToConfigContext erFromConfigContext erToConfigContext erFromMatrix erToMatrix.
   */
  private String run(String values) {
    // The values are joined by blanks and split again on blanks, so each value must be a single
    // word. A missing value shifts all the later ones.
    return mql("execute program CfgDynFiltering run " + values);
  }

  @Test
  void initOpensTheSession() {
    assertEquals("TRUE", mql("execute program CfgDynFiltering init SInit rootpath P1 binary keep=R1"));
    assertTrue(CfgDynFiltering_mxJPO.getAllSessions().containsKey("SInit"));
  }

  @Test
  void runKeepsWhatTheRegularFilterAndTheRevisionKeep() {
    // This session is opened by ConfigFilterFactory, which also creates the filter. Keep lists R1
    // and R2, and revision CR1 holds only R1.
    mql("execute program ConfigFilterFactory init SRun rootpath P1 binary keep=R1,R2&cfgrev=CR1:R1");
    // R1 is both kept and held by the revision, so it passes. R3 on the next line already fails on
    // the keep list.
    assertEquals("TRUE", run("SRun P1 TRUE R1 C1 FALSE FALSE FALSE FALSE TRUE FALSE FALSE FALSE FALSE FALSE"));
    assertEquals("FALSE", run("SRun P1 TRUE R3 C3 FALSE FALSE FALSE FALSE TRUE FALSE FALSE FALSE FALSE FALSE"));
    // R2 is kept, but the revision does not hold it. With every context flag FALSE the revision is
    // not applied, so R2 passes.
    assertEquals("TRUE", run("SRun P1 TRUE R2 C2 FALSE FALSE FALSE FALSE FALSE FALSE FALSE FALSE FALSE FALSE"));
    // print lists each relationship met by its relPid, as "fromPid -> toPid : answer".
    String printed = written(false, "execute program CfgDynFiltering print SRun");
    assertTrue(printed.contains("R1 : P1 -> C1 : TRUE") && printed.contains("R3 : P1 -> C3 : FALSE")
        && printed.contains("R2 : P1 -> C2 : TRUE"), printed);
  }

  @Test
  void releaseForgetsTheSessionAndAcceptsAnUnknownOne() {
    mql("execute program CfgDynFiltering init SRelease binary keep=R1");
    assertEquals("TRUE", mql("execute program CfgDynFiltering release SRelease"));
    assertFalse(CfgDynFiltering_mxJPO.getAllSessions().containsKey("SRelease"));
    // An id that was never opened still answers TRUE rather than an error.
    assertEquals("TRUE", mql("execute program CfgDynFiltering release SUnknown"));
  }

  @Test
  void releaseAllForgetsEverySession() {
    mql("execute program CfgDynFiltering init SAll1 binary keep=R1");
    mql("execute program CfgDynFiltering init SAll2 binary keep=R2");
    assertEquals("TRUE", mql("execute program CfgDynFiltering releaseAll"));
    assertTrue(CfgDynFiltering_mxJPO.getAllSessions().isEmpty());
  }

  @Test
  void printAndPrintAllShowTheSessionAndAnUnknownIdFails() {
    mql("execute program CfgDynFiltering init SPrint rootpath P1 binary keep=R1");
    assertTrue(written(false, "execute program CfgDynFiltering print SPrint").contains("binaries : [keep=R1]"));
    assertTrue(written(false, "execute program CfgDynFiltering printAll").contains("Session SPrint"));
    // The check uses contains, so it matches the message whether it comes back as the result or
    // after the "Error: " prefix.
    assertTrue(mql("execute program CfgDynFiltering print SUnknown").contains("Config Session not found"));
  }

  @Test
  void logWritesTheSessionToTheTrace() {
    mql("execute program CfgDynFiltering init SLog rootpath P1 binary keep=R1");
    // log goes to the trace, which is written to standard error, so this capture swaps System.err.
    String traced = written(true, "execute program CfgDynFiltering log SLog");
    assertTrue(traced.contains("Session SLog") && traced.contains("binaries : [keep=R1]"), traced);
  }

  @Test
  void runWithoutARegularFilterAppliesTheRevisionAlone() {
    // With no keep part every id is kept, so the revision alone decides: R1 passes and R3 fails.
    mql("execute program CfgDynFiltering init SRev binary cfgrev=CR1:R1");
    assertEquals("TRUE", run("SRev P1 TRUE R1 C1 FALSE FALSE FALSE FALSE TRUE FALSE FALSE FALSE FALSE FALSE"));
    assertEquals("FALSE", run("SRev P1 TRUE R3 C3 FALSE FALSE FALSE FALSE TRUE FALSE FALSE FALSE FALSE FALSE"));
  }

  @Test
  void runWithACompositionMatrixFollowsTheEffectivity() {
    // R2 is the probe here: it is kept but not held by the revision, so FALSE means the revision
    // was applied.
    mql("execute program CfgDynFiltering init SMatrix binary keep=R1,R2&cfgrev=CR1:R1 compoMatrix true");
    // Config effectivity: the IRPC flags apply the revision, the ER flags don't.
    assertEquals("FALSE", run("SMatrix P1 TRUE R2 C2 TRUE FALSE FALSE FALSE TRUE FALSE FALSE FALSE FALSE FALSE"));
    assertEquals("TRUE", run("SMatrix P1 FALSE R2 C2 TRUE FALSE FALSE FALSE FALSE FALSE TRUE FALSE FALSE FALSE"));
    // Interface effectivity: the ER flags apply it.
    assertEquals("FALSE", run("SMatrix P1 FALSE R2 C2 FALSE TRUE FALSE FALSE FALSE FALSE FALSE FALSE TRUE FALSE"));
    assertEquals("TRUE", run("SMatrix P1 FALSE R1 C1 FALSE TRUE FALSE FALSE FALSE FALSE FALSE FALSE TRUE FALSE"));
    // No effectivity: the root's compiled form brings in the revision, with a flag only.
    assertEquals("FALSE", run("SMatrix P1 TRUE R2 C2 FALSE FALSE FALSE FALSE TRUE FALSE FALSE FALSE FALSE FALSE"));
    assertEquals("TRUE", run("SMatrix P1 TRUE R1 C1 FALSE FALSE FALSE FALSE TRUE FALSE FALSE FALSE FALSE FALSE"));
    // These are the values of the line above with irpcFromConfigContext FALSE, and R1 now fails.
    assertEquals("FALSE", run("SMatrix P1 TRUE R1 C1 FALSE FALSE FALSE FALSE FALSE FALSE FALSE FALSE FALSE FALSE"));
    // An object with no compiled form is only buffered.
    assertEquals("TRUE", run("SMatrix X9 TRUE R2 C2 FALSE FALSE FALSE FALSE TRUE FALSE FALSE FALSE FALSE FALSE"));
  }

  @Test
  void fromIsIrpcChoosesWhichContextFlagsCount() {
    mql("execute program CfgDynFiltering init SFlags binary keep=R1,R2&cfgrev=CR1:R1");
    // R2 again shows whether the revision applied. With fromIsIrpc TRUE, erFromConfigContext
    // brings it in. With FALSE, irpcFromConfigContext does not bring it in, but erToConfigContext
    // does. With OTHER, no flag brings it in, even with three flags set.
    assertEquals("FALSE", run("SFlags P1 TRUE R2 C2 FALSE FALSE FALSE FALSE FALSE FALSE TRUE FALSE FALSE FALSE"));
    assertEquals("TRUE", run("SFlags P1 FALSE R2 C2 FALSE FALSE FALSE FALSE TRUE FALSE FALSE FALSE FALSE FALSE"));
    assertEquals("FALSE", run("SFlags P1 FALSE R2 C2 FALSE FALSE FALSE FALSE FALSE FALSE FALSE FALSE TRUE FALSE"));
    assertEquals("TRUE", run("SFlags P1 OTHER R2 C2 FALSE FALSE FALSE FALSE TRUE FALSE TRUE FALSE TRUE FALSE"));
  }

  @Test
  void runAndInitRefuseWrongArguments() {
    mql("execute program CfgDynFiltering init SWrong binary keep=R1");
    // Only four of the fifteen run values are given.
    assertTrue(run("SWrong P1 TRUE R1").contains("out of bounds"));
    assertTrue(mql("execute program CfgDynFiltering init SWrong rootpath P1 rootpath P2").contains("Arg rootpath already defined"));
    assertTrue(mql("execute program CfgDynFiltering init SWrong binary").contains("Unexpected binary arg without value"));
    // Unlike ConfigFilterFactory init, this init takes no lone value as a binary.
    assertTrue(mql("execute program CfgDynFiltering init SWrong P1").contains("Unexpected arg: P1"));
  }
}

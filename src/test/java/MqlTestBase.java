/*
 * Gives each test a context and two helpers that send a prompt line through MQLCommand: one
 * returns the line's answer, the other captures what the line prints.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import matrix.db.Context;
import matrix.db.MQLCommand;

import org.junit.jupiter.api.AfterEach;

/** Runs prompt lines as the MQL prompt does; the sessions are released after each test. */
abstract class MqlTestBase {
  protected final Context context = new Context("tester");

  /** The line's result, or "Error: " and its error. */
  protected String mql(String line) {
    MQLCommand mql = new MQLCommand();
    // A failed command is turned into text, so tests can assert on its message.
    return mql.executeCommand(context, line, new String[0]) ? mql.getResult() : "Error: " + mql.getError();
  }

  /** What a line answering TRUE writes to standard output, or to standard error. */
  protected String written(boolean toStandardError, String line) {
    PrintStream saved = toStandardError ? System.err : System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    PrintStream capture = new PrintStream(bytes, true);
    if (toStandardError) System.setErr(capture); else System.setOut(capture);
    try {
      assertEquals("TRUE", mql(line));
    }
    finally {
      // The saved stream is restored in finally, so a failed assertion does not leave later tests
      // writing into this buffer.
      if (toStandardError) System.setErr(saved); else System.setOut(saved);
    }
    return bytes.toString();
  }

  @AfterEach
  void releaseSessions() {
    // Sessions outlive each program call, so they must be released here. The filters held by
    // MQLCommand are not removed, so filter names must differ between tests.
    mql("execute program CfgDynFiltering releaseAll");
  }
}

// Stand-in for the configuration library's trace (the library can't be had): writes to standard
// error, indented by the nesting of TraceIn and TraceOut.
package com.dassault_systemes.vplm.config.appservices.interfaces;

public class ConfigTrace {
  private static int _depth = 0;

  public static void TraceIn(String category, String method) {
    write(category, "> " + method);
    _depth++;
  }

  public static void Trace(String category, String message) {
    write(category, message);
  }

  public static void TraceOut(String category) {
    _depth = Math.max(0, _depth - 1);
    write(category, "<");
  }

  /** Writes the caller's stack, at most depth frames. */
  public static void StackTrace(String category, int depth) {
    StackTraceElement[] stack = Thread.currentThread().getStackTrace();
    for (int i = 2; i < stack.length && i < depth + 2; i++) {
      write(category, "  at " + stack[i]);
    }
  }

  private static void write(String category, String message) {
    System.err.println("  ".repeat(_depth) + "[" + category + "] " + message);
  }
}

// Stand-in for the PLM database server's MQL command interface and its prompt (main). It understands
// only the commands that the two programs send, plus transactions; filters live in memory for the
// life of the JVM, which serves as the database.
package matrix.db;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.util.MatrixException;

public class MQLCommand {
  private static final Map<String, String> _filters = new ConcurrentHashMap<String, String>();
  private static final Pattern ADD_FILTER =
      Pattern.compile("add filter (\\S+) appliesto rel both type (\\S+) where (.+)", Pattern.CASE_INSENSITIVE);

  private String _result = "";
  private String _error = "";

  public void open(Context context) {
  }

  public void close(Context context) {
  }

  public String getResult() {
    return _result;
  }

  public String getError() {
    return _error;
  }

  /**
   * Splits the command on blanks, drops a trailing ";" and replaces each word $n whole by args[n-1],
   * so a value with blanks stays one word.
   */
  public boolean executeCommand(Context context, String command, String[] args) {
    _result = "";
    _error = "";
    try {
      String[] words = command.trim().replaceFirst(";$", "").trim().split("\\s+");
      for (int i = 0; i < words.length; i++) {
        if (words[i].matches("\\$\\d+")) {
          words[i] = args[Integer.parseInt(words[i].substring(1)) - 1];
        }
      }
      _result = execute(context, words);
      return true;
    }
    catch (Exception e) {
      _error = null != e.getMessage() ? e.getMessage() : e.toString();
      return false;
    }
  }

  private String execute(Context context, String[] words) throws Exception {
    String line = String.join(" ", words);
    String verb = words.length < 2 ? line : (words[0] + " " + words[1]).toLowerCase();
    Matcher addFilter = ADD_FILTER.matcher(line);
    if ("execute program".equals(verb) && words.length > 2) {
      boolean ownTransaction = Context.TransactionType.TRANSACTION_TYPE_INACTIVE == context._transaction;
      if (ownTransaction) {
        context._transaction = Context.TransactionType.TRANSACTION_TYPE_UPDATE;
      }
      try {
        return (String) JPO.invoke(context, words[2], null, "mxMain", Arrays.copyOfRange(words, 3, words.length), String.class);
      }
      finally {
        if (ownTransaction) {
          context._transaction = Context.TransactionType.TRANSACTION_TYPE_INACTIVE;
        }
      }
    }
    else if ("list filter".equals(verb) && words.length == 3) {
      return _filters.containsKey(words[2]) ? words[2] : "";
    }
    else if ("delete filter".equals(verb) && words.length == 3) {
      if (null == _filters.remove(words[2])) {
        throw new MatrixException("Filter '" + words[2] + "' does not exist");
      }
    }
    else if (addFilter.matches()) {
      if (null != _filters.putIfAbsent(addFilter.group(1), addFilter.group(3))) {
        throw new MatrixException("Filter '" + addFilter.group(1) + "' already exists");
      }
    }
    else if ("start transaction".equalsIgnoreCase(line)) {
      context._transaction = Context.TransactionType.TRANSACTION_TYPE_UPDATE;
    }
    else if ("start transaction read".equalsIgnoreCase(line)) {
      context._transaction = Context.TransactionType.TRANSACTION_TYPE_READ;
    }
    else if ("commit transaction".equalsIgnoreCase(line) || "abort transaction".equalsIgnoreCase(line)) {
      context._transaction = Context.TransactionType.TRANSACTION_TYPE_INACTIVE;
    }
    else {
      // Any command not matched above fails here with "Unknown command" in this stub, whereas the
      // server's MQL has many more commands that it would run.
      throw new MatrixException("Unknown command: " + line);
    }
    return "";
  }

  /** The MQL prompt: runs each non-blank line of standard input. */
  public static void main(String[] args) throws IOException {
    Context context = new Context(System.getProperty("user.name"));
    MQLCommand mql = new MQLCommand();
    mql.open(context);
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line = in.readLine(); null != line; line = in.readLine()) {
      if (line.isBlank()) {
        continue;
      }
      if (!mql.executeCommand(context, line, new String[0])) {
        System.out.println("Error: " + mql.getError());
      }
      else if (!mql.getResult().isEmpty()) {
        System.out.println(mql.getResult());
      }
    }
  }
}

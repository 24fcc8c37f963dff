// Stand-in for the PLM database server's session context: a user and the state of its transaction.
package matrix.db;

public class Context {
  public enum TransactionType {
    TRANSACTION_TYPE_INACTIVE, TRANSACTION_TYPE_READ, TRANSACTION_TYPE_UPDATE, TRANSACTION_TYPE_ABORTING
  }

  private final String _user;
  /** Set by MQLCommand's transaction commands; a new context has no transaction open. */
  TransactionType _transaction = TransactionType.TRANSACTION_TYPE_INACTIVE;

  public Context(String user) {
    _user = user;
  }

  public String getUser() {
    return _user;
  }

  public TransactionType getTransactionInfo() {
    return _transaction;
  }
}

// Stand-in for the PLM database server's checked exception (the server itself can't be had).
package matrix.util;

public class MatrixException extends Exception {
  public MatrixException(String message) {
    super(message);
  }
}

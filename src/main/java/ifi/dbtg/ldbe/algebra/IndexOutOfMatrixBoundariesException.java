package ifi.dbtg.ldbe.algebra;

/**
 * Thrown when an entry outside the matrix is used
 */
public class IndexOutOfMatrixBoundariesException extends Exception {
	private static final long serialVersionUID = 1L;

	public IndexOutOfMatrixBoundariesException(String message) {
		super(message);
	}
}

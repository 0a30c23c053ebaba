package ifi.dbtg.ldbe.algebra;

/**
 * Thrown when two matrices of different sizes are combined
 */
public class NotMatchingSizeException extends Exception {
	private static final long serialVersionUID = 1L;

	public NotMatchingSizeException(String message) {
		super(message);
	}
}

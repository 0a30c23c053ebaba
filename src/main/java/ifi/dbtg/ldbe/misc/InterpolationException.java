package ifi.dbtg.ldbe.misc;

/**
 * Thrown when a series has no observed value to interpolate from
 */
public class InterpolationException extends Exception {
	private static final long serialVersionUID = 1L;

	public InterpolationException(String message) {
		super(message);
	}
}

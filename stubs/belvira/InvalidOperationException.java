// Stand-in for the imaging toolkit's InvalidOperationException (unchecked).
package belvira;

public class InvalidOperationException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public InvalidOperationException(String message) {
		super(message);
	}
}

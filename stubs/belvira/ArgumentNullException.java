// Stand-in for the imaging toolkit's ArgumentNullException (unchecked).
package belvira;

public class ArgumentNullException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ArgumentNullException(String message) {
		super(message);
	}
}

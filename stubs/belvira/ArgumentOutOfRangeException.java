// Stand-in for the imaging toolkit's ArgumentOutOfRangeException (unchecked).
package belvira;

public class ArgumentOutOfRangeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ArgumentOutOfRangeException(String paramName, Object actualValue, String message) {
		super(message + " (" + paramName + ": " + actualValue + ")");
	}
}

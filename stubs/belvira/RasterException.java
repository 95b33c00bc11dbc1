// Stand-in for the imaging toolkit's RasterException (unchecked).
package belvira;

public class RasterException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public RasterException(String message) {
		super(message);
	}
}

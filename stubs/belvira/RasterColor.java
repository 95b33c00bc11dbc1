// Stand-in for the imaging toolkit's RasterColor: an ARGB colour.
package belvira;

public class RasterColor {
	private final int _argb;

	private RasterColor(int argb) {
		_argb = argb;
	}

	public static RasterColor fromKnownColor(long argb) {
		return new RasterColor((int) argb);
	}

	public int getArgb() {
		return _argb;
	}
}

// Stand-in for the imaging toolkit's RasterImageFormat.
package belvira;

public enum RasterImageFormat {
	UNKNOWN, TIF, PNG
}

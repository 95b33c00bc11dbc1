// Stand-in for the imaging toolkit's RasterViewPerspective.
package belvira;

public enum RasterViewPerspective {
	TOP_LEFT
}

// Stand-in for the imaging toolkit's RasterRegionCombineMode.
package belvira;

public enum RasterRegionCombineMode {
	SET, OR
}

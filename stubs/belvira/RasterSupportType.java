// Stand-in for the imaging toolkit's RasterSupportType: the features its licence check guards.
package belvira;

public enum RasterSupportType {
	OMR
}

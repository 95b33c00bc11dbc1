// Stand-in for the imaging toolkit's BarcodeSymbology; UNKNOWN asks for any.
package belvira.barcode;

public enum BarcodeSymbology {
	UNKNOWN
}

// Stand-in for the imaging toolkit's BarcodeReader.
package belvira.barcode;

import belvira.LeadRect;
import belvira.RasterImage;

public class BarcodeReader {
	public BarcodeSymbology[] getAvailableSymbologies() {
		throw new UnsupportedOperationException("issue 5");
	}

	public BarcodeData[] readBarcodes(RasterImage image, LeadRect area, int maxCount, BarcodeSymbology[] symbologies) {
		throw new UnsupportedOperationException("issue 5");
	}
}

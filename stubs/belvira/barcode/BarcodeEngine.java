// Stand-in for the imaging toolkit's BarcodeEngine: hands barcode reading to ZXing.
package belvira.barcode;

public class BarcodeEngine {
	public BarcodeReader getReader() {
		throw new UnsupportedOperationException("issue 5");
	}
}

// Stand-in for the imaging toolkit's BarcodeEngine: hands barcode reading to ZXing.
package belvira.barcode;

public class BarcodeEngine {
	private final BarcodeReader _reader = new BarcodeReader();

	public BarcodeReader getReader() {
		return _reader;
	}
}

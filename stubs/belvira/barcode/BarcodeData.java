// Stand-in for the imaging toolkit's BarcodeData: one decoded barcode.
package belvira.barcode;

import java.io.Serializable;

public class BarcodeData implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String _value;
	private final BarcodeSymbology _symbology;

	BarcodeData(String value, BarcodeSymbology symbology) {
		_value = value;
		_symbology = symbology;
	}

	/**
	 * The decoded text.
	 */
	public String getValue() {
		return _value;
	}

	public BarcodeSymbology getSymbology() {
		return _symbology;
	}
}

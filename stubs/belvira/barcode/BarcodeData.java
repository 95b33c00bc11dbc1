// Stand-in for the imaging toolkit's BarcodeData: one decoded barcode.
package belvira.barcode;

import java.io.Serializable;

public class BarcodeData implements Serializable {
	private static final long serialVersionUID = 1L;
}

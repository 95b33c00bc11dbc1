/*
 * Holds the barcodes read from a field; the list starts empty so readers can append to it without
 * a null check.
 */
package belvira.forms.processing.omr.fields;

import java.util.ArrayList;
import java.util.List;

import belvira.barcode.BarcodeData;

public class BarcodeFieldResult extends FieldResult {

	public List<BarcodeData> getBarcodeData() {
		return _barcodeData;
	}

	public void setBarcodeData(List<BarcodeData> value) {
		_barcodeData = value;
	}

	private List<BarcodeData> _barcodeData;

	public BarcodeFieldResult()
	{
		_barcodeData = new ArrayList<BarcodeData>();
	}

}

// Stand-in for the imaging toolkit's OcrZone: an area of an OCR page to recognize.
package belvira.ocr;

import belvira.LeadRect;

public class OcrZone {
	public void setBounds(LeadRect value) {
		throw new UnsupportedOperationException("issue 5");
	}

	public void setZoneType(OcrZoneType value) {
		throw new UnsupportedOperationException("issue 5");
	}

	public void setCharacterFilters(int value) {
		throw new UnsupportedOperationException("issue 5");
	}
}

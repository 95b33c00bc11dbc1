// Stand-in for the imaging toolkit's OcrZone: an area of an OCR page to recognize.
package belvira.ocr;

import belvira.LeadRect;

public class OcrZone {
	LeadRect _bounds = LeadRect.getEmpty();
	int _characterFilters;

	public void setBounds(LeadRect value) {
		_bounds = value;
	}

	/**
	 * The stand-in reads every zone as text.
	 */
	public void setZoneType(OcrZoneType value) {
	}

	/**
	 * The OcrZoneCharacterFilters values, OR-ed; 0 lets every character through.
	 */
	public void setCharacterFilters(int value) {
		_characterFilters = value;
	}
}

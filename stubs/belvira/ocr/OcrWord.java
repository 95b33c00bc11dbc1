// Stand-in for the imaging toolkit's OcrWord: one recognized word and its bounds on the page.
package belvira.ocr;

import belvira.LeadRect;

public class OcrWord {
	private final String _value;
	private final LeadRect _bounds;

	OcrWord(String value, LeadRect bounds) {
		_value = value;
		_bounds = bounds;
	}

	public String getValue() {
		return _value;
	}

	/**
	 * A copy of the word's bounds.
	 */
	public LeadRect getBounds() {
		return _bounds.clone();
	}
}

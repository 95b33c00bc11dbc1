// Stand-in for the imaging toolkit's OcrCharacter: one recognized character, its bounds on the page
// and Tesseract's confidence.
package belvira.ocr;

import java.io.Serializable;

import belvira.LeadRect;

public class OcrCharacter implements Serializable {
	private static final long serialVersionUID = 1L;

	private final char _code;
	private final LeadRect _bounds;
	private final int _confidence;

	OcrCharacter(char code, LeadRect bounds, int confidence) {
		_code = code;
		_bounds = bounds;
		_confidence = confidence;
	}

	public char getCode() {
		return _code;
	}

	public LeadRect getBounds() {
		return _bounds.clone();
	}

	public int getConfidence() {
		return _confidence;
	}
}

// Stand-in for the imaging toolkit's OcrWord: one recognized word and its bounds.
package belvira.ocr;

import belvira.LeadRect;

public class OcrWord {
	public String getValue() {
		throw new UnsupportedOperationException("issue 5");
	}

	public LeadRect getBounds() {
		throw new UnsupportedOperationException("issue 5");
	}
}

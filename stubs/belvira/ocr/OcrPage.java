// Stand-in for the imaging toolkit's OcrPage: an image with the zones to recognize on it.
package belvira.ocr;

import java.util.List;

public class OcrPage {
	public List<OcrZone> getZones() {
		throw new UnsupportedOperationException("issue 5");
	}

	public void recognize(Object callback) {
		throw new UnsupportedOperationException("issue 5");
	}

	public OcrPageCharacters getRecognizedCharacters() {
		throw new UnsupportedOperationException("issue 5");
	}

	public String getText(int zoneIndex) {
		throw new UnsupportedOperationException("issue 5");
	}

	public void dispose() {
		throw new UnsupportedOperationException("issue 5");
	}
}

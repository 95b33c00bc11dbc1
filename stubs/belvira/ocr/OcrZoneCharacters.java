// Stand-in for the imaging toolkit's OcrZoneCharacters: one zone's characters and words.
package belvira.ocr;

import java.util.Iterator;
import java.util.List;

public class OcrZoneCharacters implements Iterable<OcrCharacter> {
	@Override
	public Iterator<OcrCharacter> iterator() {
		throw new UnsupportedOperationException("issue 5");
	}

	public List<OcrWord> getWords() {
		throw new UnsupportedOperationException("issue 5");
	}
}

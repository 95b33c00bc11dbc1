// Stand-in for the imaging toolkit's OcrZoneCharacters: one zone's characters and words.
package belvira.ocr;

import java.util.Iterator;
import java.util.List;

public class OcrZoneCharacters implements Iterable<OcrCharacter> {
	private final List<OcrCharacter> _characters;
	private final List<OcrWord> _words;

	OcrZoneCharacters(List<OcrCharacter> characters, List<OcrWord> words) {
		_characters = characters;
		_words = words;
	}

	@Override
	public Iterator<OcrCharacter> iterator() {
		return _characters.iterator();
	}

	public List<OcrWord> getWords() {
		return _words;
	}
}

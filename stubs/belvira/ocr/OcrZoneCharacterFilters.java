// Stand-in for the imaging toolkit's OcrZoneCharacterFilters: the characters a zone may hold.
package belvira.ocr;

public enum OcrZoneCharacterFilters {
	NONE(0), DIGIT(1), UPPERCASE(2), LOWERCASE(4);

	private final int _value;

	OcrZoneCharacterFilters(int value) {
		_value = value;
	}

	public int getValue() {
		return _value;
	}
}

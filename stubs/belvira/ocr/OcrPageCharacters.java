// Stand-in for the imaging toolkit's OcrPageCharacters: the recognized characters of each zone.
package belvira.ocr;

public class OcrPageCharacters {
	public OcrZoneCharacters findZoneCharacters(int zoneIndex) {
		throw new UnsupportedOperationException("issue 5");
	}
}

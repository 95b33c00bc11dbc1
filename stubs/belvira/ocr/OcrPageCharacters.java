// Stand-in for the imaging toolkit's OcrPageCharacters: the recognized characters of each zone.
package belvira.ocr;

import java.util.ArrayList;
import java.util.List;

public class OcrPageCharacters {
	final List<OcrZoneCharacters> _zones = new ArrayList<OcrZoneCharacters>();

	public OcrZoneCharacters findZoneCharacters(int zoneIndex) {
		return _zones.get(zoneIndex);
	}
}

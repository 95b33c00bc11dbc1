// Stand-in for the imaging toolkit's OcrZoneType.
package belvira.ocr;

public enum OcrZoneType {
	TEXT
}

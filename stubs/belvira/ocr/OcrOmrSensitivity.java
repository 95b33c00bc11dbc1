// Stand-in for the imaging toolkit's OcrOmrSensitivity.
package belvira.ocr;

public enum OcrOmrSensitivity {
	HIGHEST, HIGH, LOW, LOWEST
}

// Stand-in for the imaging toolkit's OcrImageSharingMode: NONE gives the OCR page its own copy of the image.
package belvira.ocr;

public enum OcrImageSharingMode {
	NONE
}

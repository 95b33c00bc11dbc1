// Stand-in for the imaging toolkit's OcrEngine: hands recognition to Tesseract.
package belvira.ocr;

import belvira.RasterImage;

public class OcrEngine {
	public OcrPage createPage(RasterImage image, OcrImageSharingMode sharingMode) {
		throw new UnsupportedOperationException("issue 5");
	}
}

// Stand-in for the imaging toolkit's OcrEngine: hands recognition to Tesseract through tess4j,
// English, with the tessdata of $TESSDATA_PREFIX or else Debian's.
package belvira.ocr;

import net.sourceforge.tess4j.Tesseract;

import belvira.RasterImage;

public class OcrEngine {
	private final Tesseract _tesseract = new Tesseract();

	public OcrEngine() {
		String dataPath = System.getenv("TESSDATA_PREFIX");
		_tesseract.setDatapath(dataPath != null && !dataPath.isEmpty() ? dataPath : "/usr/share/tesseract-ocr/5/tessdata");
		_tesseract.setLanguage("eng");
		// One block of text: the lines of words in a box, and the words scattered beside bubbles,
		// which sparse-text mode passes over when they are single digits.
		_tesseract.setPageSegMode(6);
	}

	/**
	 * A page over a copy of the image (the stand-in doesn't share images).
	 */
	public OcrPage createPage(RasterImage image, OcrImageSharingMode sharingMode) {
		return new OcrPage(_tesseract, image.clone());
	}
}

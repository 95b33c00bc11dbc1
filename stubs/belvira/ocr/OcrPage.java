// Stand-in for the imaging toolkit's OcrPage: an image with the zones to recognize on it;
// Tesseract reads each zone's area of the image.
package belvira.ocr;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.tess4j.ITessAPI.TessPageIteratorLevel;
import net.sourceforge.tess4j.Tesseract;
import net.sourceforge.tess4j.TesseractException;
import net.sourceforge.tess4j.Word;

import belvira.LeadRect;
import belvira.RasterException;
import belvira.RasterImage;

public class OcrPage {
	private final Tesseract _tesseract;
	private RasterImage _image;
	private final List<OcrZone> _zones = new ArrayList<OcrZone>();
	private final List<String> _texts = new ArrayList<String>();
	private final OcrPageCharacters _characters = new OcrPageCharacters();

	OcrPage(Tesseract tesseract, RasterImage image) {
		_tesseract = tesseract;
		_image = image;
	}

	public List<OcrZone> getZones() {
		return _zones;
	}

	/**
	 * Recognizes every zone; the callback (progress) is not used by the stand-in.
	 */
	public void recognize(Object callback) {
		_texts.clear();
		_characters._zones.clear();
		for (OcrZone zone : _zones) {
			LeadRect area = LeadRect.intersect(zone._bounds, new LeadRect(0, 0, _image.getWidth(), _image.getHeight()));
			List<OcrWord> words = new ArrayList<OcrWord>();
			List<OcrCharacter> characters = new ArrayList<OcrCharacter>();
			String text = "";
			if (!area.isEmpty()) {
				BufferedImage part = _image.getBufferedImage().getSubimage(area.getX(), area.getY(), area.getWidth(), area.getHeight());
				_tesseract.setVariable("tessedit_char_whitelist", whitelist(zone._characterFilters));
				try {
					text = _tesseract.doOCR(part).trim();
				} catch (TesseractException e) {
					throw new RasterException(e.getMessage());
				}
				for (Word word : _tesseract.getWords(part, TessPageIteratorLevel.RIL_WORD))
					if (!word.getText().trim().isEmpty())
						words.add(new OcrWord(word.getText().trim(), bounds(word, area)));
				for (Word symbol : _tesseract.getWords(part, TessPageIteratorLevel.RIL_SYMBOL))
					if (!symbol.getText().trim().isEmpty())
						characters.add(new OcrCharacter(symbol.getText().trim().charAt(0), bounds(symbol, area), Math.round(symbol.getConfidence())));
			}
			_texts.add(text);
			_characters._zones.add(new OcrZoneCharacters(characters, words));
		}
	}

	/**
	 * The word's box in page coordinates.
	 */
	private static LeadRect bounds(Word word, LeadRect area) {
		Rectangle box = word.getBoundingBox();
		return new LeadRect(box.x + area.getX(), box.y + area.getY(), box.width, box.height);
	}

	private static String whitelist(int filters) {
		StringBuilder chars = new StringBuilder();
		if ((filters & OcrZoneCharacterFilters.DIGIT.getValue()) != 0)
			chars.append("0123456789");
		if ((filters & OcrZoneCharacterFilters.UPPERCASE.getValue()) != 0)
			chars.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		if ((filters & OcrZoneCharacterFilters.LOWERCASE.getValue()) != 0)
			chars.append("abcdefghijklmnopqrstuvwxyz");
		return chars.toString();
	}

	public OcrPageCharacters getRecognizedCharacters() {
		return _characters;
	}

	/**
	 * The zone's text after recognize.
	 */
	public String getText(int zoneIndex) {
		// Only an index into the zones is accepted here; the toolkit's own getText also takes -1
		// for the text of all zones, while this stub throws on -1 because the list has no such
		// entry.
		return _texts.get(zoneIndex);
	}

	public void dispose() {
		_image.dispose();
	}
}

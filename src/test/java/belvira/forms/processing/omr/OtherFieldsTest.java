/*
 * Tests OCR, barcode and image fields together. The template is a page with the answer block, a
 * framed line of text and two ZXing barcodes; a copy drawn shifted by (6, 4) is recognized, and
 * each field's result is checked. The test then shows that recognizing a template with a barcode
 * field fails once the engine's barcode engine is removed.
 */
package belvira.forms.processing.omr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.zxing.BarcodeFormat;

import belvira.InvalidOperationException;
import belvira.LeadRect;
import belvira.RasterImage;
import belvira.RasterSupport;
import belvira.RasterSupportType;
import belvira.barcode.BarcodeData;
import belvira.barcode.BarcodeEngine;
import belvira.forms.processing.omr.fields.BarcodeField;
import belvira.forms.processing.omr.fields.BarcodeFieldResult;
import belvira.forms.processing.omr.fields.FieldStatus;
import belvira.forms.processing.omr.fields.ImageField;
import belvira.forms.processing.omr.fields.ImageFieldResult;
import belvira.forms.processing.omr.fields.OcrField;
import belvira.forms.processing.omr.fields.OcrFieldResult;
import belvira.ocr.OcrEngine;

public class OtherFieldsTest {
	private static final LeadRect BOX = new LeadRect(200, 800, 500, 80);
	/**
	 * CODES covers both barcodes: the QR code spans 200 to 440 by 1020 to 1260, and the Code 128
	 * spans 550 to 970 by 1060 to 1210.
	 */
	private static final LeadRect CODES = new LeadRect(150, 1000, 900, 300);

	@BeforeAll
	public static void openOmr() {
		RasterSupport.openForTest(RasterSupportType.OMR);
	}

	private static RasterImage form(int dx, int dy) {
		FormDrawing drawing = new FormDrawing(dx, dy).block(new int[][] { { 0 }, { 1 }, { 2 }, { 3 }, { 0 }, { 1 } }, null);
		// drawRect is called on the graphics directly, so the shift is added here. The text, oval
		// and barcode helpers add it themselves.
		drawing.g.drawRect(BOX.getX() + dx, BOX.getY() + dy, BOX.getWidth(), BOX.getHeight());
		drawing.g.setFont(drawing.g.getFont().deriveFont(32f));
		drawing.text("BLUE RIVER 42", BOX.getX() + 30, BOX.getY() + 55);
		drawing.barcode(BarcodeFormat.QR_CODE, "QR PAYLOAD", 200, 1020, 240, 240);
		drawing.barcode(BarcodeFormat.CODE_128, "CODE128-77", 550, 1060, 420, 150);
		return drawing.toImage();
	}

	@Test
	public void readsOcrBarcodeAndImageFields() {
		OmrEngine engine = new OmrEngine();
		engine.getEnginesObject().setOcrEngine(new OcrEngine());
		engine.getEnginesObject().setBarcodeEngine(new BarcodeEngine());
		ITemplateForm template = engine.createTemplateForm();
		Page templatePage = template.getPages().addPage(form(0, 0));
		OcrField ocr = new OcrField();
		ocr.setName("words");
		ocr.setBounds(BOX.clone());
		BarcodeField barcode = new BarcodeField();
		barcode.setName("codes");
		barcode.setBounds(CODES.clone());
		ImageField image = new ImageField();
		image.setName("box");
		image.setBounds(BOX.clone());
		templatePage.getFields().add(ocr);
		templatePage.getFields().add(barcode);
		// The recognized page's fields follow this order, so indices 0, 1 and 2 are the OCR,
		// barcode and image fields.
		templatePage.getFields().add(image);

		IRecognitionForm filled = engine.createRecognitionForm();
		RasterImage filledImage = form(6, 4);
		filled.getPages().addPage(filledImage);
		filled.recognize(template);

		Page page = filled.getPages().get(0);
		OcrFieldResult ocrResult = (OcrFieldResult) page.getFields().get(0).getResult();
		assertEquals("BLUE RIVER 42", ocrResult.getText());
		assertEquals(FieldStatus.SUCCESS, ocrResult.getStatus());
		BarcodeFieldResult barcodeResult = (BarcodeFieldResult) page.getFields().get(1).getResult();
		Set<String> texts = new HashSet<String>();
		// The barcode result holds one data entry per code found, and they are collected into a
		// set because their order is not checked.
		for (BarcodeData data : barcodeResult.getBarcodeData())
			texts.add(data.getValue());
		assertEquals(Set.of("QR PAYLOAD", "CODE128-77"), texts);
		assertEquals(FieldStatus.SUCCESS, barcodeResult.getStatus());
		ImageFieldResult imageResult = (ImageFieldResult) page.getFields().get(2).getResult();
		assertEquals(FieldStatus.SUCCESS, imageResult.getStatus());
		LeadRect cut = page.getFields().get(2).getBounds();
		assertEquals(BOX.getWidth(), cut.getWidth(), 3);
		// On the recognized page, the image field's bounds follow the (6, 4) shift within 2
		// pixels, and its width stays within 3 of BOX's.
		assertEquals(BOX.getX() + 6, cut.getX(), 2);
		assertEquals(BOX.getY() + 4, cut.getY(), 2);
		// The box's frame stands at the cut's edge.
		assertEquals(Color.BLACK.getRGB(), imageResult.getImage().getBufferedImage().getRGB(BOX.getX() + 6 - cut.getX() + 100, BOX.getY() + 4 - cut.getY()));

		engine.getEnginesObject().setBarcodeEngine(null);
		IRecognitionForm noBarcodeEngine = engine.createRecognitionForm();
		noBarcodeEngine.getPages().addPage(filledImage);
		// A new recognition form without a barcode engine cannot read the template's barcode field
		// and throws with this message.
		InvalidOperationException e = assertThrows(InvalidOperationException.class, () -> noBarcodeEngine.recognize(template));
		assertEquals("Barcode Engine is not set", e.getMessage());
	}
}

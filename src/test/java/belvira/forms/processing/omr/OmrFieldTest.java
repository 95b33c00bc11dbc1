/*
 * Tests learning an OmrField from a drawn template page and reading drawn copies. Static helpers
 * make an engine with OCR, add a page with an OmrField over FormDrawing's block learned by
 * extractInfo, and recognize a drawing against a template; GradingTest and SaveLoadTest reuse
 * these helpers. The tests cover row-wise learning, reading shifted, blank, double-marked and
 * cut-off copies, editing a row's value, bubbles struck through on the template, labelled bubbles,
 * and reshaping a learned field and its page's marks.
 */
package belvira.forms.processing.omr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import belvira.InvalidOperationException;
import belvira.LeadRect;
import belvira.RasterColor;
import belvira.RasterImage;
import belvira.RasterSupport;
import belvira.RasterSupportType;
import belvira.forms.processing.omr.fields.Field;
import belvira.forms.processing.omr.fields.FieldStatus;
import belvira.forms.processing.omr.fields.GenerateOmrFieldValues;
import belvira.forms.processing.omr.fields.OmrBubble;
import belvira.forms.processing.omr.fields.OmrCollection;
import belvira.forms.processing.omr.fields.OmrCollectionStatus;
import belvira.forms.processing.omr.fields.OmrField;
import belvira.forms.processing.omr.fields.OmrFieldBubbleLayoutType;
import belvira.forms.processing.omr.fields.OmrFieldOptions;
import belvira.forms.processing.omr.fields.OmrFieldOrientation;
import belvira.forms.processing.omr.fields.OmrFieldResult;
import belvira.ocr.OcrEngine;

public class OmrFieldTest {
	/**
	 * One value per column of the four-bubble rows.
	 */
	private static final List<String> LETTERS = List.of("A", "B", "C", "D");

	@BeforeAll
	public static void openOmr() {
		RasterSupport.openForTest(RasterSupportType.OMR);
	}

	static OmrEngine engine() {
		OmrEngine engine = new OmrEngine();
		engine.getEnginesObject().setOcrEngine(new OcrEngine());
		return engine;
	}

	/** A template of the block with one OmrField over it, learned by extractInfo. */
	static ITemplateForm learnedTemplate(OmrEngine engine) {
		ITemplateForm template = engine.createTemplateForm();
		addLearnedPage(template, "Answers");
		return template;
	}

	/** Adds a page of the block to the template, with an OmrField over it learned by extractInfo. */
	static OmrField addLearnedPage(ITemplateForm template, String fieldName) {
		// The template page is drawn unshifted with no bubble filled, so only empty bubbles are
		// learned.
		return addLearnedPage(template, fieldName, new FormDrawing(0, 0).block(null, null));
	}

	/** Adds a page of the drawing to the template, with an OmrField over its block learned by extractInfo. */
	static OmrField addLearnedPage(ITemplateForm template, String fieldName, FormDrawing drawing) {
		Page page = template.getPages().addPage(drawing.toImage());
		OmrField field = new OmrField();
		field.setName(fieldName);
		field.setBounds(FormDrawing.block());
		// The field must be on the page before extractInfo learns it from that page's number.
		page.getFields().add(field);
		template.extractInfo(page.getPageNumber(), new Field[] { field });
		return field;
	}

	static IRecognitionForm recognized(OmrEngine engine, ITemplateForm template, FormDrawing drawing) {
		IRecognitionForm form = engine.createRecognitionForm();
		// The drawing becomes page 0 of the new form.
		form.getPages().addPage(drawing.toImage());
		form.recognize(template);
		return form;
	}

	/**
	 * Compares all four edges with a tolerance of 3 pixels, because learned bounds come from the
	 * drawn outline and need not equal FormDrawing.bubble exactly.
	 */
	private static boolean near(LeadRect a, LeadRect b) {
		return Math.abs(a.getX() - b.getX()) <= 3 && Math.abs(a.getY() - b.getY()) <= 3
				&& Math.abs(a.getRight() - b.getRight()) <= 3 && Math.abs(a.getBottom() - b.getBottom()) <= 3;
	}

	@Test
	public void learnsARowWiseFieldAndReadsFilledCopies() {
		OmrEngine engine = engine();
		ITemplateForm template = learnedTemplate(engine);
		OmrField field = (OmrField) template.getPages().get(0).getFields().get(0);
		assertTrue(field.isInfoExtracted());
		assertEquals(0, field.getId());
		Page page = template.getPages().get(0);
		OmrField sameName = new OmrField();
		sameName.setName("Answers");
		// Field names must be unique on a page, and both add and addAll refuse a second "Answers".
		assertThrows(InvalidOperationException.class, () -> page.getFields().add(sameName));
		assertThrows(InvalidOperationException.class, () -> page.getFields().addAll(List.of(sameName)));
		// Six questions of four bubbles, read row-wise, give six collections of four bubbles each.
		assertEquals(6, field.getRowsCount());
		assertEquals(4, field.getColumnsCount());
		assertEquals(6, field.getFields().size());
		for (int r = 0; r < 6; r++) {
			OmrCollection row = field.getFields().get(r);
			// Each row's note is the question number drawn to its left, 1 to 6.
			assertEquals(String.valueOf(r + 1), row.getNote());
			assertEquals(4, row.getFields().size());
			assertEquals(page.getBubblesBounds(row.getFields()), row.getBounds());
			for (int c = 0; c < 4; c++)
				assertTrue(near(FormDrawing.bubble(r, c), row.getFields().get(c).getBounds()), "bubble " + r + "," + c);
		}
		// Values must match the columns: three values for four columns throw.
		assertThrows(InvalidOperationException.class, () -> field.setValues(List.of("A", "B", "C")));
		field.setValues(LETTERS);

		int[][] answers = { { 0 }, { 1 }, { 2 }, { 3 }, { 0 }, { 1 } };
		int[][] blankAndDouble = { {}, { 0, 2 }, { 2 }, { 3 }, { 0 }, { 1 } };
		// The unshifted copy and the copy shifted by (7, -5) read the same, so recognition aligns
		// shifted copies to the template.
		assertResult(recognized(engine, template, new FormDrawing(0, 0).block(answers, null)), "A, B, C, D, A, B");
		assertResult(recognized(engine, template, new FormDrawing(7, -5).block(answers, null)), "A, B, C, D, A, B");
		IRecognitionForm form = recognized(engine, template, new FormDrawing(-4, 6).block(blankAndDouble, null));
		// A blank row reads as empty text, and a double mark lists both values each followed by
		// "|". Rows are joined by ", ", and the field still ends with SUCCESS.
		assertResult(form, ", A|C|, C, D, A, B");
		List<OmrCollection> rows = ((OmrField) form.getPages().get(0).getFields().get(0)).getFields();
		assertEquals(OmrCollectionStatus.NO_SELECTION, rows.get(0).getStatus());
		assertEquals(OmrCollectionStatus.MULTIPLE_SELECTIONS, rows.get(1).getStatus());
		assertEquals(OmrCollectionStatus.SUCCESS, rows.get(2).getStatus());
		// A scan cut off above the last row leaves that row unread.
		BufferedImage cut = new BufferedImage(FormDrawing.WIDTH, 545, BufferedImage.TYPE_INT_RGB);
		cut.createGraphics().drawImage(new FormDrawing(0, 0).block(answers, null).image, 0, 0, null);
		IRecognitionForm cutForm = engine.createRecognitionForm();
		cutForm.getPages().addPage(new RasterImage(cut));
		cutForm.recognize(template);
		// The lost row reads as empty while the field's status stays SUCCESS.
		assertResult(cutForm, "A, B, C, D, A, ");

		// Editing a result
		OmrCollection row = rows.get(1);
		List<String> changes = new ArrayList<String>();
		row.addPropertyChangeListener(e -> changes.add(e.getPropertyName()));
		// Setting "C" on the double-marked row fires one "Value" change and leaves only bubble C
		// checked.
		row.setValue("C");
		assertEquals(List.of("Value"), changes);
		for (OmrBubble bubble : row.getFields())
			assertEquals(bubble.getValue().equals("C"), bubble.isChecked());
		assertEquals("C", row.getValue());
		// A value that no bubble holds throws and leaves the row's value unchanged.
		assertThrows(InvalidOperationException.class, () -> row.setValue("Z"));
		assertEquals("C", row.getValue());
	}

	@Test
	public void learnsBubblesStruckThroughOnTheTemplate() {
		OmrEngine engine = engine();
		ITemplateForm template = engine.createTemplateForm();
		// Pen lines through 1,A and 1,B hide both from detection.
		FormDrawing drawing = new FormDrawing(0, 0).block(null, null);
		// Each line runs at TOP + 12, through the middle of a 24-pixel-high bubble, from 8 pixels
		// left of bubble A or B to 44 pixels right of its left edge, past its 36-pixel width.
		for (int c = 0; c < 2; c++)
			drawing.line(FormDrawing.LEFT + c * FormDrawing.PITCH_X - 8, FormDrawing.TOP + 12, FormDrawing.LEFT + c * FormDrawing.PITCH_X + 44, FormDrawing.TOP + 12);
		OmrField field = addLearnedPage(template, "Answers", drawing);
		field.setValues(LETTERS);

		// Row 0 still reads A, so the learned field kept both struck bubbles.
		assertResult(recognized(engine, template, new FormDrawing(0, 0).block(new int[][] { { 0 }, { 1 }, { 2 }, { 3 }, { 0 }, { 1 } }, null)), "A, B, C, D, A, B");
	}

	private static void assertResult(IRecognitionForm form, String text) {
		OmrFieldResult result = (OmrFieldResult) form.getPages().get(0).getFields().get(0).getResult();
		// Checks that the field's overall status is SUCCESS as well as its text.
		assertEquals(FieldStatus.SUCCESS, result.getStatus());
		assertEquals(text, result.getText());
	}

	@Test
	public void learnsBubblesWithLabels() {
		OmrEngine engine = engine();
		ITemplateForm template = engine.createTemplateForm();
		FormDrawing drawing = new FormDrawing(0, 0).block(null, null);
		String[] labels = { "Yes", "No", "Maybe", "Never" };
		// Labels as tall as the bubbles, whose letters are not bubbles.
		drawing.g.setFont(drawing.g.getFont().deriveFont(32f));
		for (int i = 0; i < labels.length; i++) {
			// The four labelled ovals sit below and right of the block, 60 pixels apart. The
			// bounds (780, 780, 300, 260) take them and their labels but none of the block.
			drawing.g.drawOval(801, 801 + i * 60, 34, 22);
			drawing.g.drawString(labels[i], 860, 824 + i * 60);
		}
		Page page = template.getPages().addPage(drawing.toImage());
		OmrField field = new OmrField();
		field.setName("Opinion");
		field.setBounds(new LeadRect(780, 780, 300, 260));
		page.getFields().add(field);
		// The template's first page is number 1.
		template.extractInfo(1, new Field[] { field });

		assertEquals(OmrFieldBubbleLayoutType.BUBBLE_WITH_LABEL, field.getFieldBubbleLayoutType());
		assertEquals(OmrFieldOrientation.COLUMN_WISE, field.getOptions().getFieldOrientation());
		assertEquals(1, field.getFields().size());
		// The values come from the labels drawn beside the ovals, and the four bubbles form one
		// column-wise collection.
		assertEquals(List.of(labels), field.getValues());
		OmrCollection column = field.getFields().get(0);
		for (int i = 0; i < labels.length; i++) {
			OmrBubble bubble = column.getFields().get(i);
			// Each bubble's bounds must lie in a box a few pixels around its drawn oval, and its
			// label bounds in a box around its text.
			assertTrue(new LeadRect(795, 795 + i * 60, 47, 35).contains(bubble.getBounds()), bubble.getBounds().toString());
			assertTrue(new LeadRect(850, 790 + i * 60, 150, 45).contains(bubble.getLabelBounds()), bubble.getLabelBounds().toString());
			assertTrue(column.getBounds().contains(bubble.getBounds()) && column.getBounds().contains(bubble.getLabelBounds()));
		}
		// A recognized copy keeps the labelled layout, and the column turns into one free-flow collection.
		OmrField read = (OmrField) recognized(engine, template, drawing).getPages().get(0).getFields().get(0);
		assertEquals(OmrFieldBubbleLayoutType.BUBBLE_WITH_LABEL, read.getFieldBubbleLayoutType());

		OmrFieldOptions options = field.getOptions();
		options.setFieldOrientation(OmrFieldOrientation.FREE_FLOW);
		field.setOptions(options);
		// Switching to FREE_FLOW keeps the single collection and the label values.
		assertEquals(1, field.getFields().size());
		assertEquals(List.of(labels), field.getValues());
	}

	@Test
	public void reshapesALearnedFieldAndItsPage() {
		ITemplateForm template = learnedTemplate(engine());
		Page page = template.getPages().get(0);
		OmrField field = (OmrField) page.getFields().get(0);

		// Bubble (0, 0) is kept from the row-wise layout so its mark can be found in the page's
		// marks after reshaping.
		List<OmrBubble> firstRow = field.getFields().get(0).getFields();

		OmrFieldOptions options = field.getOptions();
		options.setFieldOrientation(OmrFieldOrientation.COLUMN_WISE);
		field.setOptions(options);
		// Column-wise, the same bubbles regroup into four columns of six.
		assertEquals(4, field.getFields().size());
		for (OmrCollection column : field.getFields())
			assertEquals(6, column.getFields().size());
		assertTrue(GenerateOmrFieldValues.generate(6, 4, OmrFieldOrientation.ROW_WISE).contains(LETTERS));
		// With a label on each bubble, each column takes its own six values.
		field.setFieldBubbleLayoutType(OmrFieldBubbleLayoutType.BUBBLE_WITH_LABEL);
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < 24; i++)
			values.add("V" + i);
		field.setValues(values);
		for (int r = 0; r < 6; r++)
			assertEquals("V" + (6 + r), field.getFields().get(1).getFields().get(r).getValue());

		// Each getOmrMarks() call hands out the same marks, so both edits reach the update.
		LeadRect added = new LeadRect(600, 1200, 27, 27);
		page.getOmrMarks().remove(firstRow.get(0).getBounds());
		page.getOmrMarks().add(added);
		page.updateOmrMarksData();
		// One mark removed and one added leave 24 - 1 + 1 = 24.
		assertEquals(24, page.getOmrMarks().size());
		assertFalse(page.getOmrMarks().contains(firstRow.get(0).getBounds()));
		assertTrue(page.getOmrMarks().contains(added));

		RasterImage image = page.getImage();
		LeadRect rect = new LeadRect(10, 20, 30, 40);
		TemplateForm.drawRectangle(image, rect, RasterColor.fromKnownColor(0xffff0000L));
		int red = Color.RED.getRGB(), white = Color.WHITE.getRGB();
		for (int y = 15; y < 65; y++)
			for (int x = 5; x < 45; x++) {
				// For rect (10, 20, 30, 40), the outline is one pixel wide on columns 10 and 39
				// and rows 20 and 59, so it ends at x + width - 1. The checked area spreads 5
				// pixels past it to confirm nothing else was drawn on the white page.
				boolean outline = (x == 10 || x == 39) && y >= 20 && y < 60 || (y == 20 || y == 59) && x >= 10 && x < 40;
				assertEquals(outline ? red : white, image.getBufferedImage().getRGB(x, y), x + "," + y);
			}
	}
}

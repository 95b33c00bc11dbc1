/*
 * Tests saving and loading. A saved template loads back and reads a copy the same as the original.
 * A recognized form is saved apart from its page images, and both load back with a hand-corrected
 * row and a working listener. TemplateGrades round-trips its grade settings. Streams that are not
 * saved forms load as null, or throw in the case of grades, and a tag that cannot be serialized
 * makes save throw.
 */
package belvira.forms.processing.omr;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.NotSerializableException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import belvira.ILeadStream;
import belvira.LeadSeekOrigin;
import belvira.LeadStreamFactory;
import belvira.RasterImageFormat;
import belvira.RasterSupport;
import belvira.RasterSupportType;
import belvira.forms.common.internal.CryptoHelper;
import belvira.forms.processing.omr.fields.OmrCollection;
import belvira.forms.processing.omr.fields.OmrField;
import belvira.forms.processing.omr.fields.OmrFieldResult;

public class SaveLoadTest {
	private static final int[][] ANSWERS = { { 0 }, { 1 }, { 2 }, { 3 }, { 0 }, { 1 } };
	/**
	 * Row 2 is blank and row 4 has two marks.
	 */
	private static final int[][] OTHER_ANSWERS = { { 3 }, { 2 }, {}, { 0 }, { 0, 1 }, { 1 } };

	@BeforeAll
	public static void openOmr() {
		RasterSupport.openForTest(RasterSupportType.OMR);
	}

	private static String resultText(IRecognitionForm form, int page) {
		return ((OmrFieldResult) form.getPages().get(page).getFields().get(0).getResult()).getText();
	}

	/** A stream laid out as a saved form, holding an object of a class that is not the library's. */
	private static ILeadStream savedPoint() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(new Point(1, 2));
		out.close();
		return LeadStreamFactory.create(CryptoHelper.compress(bytes.toByteArray()));
	}

	/**
	 * Returns every pixel in row order so that images can be compared exactly.
	 */
	private static int[] pixels(BufferedImage image) {
		return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
	}

	@Test
	public void aSavedTemplateReadsLikeTheOriginal() throws Throwable {
		OmrEngine engine = OmrFieldTest.engine();
		ITemplateForm template = OmrFieldTest.learnedTemplate(engine);
		((OmrField) template.getPages().get(0).getFields().get(0)).setValues(List.of("A", "B", "C", "D"));
		template.setName("Quiz");
		ILeadStream stream = LeadStreamFactory.create();
		template.save(stream);

		ITemplateForm loaded = engine.loadTemplateForm(stream);
		assertEquals("Quiz", loaded.getName());
		FormDrawing filled = new FormDrawing(5, 3).block(OTHER_ANSWERS, null);
		// The blank row reads as empty and the double mark as "A|B|".
		assertEquals("D, C, , A, A|B|, B", resultText(OmrFieldTest.recognized(engine, template, filled), 0));
		assertEquals(resultText(OmrFieldTest.recognized(engine, template, filled), 0),
				resultText(OmrFieldTest.recognized(engine, loaded, filled), 0));
		// Random bytes and a foreign class both load as null rather than throwing.
		assertNull(engine.loadTemplateForm(LeadStreamFactory.create(new byte[] { 1, 2, 3 })));
		assertNull(engine.loadTemplateForm(savedPoint()));

		template.getPages().get(0).getFields().get(0).setTag(new Object());
		// A tag of plain Object cannot be serialized, so save throws NotSerializableException.
		assertThrows(NotSerializableException.class, () -> template.save(LeadStreamFactory.create()));
	}

	@Test
	public void aRecognizedFormIsSavedApartFromItsPages() throws Throwable {
		OmrEngine engine = OmrFieldTest.engine();
		ITemplateForm template = OmrFieldTest.learnedTemplate(engine);
		// A second page with the field "More answers" is added, so each recognized page is read
		// against its own template page.
		OmrField field = OmrFieldTest.addLearnedPage(template, "More answers");
		((OmrField) template.getPages().get(0).getFields().get(0)).setValues(List.of("A", "B", "C", "D"));
		field.setValues(List.of("A", "B", "C", "D"));

		IRecognitionForm form = engine.createRecognitionForm();
		form.setName("Sheet 7");
		form.getPages().addPage(new FormDrawing(0, 0).block(ANSWERS, null).toImage());
		form.getPages().addPage(new FormDrawing(0, 0).block(OTHER_ANSWERS, null).toImage());
		form.recognize(template);
		// A row corrected by hand, as a program showing the form would, with a listener on it.
		OmrCollection corrected = ((OmrField) form.getPages().get(1).getFields().get(0)).getFields().get(2);
		corrected.addPropertyChangeListener(e -> { });
		// Row 2 of page 1 was drawn blank and is set to "B" by hand with a listener attached, and
		// the save below must still succeed.
		corrected.setValue("B");
		ILeadStream pagesStream = LeadStreamFactory.create();
		// The page images go to their own stream as TIF, separate from the form's fields and
		// results.
		form.savePages(pagesStream, RasterImageFormat.TIF);
		ILeadStream formStream = LeadStreamFactory.create();
		form.save(formStream);

		IRecognitionForm loaded = engine.loadRecognitionForm(formStream);
		// The pages stream is rewound to its start before loadPages reads it.
		pagesStream.seek(LeadSeekOrigin.BEGIN, 0);
		loaded.loadPages(pagesStream);
		assertEquals("Sheet 7", loaded.getName());
		assertEquals(2, loaded.getPages().size());
		for (int i = 0; i < 2; i++) {
			assertEquals(form.getPages().get(i).getFields().get(0).getName(), loaded.getPages().get(i).getFields().get(0).getName());
			assertEquals(resultText(form, i), resultText(loaded, i));
			// The page images must match pixel for pixel after the TIF round trip.
			assertArrayEquals(pixels(form.getPages().get(i).getImage().getBufferedImage()),
					pixels(loaded.getPages().get(i).getImage().getBufferedImage()));
		}
		assertEquals("A, B, C, D, A, B", resultText(loaded, 0));
		OmrCollection loadedRow = ((OmrField) loaded.getPages().get(1).getFields().get(0)).getFields().get(2);
		// The hand correction survives saving and loading.
		assertEquals("B", loadedRow.getValue());
		List<String> changes = new ArrayList<String>();
		loadedRow.addPropertyChangeListener(e -> changes.add(e.getPropertyName()));
		loadedRow.setValue("C");
		// A listener added to the loaded row gets exactly one "Value" change.
		assertEquals(List.of("Value"), changes);
		assertNull(engine.loadRecognitionForm(LeadStreamFactory.create(new byte[] { 1, 2, 3 })));
		assertNull(engine.loadRecognitionForm(savedPoint()));

		form.getPages().get(0).getFields().get(0).setTag(new Object());
		assertThrows(NotSerializableException.class, () -> form.save(LeadStreamFactory.create()));
	}

	@Test
	public void gradeSettingsAreSavedAndLoaded() throws Throwable {
		ObjectiveGrade grade = new ObjectiveGrade();
		// The key's third answer is empty.
		grade.setAnswersKey(List.of("A", "C", ""));
		grade.setCorrectGrade(2);
		grade.setIncorrectGrade(0.5);
		grade.setNoResponseGrade(0.25);
		TemplateGrades grades = new TemplateGrades();
		grades.setName("Midterm");
		grades.setGrades(List.of(grade));
		ILeadStream stream = LeadStreamFactory.create();
		grades.save(stream);

		// The stream is rewound before load reads it.
		stream.seek(LeadSeekOrigin.BEGIN, 0);
		TemplateGrades loaded = new TemplateGrades();
		loaded.load(stream);
		assertEquals("Midterm", loaded.getName());
		ObjectiveGrade loadedGrade = (ObjectiveGrade) loaded.getGrades().get(0);
		assertEquals(List.of("A", "C", ""), loadedGrade.getAnswersKey());
		assertEquals(2, loadedGrade.getCorrectGrade());
		assertEquals(0.5, loadedGrade.getIncorrectGrade());
		assertEquals(0.25, loadedGrade.getNoResponseGrade());

		ILeadStream other = LeadStreamFactory.create();
		// A Point written uncompressed through the stream's output: TemplateGrades.load throws
		// InvalidClassException, whereas the form loaders return null.
		ObjectOutputStream out = new ObjectOutputStream(other.toOutputStream());
		out.writeObject(new Point(1, 2));
		out.close();
		other.seek(LeadSeekOrigin.BEGIN, 0);
		assertThrows(InvalidClassException.class, () -> new TemplateGrades().load(other));
	}
}

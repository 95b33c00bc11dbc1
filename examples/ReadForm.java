// Example: learns one OMR field from an empty form's image and reads it on a filled form's image.
//
//   java -cp "target/classes:target/dependency/*" examples/ReadForm.java TEMPLATE.png FILLED.png X Y WIDTH HEIGHT
//
// X, Y, WIDTH and HEIGHT are the bounds of the OMR field on the template image, in pixels.

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import belvira.InvalidOperationException;
import belvira.LeadRect;
import belvira.LeadStreamFactory;
import belvira.RasterImage;
import belvira.codecs.RasterCodecs;
import belvira.forms.processing.omr.IRecognitionForm;
import belvira.forms.processing.omr.ITemplateForm;
import belvira.forms.processing.omr.OmrEngine;
import belvira.forms.processing.omr.Page;
import belvira.forms.processing.omr.fields.Field;
import belvira.forms.processing.omr.fields.GenerateOmrFieldValues;
import belvira.forms.processing.omr.fields.OmrCollection;
import belvira.forms.processing.omr.fields.OmrField;
import belvira.forms.processing.omr.fields.OmrFieldResult;
import belvira.ocr.OcrEngine;

public class ReadForm {
	public static void main(String[] args) throws Exception {
		// Any count but six prints the usage and exits with status 2, which keeps it apart from
		// the status 1 that reading failures use.
		if (args.length != 6) {
			System.err.println("usage: ReadForm TEMPLATE FILLED X Y WIDTH HEIGHT");
			System.exit(2);
		}
		// Only an InvalidOperationException is reduced to its message and status 1. Any other
		// exception, such as a NumberFormatException from a bound that is not an integer, leaves
		// main as thrown.
		try {
			read(args);
		} catch (InvalidOperationException e) {
			System.err.println(e.getMessage());
			System.exit(1);
		}
	}

	private static void read(String[] args) throws Exception {
		OmrEngine engine = new OmrEngine();
		// The OCR engine is set on the engines object before any form is created from this engine,
		// as the tests do before calling extractInfo.
		engine.getEnginesObject().setOcrEngine(new OcrEngine());

		ITemplateForm template = engine.createTemplateForm();
		Page templatePage = template.getPages().addPage(load(args[0]));
		// A null page from addPage is reported as no bubbles found on the template image.
		if (templatePage == null) {
			System.err.println("No OMR bubbles found on " + args[0]);
			System.exit(1);
		}
		OmrField field = new OmrField();
		field.setName("Field 1");
		field.setBounds(new LeadRect(Integer.parseInt(args[2]), Integer.parseInt(args[3]), Integer.parseInt(args[4]), Integer.parseInt(args[5])));
		// The field is added to the page's fields before extractInfo, which learns its rows and
		// bubbles inside the bounds on the page with that number.
		templatePage.getFields().add(field);
		template.extractInfo(templatePage.getPageNumber(), new Field[] { field });
		// A null or empty list of collections means no bubble grid was learned inside the bounds.
		if (field.getFields() == null || field.getFields().isEmpty()) {
			System.err.println("No OMR field found in the bounds");
			System.exit(1);
		}
		// Bubbles without labels have no values: give them letters.
		if (field.getValues().stream().allMatch(String::isEmpty)) {
			// Of the value lists generated for these rows, columns and orientation, the first that
			// starts with "A" is kept. For a six-by-four row-wise field that list is A, B, C, D.
			// If no list starts with "A", the values stay empty.
			for (List<String> values : GenerateOmrFieldValues.generate(field.getRowsCount(), field.getColumnsCount(), field.getOptions().getFieldOrientation())) {
				if (values.get(0).equals("A")) {
					field.setValues(values);
					break;
				}
			}
		}

		IRecognitionForm form = engine.createRecognitionForm();
		if (form.getPages().addPage(load(args[1])) == null) {
			System.err.println("No OMR bubbles found on " + args[1]);
			System.exit(1);
		}
		form.recognize(template);
		// The template has one field, and recognition fills page 0's fields from it, so index 0 is
		// that field and the cast to OmrField holds.
		OmrField read = (OmrField) form.getPages().get(0).getFields().get(0);
		OmrFieldResult result = (OmrFieldResult) read.getResult();
		System.out.println(read.getName() + ": " + result.getText() + " (" + result.getStatus() + ")");
		// Prints one line per learned collection, a row or a column depending on the orientation,
		// with its value and status.
		for (OmrCollection collection : read.getFields())
			System.out.println("  " + collection.getName() + ": '" + collection.getValue() + "' " + collection.getStatus());
	}

	private static RasterImage load(String path) throws Exception {
		// Reads the whole file into memory, then RasterCodecs decodes it from a stream over those
		// bytes.
		return new RasterCodecs().load(LeadStreamFactory.create(Files.readAllBytes(Path.of(path))));
	}
}

package belvira.forms.processing.omr;

import java.util.ArrayList;
import java.util.List;

import belvira.ILeadStream;
import belvira.InvalidOperationException;
import belvira.RasterImage;
import belvira.RasterSupport;
import belvira.RasterSupportType;
import belvira.barcode.BarcodeEngine;
import belvira.codecs.RasterCodecs;
import belvira.forms.processing.omr.fields.Field;
import belvira.forms.processing.omr.fields.OmrField;
import belvira.ocr.OcrEngine;

/**
	*  Class for engine that performs OMR recognition.
	*/
public class OmrEngine {

	/**
	 * Holds the engines and codecs shared by the forms this engine creates.
	 */
	public class Engines {

		Engines() {}

		OcrEngine _ocrEngine;

		public OcrEngine getOcrEngine() {
			return this._ocrEngine;
		}

		public void setOcrEngine(OcrEngine value) {
			this._ocrEngine = value;
		}

		BarcodeEngine _barcodeEngine;

		public BarcodeEngine getBarcodeEngine() {
			return this._barcodeEngine;
		}

		public void setBarcodeEngine(BarcodeEngine value) {
			this._barcodeEngine = value;
		}

		RasterCodecs _rasterCodecs;

		public RasterCodecs getRasterCodecs() {
			return this._rasterCodecs;
		}

		public void setRasterCodecs(RasterCodecs value) {
			this._rasterCodecs = value;
		}

		RasterCodecs createRasterCodecs()
		{
			RasterCodecs result = new RasterCodecs();
			if (getRasterCodecs() != null)
			{
				// The options are cloned, so the new codecs do not share an options object with
				// the configured ones.
				result.setOptions(getRasterCodecs().getOptions().clone());
			}
			return result;
		}
	}

	private Engines _engines;

	/**
		*  Gets the custom engines.
		*/
	public Engines getEnginesObject() {
		return _engines;
	}

	/**
		*  Initializes a new instance of the OmrEngine class.
		*/
	public OmrEngine() {
		if (RasterSupport.isLocked(RasterSupportType.OMR)) {
			throw new InvalidOperationException("Omr support is locked.");
		}
		this._engines = new Engines();
	}

	/**
		*  Creates a new TemplateForm instance.
		*
		*  @return A new TemplateForm instance object.
		*/
	public ITemplateForm createTemplateForm() {
		return new TemplateForm(this);
	}

	/**
		*  Creates a new TemplateForm instance.
		*  @param stream LEAD stream containing a OmrTemplate form saved by its save method.
		*  @return A new TemplateForm instance object or null if loading failed.
		*/
	public ITemplateForm loadTemplateForm(ILeadStream stream) {
		ITemplateForm form = new TemplateForm(this);

		// Any Throwable thrown while loading, including errors, yields null, so callers must check
		// for null.
		try {
			form.load(stream);
			return form;
		} catch (Throwable e) {
			return null;
		}
	}

	/**
		*  Creates a new RecognitionForm instance.
		*
		*  @return A new RecognitionForm instance object.
		*/
	public IRecognitionForm createRecognitionForm() {
		return new RecognitionForm(this);
	}

	/**
		*  Creates a new RecognitionForm instance.
		*  @param stream LEAD stream containing a recognition form saved by its save method.
		*  @return A new RecognitionForm instance object or null if loading failed.
		*/
	public IRecognitionForm loadRecognitionForm(ILeadStream stream) {
		IRecognitionForm form = new RecognitionForm(this);

		// As with templates, any failure during loading returns null instead of throwing.
		try {
			form.load(stream);
			return form;
		} catch (Throwable e) {
			return null;
		}
	}

	OmrPageAlignment getPageAlignment(Page formPage, Page templatePage) {
		boolean isMismatch = false;
		OmrPageAlignment alignment = OmrAlignmentHelper.getOmrPageAlignment(formPage.getOmrDataObject(), templatePage.getOmrDataObject(), isMismatch);
		if (isMismatch) {
			return null;
		}
		return alignment;
	}

	void processFormFields(IRecognitionForm form, List<OmrPageAlignment> pageAlignments) {
		//Go through all the pages in the form
		for (Page page : form.getPages()) {
			//Now search pageAlignments for spaecific page
			for (OmrPageAlignment alignment : pageAlignments) {
				// A page is processed once for each alignment with its page number. Pages without
				// a matching alignment are left unprocessed.
				if (page.getPageNumber() == alignment.getPageNumber()) {
					this.processPageFields(page, alignment);
				}
			}
		}
	}

	void processPageFields(List<Field> fields, RasterImage image, OmrPageAlignment pageAlignment) {
		List<OmrField> omrFields = new ArrayList<OmrField>();
		List<Field> otherFields = new ArrayList<Field>();

		// Filter out OmrFields
		for (Field field : fields) {
			// Exact class match. OmrField subclasses go through the per-field path with the other
			// fields.
			if (field.getClass() == OmrField.class) {
				omrFields.add((OmrField)field);
			} else {
				otherFields.add(field);
			}
		}

		// A failure in bulk OMR processing is swallowed, so the remaining fields are still
		// processed.
		try {
			OmrField.processPageFields(omrFields, image, pageAlignment);
		} catch (Throwable e) {
		}

		// Process other fields
		for (Field field : otherFields) {
			field.process(this, image, pageAlignment);
		}
	}

	void processPageFields(Page page, OmrPageAlignment pageAlignment) {
		RasterImage cloneImage = page.getImage();
		try {
			for (Field field : page.getFields()) {
				field.process(this, cloneImage, pageAlignment);
			}
		} finally {
			// The image is disposed after every field has run, or once one fails, so fields must
			// not keep a reference to it.
			cloneImage.dispose();
		}
	}
}

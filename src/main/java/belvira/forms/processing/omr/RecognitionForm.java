package belvira.forms.processing.omr;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import belvira.ILeadStream;
import belvira.InvalidOperationException;
import belvira.LeadSeekOrigin;
import belvira.LeadStreamFactory;
import belvira.RasterImage;
import belvira.RasterImageFormat;
import belvira.RasterSupport;
import belvira.RasterSupportType;
import belvira.codecs.RasterCodecs;
import belvira.forms.common.internal.CryptoHelper;
import belvira.forms.processing.omr.fields.Field;

/**
 * A filled-in form recognized against a template. The engine is transient, so it is null after
 * deserialization; load copies only the name, id and pages.
 */
class RecognitionForm implements IRecognitionForm
{
	private String _name;
	private Pages _pages;
	private transient OmrEngine _omrEngine;
	private double _score;
	private double _grade;
	private boolean _saveEmbeddedImage;
	private String _id;
	private boolean _pageImageSaved;
	/**
	 * Id of form instance
	 */
	@Override
	public String getId()
	{
		return _id;
	}
	@Override
	public void setId(String value)
	{
		this._id = value;
	}
	/**
	 * Indicates whether to save page image inside this object
	 */
	@Override
	public boolean getSaveEmbeddedImage()
	{
		return _saveEmbeddedImage;
	}
	@Override
	public void setSaveEmbeddedImage(boolean value)
	{
		this._saveEmbeddedImage = value; 
	}
	
	boolean getPageImageSaved()
	{
		return this._pageImageSaved;
	}
	void setPageImageSaved(boolean value)
	{
		this._pageImageSaved = value;
	}
	
	public OmrEngine getOmrEngine()
	{
		return _omrEngine;
	}
	
	/**
	 * Name of form instance
	 */
	@Override
	public String getName()
	{	
		return _name;
	}
	@Override
	public void setName(String value)
	{
		this._name = value;
	}
	
	/**
	 * Gets or sets a collection of Page objects that make up a form
	 */
	@Override
	public Pages getPages()
	{
		return _pages;
	}
	@Override
	public void setPages(Pages value)
	{
		this._pages = value;
	}

	public RecognitionForm()
	{
	}
	public RecognitionForm(OmrEngine omrEngine)
	{
		// The no-argument constructor skips this lock check and leaves pages and engine null.
		if (RasterSupport.isLocked(RasterSupportType.OMR))
			throw new InvalidOperationException("Omr support is locked.");
		_pages = new Pages(this);
		_omrEngine = omrEngine;
	}
	
	/**
	 * Recognizes the contents of the page specified by OMR engine
	 * @param recognitionPageNumber The 1- based page number to recognize.
	 * @param templateForm The template which will be used for comparison.
	 * @param templatePageNumber The page number in the template form which will be used with the current page to recognize.
	 * @param fields An optional list of fields; clones of them are added to the page and filled with data.
	 */
	@Override
	public void recognize(int recognitionPageNumber, ITemplateForm templateForm, int templatePageNumber, List<Field> fields)
	{
		if (RasterSupport.isLocked(RasterSupportType.OMR))
			throw new InvalidOperationException("Omr support is locked.");
		// Alignment is computed first; getPage throws if either page number is missing.
		OmrPageAlignment alignment = getOmrEngine().getPageAlignment(getPages().getPage(recognitionPageNumber), 
		                                          templateForm.getPages().getPage(templatePageNumber));
		if (fields != null)
		{
			for (Field field : fields)
				getPages().getPage(recognitionPageNumber).getFields().add((Field)field.clone());
			RasterImage cloneImage = getPages().getPage(recognitionPageNumber).getImage();
			try
			{
				getOmrEngine().processPageFields(getPages().getPage(recognitionPageNumber).getFields(), cloneImage, alignment);
			}
			finally
			{
				// The image clone is released even when processing throws.
				cloneImage.dispose();
			}
		}
		else
			getOmrEngine().processPageFields(getPages().getPage(recognitionPageNumber), alignment);					
	}

	/**
	 * Recognizes the contents of form pages with the specified ITemplateForm
	 * @param templateForm The template which will be used for comparison.
	 */
	@Override
    public void recognize(ITemplateForm templateForm)
	{
		// Pages are paired by equal number; recognition pages with no matching template page are
		// skipped.
		for (Page page : this.getPages())
			for (Page templatePage : templateForm.getPages())
				if (page.getPageNumber() == templatePage.getPageNumber())
					recognize(page.getPageNumber(), templateForm, page.getPageNumber(), templatePage.getFields());
	}

	/**
	 * Save the current form object to the specified stream
	 *  This method is used to save all information from the form except any copies of the image pages.
	 * @param stream The stream to write the data to. This stream will not be closed.
	 */
	@Override
    public void save(ILeadStream stream) throws IOException
	{
		ILeadStream tempStream = LeadStreamFactory.create();
		ObjectOutputStream out = new ObjectOutputStream(tempStream.toOutputStream());
		// Page.writeObject embeds page images here unless savePages has already run or embedding
		// is off.
		out.writeObject(this);
		out.close();
		// The write goes to a memory stream first so the whole payload can be compressed before
		// anything reaches the caller's stream.
		int length = (int) tempStream.seek(LeadSeekOrigin.END, 0);
		tempStream.seek(LeadSeekOrigin.BEGIN, 0);
		byte[] data = new byte[length];
		tempStream.read(data, length);
		
		// Compress
		data = CryptoHelper.compress(data);

		stream.write(data, data.length);
	}

	/**
	 * Loads this form from the specified stream.
	 * This method is used to load previously saved data of a form except any copies of the image pages.
	 * @param stream The stream to load the data from. This stream will not be closed.
	 */
	@Override
    public void load(ILeadStream stream) throws Exception
	{
		// The whole stream is read from its start, whatever the current position.
		int length = (int) stream.seek(LeadSeekOrigin.END, 0);
		stream.seek(LeadSeekOrigin.BEGIN, 0);
		byte[] data = new byte[length];
		stream.read(data, length);
		data = CryptoHelper.decompress(data);
		
		ILeadStream decompressStream = LeadStreamFactory.create(data);
		ObjectInputStream in = new ObjectInputStream(decompressStream.toInputStream());
		in.setObjectInputFilter(TemplateGrades.CLASS_FILTER);
		Object obj = in.readObject();
		// Only pages, name and id are copied. Score, grade and flags keep their current values,
		// and an object of any other class is ignored.
		if (obj.getClass() == RecognitionForm.class)
		{
			setPages(((RecognitionForm)obj).getPages());
			setName(((RecognitionForm)obj).getName());
			setId(((RecognitionForm)obj).getId());
		}
	}
	
	/**
	 * Loads the pages of this form from the specified stream
	 * This method is used in conjunction with the Load method to restore a saved form
	 * 
	 * @param documentStream The stream holding the multipage image; its page count must equal the form's page count.
	 */
	@Override
    public void loadPages(ILeadStream documentStream)
	{
		RasterCodecs codecs = _omrEngine.getEnginesObject().createRasterCodecs();
		// All pages load into one image; its page count must match the form's.
		codecs.getOptions().getLoad().setAllPages(true);
		RasterImage image = codecs.load(documentStream);
		if (image.getPageCount() != this.getPages().size())
		{
			image.dispose();
			codecs.dispose();
			throw new InvalidOperationException("Image PageCount does not equal this form pages count");
		}
		for (int i = 0; i < this.getPages().size(); i++)
		{
			// Image pages are 1-based while the list is 0-based.
			image.setPage(i + 1);
			this.getPages().get(i).setImage(image.clone());
		}
		codecs.dispose();
	}
	
	/**
	 * Saves the pages of this form to the specified stream as one multipage image
	 * This method is used in conjunction with the Save method to persist the extracted form data
	 * 
	 * @param documentStream The stream to save pages to.
	 * @param format The image format to save with.
	 */
	@Override
    public void savePages(ILeadStream documentStream, RasterImageFormat format)
	{
		RasterImage image = null;
		for (Page page : this.getPages())
		{
			RasterImage pageImage = page.getImage();
			// The first page image seeds the multipage image and later ones are appended. Each
			// clone is disposed once it has been copied in.
			if (image == null)
			{
				image = new RasterImage(pageImage);
				pageImage.dispose();
			}
			else
			{
				image.addPage(pageImage);
				pageImage.dispose();
			}
		}
		if (image != null)
		{
			RasterCodecs codecs = _omrEngine.getEnginesObject().createRasterCodecs();
			codecs.save(image, documentStream, format, image.getBitsPerPixel());
			codecs.dispose();
			// Set only after a successful save, so later serialization omits the embedded images.
			// An empty page list writes nothing and leaves the flag unchanged.
			this._pageImageSaved = true;
			image.dispose();
		}
	}

	/**
	 * @return the score
	 */
	@Override
	public double getScore()
	{
		return _score;
	}
	/**
	 * @param score the score to set
	 */
	@Override
	public void setScore(double score)
	{
		this._score = score;
	}
	/**
	 * @return the grade
	 */
	@Override
	public double getGrade()
	{
		return _grade;
	}
	/**
	 * @param grade the grade to set
	 */
	@Override
	public void setGrade(double grade)
	{
		this._grade = grade;
	}
}

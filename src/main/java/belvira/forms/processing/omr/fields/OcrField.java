package belvira.forms.processing.omr.fields;

import java.util.List;

import belvira.RasterImage;
import belvira.forms.processing.omr.OmrEngine;
import belvira.forms.processing.omr.OmrPageAlignment;
import belvira.ocr.OcrCharacter;
import belvira.ocr.OcrEngine;
import belvira.ocr.OcrImageSharingMode;
import belvira.ocr.OcrPage;
import belvira.ocr.OcrPageCharacters;
import belvira.ocr.OcrZone;
import belvira.ocr.OcrZoneCharacterFilters;
import belvira.ocr.OcrZoneType;

/**
 * Represents the OMR OCR field.
 */
public class OcrField extends Field
{
	private OcrFieldResult _result;
	
	private OcrZoneType _zoneType;	
	
	/**
	 * Gets a filter to limit the characters to be recognized.
	 * @return Filter to be used in the OCR zone
	 */
	public OcrZoneCharacterFilters getZoneFilters()
	{
		return _zoneFilters;
	}
	
	/**
	 * Sets a filter to limit the characters to be recognized.
	 * @param value Filter to be used in the OCR zone
	 */
	public void setZoneFilters(OcrZoneCharacterFilters value)
	{
		_zoneFilters = value;
	}
	
	private OcrZoneCharacterFilters _zoneFilters = OcrZoneCharacterFilters.NONE;
	
	/**
	 * Gets the zone type
	 * @return Type of the zone
	 */
	public OcrZoneType getZoneType()
	{
		return _zoneType;
	}
	
	/**
	 * Sets the zone type
	 * @param value Type of the zone
	 */
	public void setZoneType(OcrZoneType value)
	{
		_zoneType = value;
	}
	
	/**
	 * Gets the result of the OCR field
	 */
	@Override
	public FieldResult getResult()
	{
		return _result;
	}
	@Override
	void setResult(FieldResult value)
	{
		_result = (OcrFieldResult)value;
	}
	
	
	/**
	 * Creates an instance of {@link OcrField} class
	 */
	public OcrField()
	{
	}
	
	@Override
	public Object clone()
	{
		OcrField temp = new OcrField();
		{
			temp.setName(getName());
			temp.setBounds(getBounds());
			temp.setZoneType(getZoneType());
			temp.setZoneFilters(getZoneFilters());
			temp.setId(getId());
		}

		return temp;
	}
	
	/**
	 * Recognizes each of the OCR fields.
	 */
	public static void processFields(List<OcrField> fields, OmrEngine omrEngine, RasterImage page, OmrPageAlignment pageAlignment)
	{
		for (OcrField field : fields)
			field.process(omrEngine, page, pageAlignment);
	}

	/**
	 * Recognizes the OCR zone
	 * @param omrEngine OMR engine object
	 * @param page Image to process
	 * @param pageAlignment Alignment of the image to process
	 */
	@Override
	public void process(OmrEngine omrEngine, RasterImage page,
			OmrPageAlignment pageAlignment) 
	{
	    OcrEngine ocrEngine = omrEngine.getEnginesObject().getOcrEngine();
	    // The engine gets its own copy of the page, so recognition does not change the caller's
	    // image.
	    OcrPage ocrPage = ocrEngine.createPage(page, OcrImageSharingMode.NONE);
	    OcrZone zone = new OcrZone();
	    zone.setBounds(pageAlignment.alignRectangle(this.getBounds()));
	    // Zone filters must be set before processing; null filters throw here.
	    zone.setCharacterFilters(_zoneFilters.getValue());
	    zone.setZoneType(_zoneType);
	    ocrPage.getZones().add(zone);
	    ocrPage.recognize(null);
	    
	    OcrPageCharacters pageCharacters = ocrPage.getRecognizedCharacters();
	    
	    _result = new OcrFieldResult();
	    
	    // Zone 0 is the one zone added above.
	    _result.setText(ocrPage.getText(0));
	    
	    for (OcrCharacter character : pageCharacters.findZoneCharacters(0))
	    {
	        _result.getCharacters().add(character);
	    }
	    
	    // Status is SUCCESS whenever recognition returns, even if the text is empty.
	    _result.setStatus(FieldStatus.SUCCESS);
	    
	    // Not reached when recognition throws, so the OCR page is then left open.
	    ocrPage.dispose();
	}
	
}

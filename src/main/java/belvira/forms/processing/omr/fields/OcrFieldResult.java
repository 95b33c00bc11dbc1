package belvira.forms.processing.omr.fields;

import java.util.ArrayList;
import java.util.List;

import belvira.ocr.OcrCharacter;

/**
 * Represents the result of an {@link OcrField} after it has been processed.
 * If an {@link OcrField} is not processed or the process is not yet completed,
 * {@link OcrField#getResult()} returns <b>null</b>.
 */
public class OcrFieldResult extends FieldResult
{
	/**
	 * Characters start as an empty list so recognized ones can be added directly.
	 */
	public OcrFieldResult()
	{
		super();
		_characters = new ArrayList<OcrCharacter>();
	}
	
	/**
	 * the OCR field result characters
	 */
	public List<OcrCharacter> getCharacters()
	{
		return _characters;
	}
	
	private List<OcrCharacter> _characters;
	
	/**
	 * The recognized text for the OCR field
	 */
	public String getText()
	{
		return _text;
	}
	
	/**
	 * Sets the recognized text for the OCR field
	 */
	public void setText(String value)
	{
		_text = value;
	}
	private String _text;
	
	/**
	 * Gets the confidence level of the OCR field result.
	 * When engine does not return a valid confidence the engine sets the {@link OcrFieldResult#getConfidence()} to 0
	 */
	public int getConfidence()
	{
		return _confidence;
	}
	
	/**
	 * Sets the confidence level of the OCR field result.
	 * When engine does not return a valid confidence the engine sets the {@link OcrFieldResult#getConfidence()} to 0
	 */
	public void setConfidence(int value)
	{
		_confidence = value;
	}
	
	private int _confidence;
	
}

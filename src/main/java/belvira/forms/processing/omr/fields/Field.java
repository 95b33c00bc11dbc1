package belvira.forms.processing.omr.fields;

import java.io.Serializable;

import belvira.LeadRect;
import belvira.RasterImage;
import belvira.forms.processing.omr.OmrEngine;
import belvira.forms.processing.omr.OmrPageAlignment;

/**
 * Base of every form field; subclasses hold a typed result and fill it in process().
 */
public abstract class Field implements Serializable
{
	private String _name;
	/**
	 * Gets the string label of the field
	 * @return Name of the field
	 */
	public String getName()
	{
		return _name;
	}
	/**
	 * Sets the string label of the field
	 * @param value Name of the field
	 */
	public void setName(String value)
	{
		_name = value;
	}
	
	/**
	 * -1 marks an unassigned ID; Fields.add replaces it with a free one.
	 */
	private int _id = -1;
	/**
	 * Gets the ID of the field. The user can use the ID to keep track of the fields.
	 */
	public int getId()
	{
		return _id;
	}
	/**
	 * Sets the ID of the field.
	 */
	public void setId(int value)
	{
		_id = value;
	}
	
	private LeadRect _bounds;
	/**
	 * Gets the bound of the field
	 * @return Bound rectangle of the field
	 */
	public LeadRect getBounds()
	{
		return _bounds;
	}
	/**
	 * Sets the bounds of the field
	 * @param value Bounds of the field
	 */
	public void setBounds(LeadRect value)
	{
		_bounds = value;
	}
	
	private Object _tag;
	
	/**
	 * Gets a user associated data with this field.
	 */
	public Object getTag()
	{
		return _tag;
	}
	/**
	 * Sets a user associated data with this field.
	 */
	public void setTag(Object value)
	{
		_tag = value;
	}
	
	private boolean _isInfoExtracted;
	
	/**
	 * Indicates if information of the field appears on the master image.
	 */
	public boolean isInfoExtracted()
	{
		return _isInfoExtracted;
	}
	/**
	 * Indicates if information of the field appears on the master image.
	 */
	public void setInfoExtracted(boolean value)
	{
		_isInfoExtracted = value;
	}
	
	private int _pageNumber;
	/**
	 * Gets the page number of the field
	 */
	public int getPageNumber()
	{
		return _pageNumber;
	}
	/**
	 * Sets the page number of the field
	 */
	public void setPageNumber(int value)
	{
		_pageNumber = value;
	}
	
	/**
	 * Gets the result of the field. This is available after the field is processed.
	 * */
	public abstract FieldResult getResult();
	/**
	 * Package-private, so only types in this package can store a result.
	 */
	abstract void setResult(FieldResult value);

	@Override
	public abstract Object clone();

	/**
	 * Subclasses read the field's region from page after mapping their bounds through
	 * pageAlignment.
	 */
	public abstract void process(OmrEngine omrEngine, RasterImage page, OmrPageAlignment pageAlignment);
}

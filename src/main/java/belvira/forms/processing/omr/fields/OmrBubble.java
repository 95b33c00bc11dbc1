package belvira.forms.processing.omr.fields;

import java.io.Serializable;

import belvira.LeadRect;

/** Represents a Bubble in an OMR field system. */
public class OmrBubble implements Serializable
{
	/**
	 * Gets the label text of the {@link OmrBubble#getBounds()}
	 */
	public String getLabel()
	{
		return _label;
	}
	
	/**
	 * Sets the label text of the {@link OmrBubble#getBounds()}
	 */
	void setLabel(String value)
	{
		_label = value;
	}
	private String _label;
	
	/**
	 * Gets the label bounding rectangle of the {@link OmrBubble#getBounds()}
	 */
	public LeadRect getLabelBounds()
	{
		return _labelBounds;
	}
	
	/**
	 * Sets the label bounding rectangle of the {@link OmrBubble#getBounds()}
	 */
	void setLabelBounds(LeadRect value)
	{
		_labelBounds = value;
	}
	private LeadRect _labelBounds;
	
	/**
	 * Gets if the bubble is dummy. A value of true indicates that the bubble is part of the field layout but is shifted
	 * out of bounds of the this bubble.
	 */
	public boolean isDummy()
	{
		return _isDummy;
	}
	
	/**
	 * Sets if the bubble is dummy. A value of true indicates that the bubble is part of the field layout but is shifted
	 * out of bounds of the this bubble.
	 */
	public void setDummy(boolean value)
	{
		_isDummy = value;
	}
	private boolean _isDummy;
	
	/**
	 * Gets the string value of the bubble on the image
	 */
	public String getValue()
	{
		return _value;
	}
	
	/**
	 * Sets the string value of the bubble on the image
	 */
	public void setValue(String value)
	{
		_value = value;
	}
	private String _value;
	
	/**
	 * Indicates whether this bubble is filled by the engine or not
	 */
	public boolean isChecked()
	{
		return _isChecked;
	}
	
	/**
	 * Sets whether this bubble is filled by the engine or not
	 */
	public void setChecked(boolean value)
	{
		_isChecked = value;
	}
	private boolean _isChecked;
	
	/**
	 * Gets the boundaries of the rectangle representing this bubble
	 */
	public LeadRect getBounds()
	{
		return _bounds;
	}
	
	/**
	 * Sets the boundaries of the rectangle representing this bubble
	 */
	public void setBounds(LeadRect value)
	{
		_bounds = value;
	}
	private LeadRect _bounds;
	
	private int _confidence;
	
	/**
	 * Gets the confidence of this bubble being filled or not. The confidence is set by engine. The range of this value is 0 to 100.
	 */
	public int getConfidence()
	{
		return _confidence;
	}
	
	/**
	 * Sets the confidence of this bubble being filled or not. The confidence is set by engine. The range of this value is 0 to 100.
	 */
	public void setConfidence(int value)
	{
		_confidence = value;
	}
	
	/**
	 * Creates a new instance of {@link OmrBubble} class and sets its properties to default values
	 */
	public OmrBubble()
	{
		// Bounds start empty, not null, so clone() can copy them without a null check.
		_bounds = LeadRect.getEmpty();
		_labelBounds = LeadRect.getEmpty();
	}
	
	/**
	 * Clones this {@link OmrBubble} object.
	 */
	@Override
	public OmrBubble clone()
	{
		OmrBubble omrBubble = new OmrBubble();
		omrBubble._isChecked = _isChecked;
		// Rectangles are cloned so that changing the copy's bounds does not move the original
		// bubble.
		omrBubble._bounds = _bounds.clone();
		omrBubble._labelBounds = _labelBounds.clone();
		omrBubble._label = _label;
		omrBubble._confidence = _confidence;
		omrBubble._value = _value;
		omrBubble._isDummy = _isDummy;
		return omrBubble;
	}
	
}

package belvira.forms.processing.omr.fields;

import java.io.Serializable;

/**
 * Base of field results; a new result reports FAILED until a subclass sets SUCCESS.
 */
public abstract class FieldResult implements Serializable
{
	private FieldStatus _status = FieldStatus.FAILED;
	/**
	 * Gets the {@link FieldStatus} of the field result.
	 * <p>Depending on the field result, the {@link FieldResult#getStatus()} may indicate that some information could not be extracted. Use {@link FieldResult#getStatus()} field in your application to handle the errors.
	 */
	public FieldStatus getStatus()
	{
		return _status;
	}
	/**
	 * Sets the {@link FieldStatus} of the field result.
	 */
	public void setStatus(FieldStatus value)
	{
		_status = value;
	}

	protected FieldResult()
	{		
	}
}

/*
 * Lists field outcomes, each tied to an integer code and a display name, with lookups by either
 * one.
 */
package belvira.forms.processing.omr.fields;

import java.util.HashMap;
import java.util.Map;

/** Describes the status of the OMR field. */
public enum FieldStatus
{
	/** The field cannot be parsed. */
	FAILED(0, "Failed"),
	/** Field has been parsed successfully. */
	SUCCESS(1, "Success");

	private final String _name;
	private final int _value;

	private static HashMap<Integer, FieldStatus> mappings;
	/**
	 * The map is created on first use because the constructors, which run before the enum's static
	 * initializers, register each constant in it.
	 */
	private static HashMap<Integer, FieldStatus> getMappings()
	{
		if (mappings == null)
			synchronized (FieldStatus.class)
			{
				if (mappings == null)
					mappings = new HashMap<Integer, FieldStatus>();
			}

		return mappings;
	}

	FieldStatus(int value, String name)
	{
		this._value = value;
		this._name = name;
		getMappings().put(value, this);
	}
	public int getValue()
	{
		return this._value;
	}
	public static FieldStatus forValue(int value)
	{
		return getMappings().get(value);
	}
	@Override
	public String toString()
	{
		return this._name;
	}
	/**
	 * Matches the display name exactly, such as "Success"; an unmatched name yields FAILED through
	 * code 0.
	 */
	static FieldStatus valueofString(String name)
	{
		try
		{
			for (Map.Entry<Integer, FieldStatus> item : getMappings().entrySet())
			{
				if (item.getValue()._name.compareTo(name) == 0)
				{
					return item.getValue();
				}
			}
			return forValue(0);
		}
		catch (NumberFormatException ex)
		{
			return valueOf(name);
		}
	}
}

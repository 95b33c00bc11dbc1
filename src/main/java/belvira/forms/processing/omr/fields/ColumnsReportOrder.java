package belvira.forms.processing.omr.fields;

import java.util.HashMap;
import java.util.Map;

/**
 * Order in which column results are reported; each constant has an int value and a display name.
 */
public enum ColumnsReportOrder
{
	/** Align the reported column results in the order that they appear on the page. */
	LEFT_TO_RIGHT(0, "LeftToRight"),
	/** Reverse the order of the column results of the field when reporting. */
	RIGHT_TO_LEFT(1, "RightToLeft");

	private final String _name;
	private final int _value;

	private static HashMap<Integer, ColumnsReportOrder> mappings;
	private static HashMap<Integer, ColumnsReportOrder> getMappings()
	{
		// Enum constants are built before static initializers run, so the map is created lazily
		// inside the constructor's call.
		if (mappings == null)
			synchronized (ColumnsReportOrder.class)
			{
				if (mappings == null)
					mappings = new HashMap<Integer, ColumnsReportOrder>();
			}

		return mappings;
	}

	ColumnsReportOrder(int value, String name)
	{
		this._value = value;
		this._name = name;
		getMappings().put(value, this);
	}
	public int getValue()
	{
		return this._value;
	}
	public static ColumnsReportOrder forValue(int value)
	{
		return getMappings().get(value);
	}
	@Override
	public String toString()
	{
		return this._name;
	}
	/**
	 * Matches on display name; an unknown name falls back to LEFT_TO_RIGHT, the constant with
	 * value 0.
	 */
	static ColumnsReportOrder valueofString(String name)
	{
		try
		{
			for (Map.Entry<Integer, ColumnsReportOrder> item : getMappings().entrySet())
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

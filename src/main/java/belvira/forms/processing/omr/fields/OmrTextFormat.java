/*
 * Lists the ways an OMR field's collection values are joined into result text, each with a code
 * and display name. Constants register in a map as they are constructed, and the map is built
 * lazily because enum constants exist before other statics are initialized. forValue returns null
 * for an unknown code; valueofString compares names case-sensitively and defaults to CSV.
 */
package belvira.forms.processing.omr.fields;

import java.util.Map;

public enum OmrTextFormat {
	/**
	 * fillResults joins values with a comma and space for CSV and with nothing for any other
	 * format.
	 */
	CSV(0, "CSV"),

	AGGREGATED(1, "Aggregated");
	private final String _name;
	private final int _value;

	private OmrTextFormat(int value, String name) {
		_value = value;
		_name = name;
		getMappings().put(value, this);
	}

	public int getValue() {
		return _value;
	}

	private static java.util.HashMap<Integer, OmrTextFormat> mappings;

	private static java.util.HashMap<Integer, OmrTextFormat> getMappings() {
		if (mappings == null) {
			synchronized (OmrTextFormat.class) {
				if (mappings == null) {
					mappings = new java.util.HashMap<Integer, OmrTextFormat>();
				}
			}
		}
		return mappings;
	}

	public static OmrTextFormat forValue(int value) {
		return getMappings().get(value);
	}

	@Override
	public String toString() {
		return _name;
	}

	static OmrTextFormat valueofString(String str) {
		try {
			java.util.Iterator<Map.Entry<Integer, OmrTextFormat>> i = getMappings().entrySet().iterator();

			Map.Entry<Integer, OmrTextFormat> item;
			do {
				if (!i.hasNext()) {
					return forValue(0);//default result
				}

				item = i.next();
			} while (!(item.getValue()._name.compareTo(str) == 0));
			return item.getValue();
		} catch (NumberFormatException ex) {
			return valueOf(str);
		}
	}
}

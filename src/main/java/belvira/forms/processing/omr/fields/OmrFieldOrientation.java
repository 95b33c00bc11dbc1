/*
 * Lists the field orientations with integer codes and display names. Each constructor call adds
 * its constant to a map that getMappings creates on first use; an initializer on the map field
 * would run after the constants and replace the filled map. forValue returns null for a code that
 * is not listed. valueofString matches display names exactly, so "FreeFlow" gives FREE_FLOW while
 * "freeflow" falls back to code 0, ROW_WISE.
 */
package belvira.forms.processing.omr.fields;

import java.util.Map;

public enum OmrFieldOrientation {
	ROW_WISE(0, "RowWise"),

	COLUMN_WISE(1, "ColumnWise"),

	FREE_FLOW(2, "FreeFlow");
	private final String _name;
	private final int _value;

	private OmrFieldOrientation(int value, String name) {
		_value = value;
		_name = name;
		getMappings().put(value, this);
	}

	public int getValue() {
		return _value;
	}

	private static java.util.HashMap<Integer, OmrFieldOrientation> mappings;

	private static java.util.HashMap<Integer, OmrFieldOrientation> getMappings() {
		if (mappings == null) {
			synchronized (OmrFieldOrientation.class) {
				if (mappings == null) {
					mappings = new java.util.HashMap<Integer, OmrFieldOrientation>();
				}
			}
		}
		return mappings;
	}

	public static OmrFieldOrientation forValue(int value) {
		return getMappings().get(value);
	}

	@Override
	public String toString() {
		return _name;
	}

	static OmrFieldOrientation valueofString(String str) {
		try {
			java.util.Iterator<Map.Entry<Integer, OmrFieldOrientation>> i = getMappings().entrySet().iterator();

			Map.Entry<Integer, OmrFieldOrientation> item;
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

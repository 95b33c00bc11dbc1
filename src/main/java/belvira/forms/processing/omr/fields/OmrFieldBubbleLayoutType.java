/*
 * Lists the bubble layouts, each with an integer code and display name, and maps codes and names
 * back to constants. Each constructor call registers its constant in a map that getMappings
 * creates on first use, because enum constants are built before the class's other static fields
 * are set. forValue looks up by code and valueofString by exact, case-sensitive name.
 */
package belvira.forms.processing.omr.fields;

import java.util.Map;

public enum OmrFieldBubbleLayoutType {

	NONE(0, "None"),


	BUBBLE_WITH_LABEL(1, "BubbleWithLabel");


	private final String _name;
	private final int _value;

	private OmrFieldBubbleLayoutType(int value, String name) {
		_value = value;
		_name = name;
		getMappings().put(value, this);
	}

	public int getValue() {
		return _value;
	}

	private static java.util.HashMap<Integer, OmrFieldBubbleLayoutType> mappings;

	private static java.util.HashMap<Integer, OmrFieldBubbleLayoutType> getMappings() {
		if (mappings == null) {
			synchronized (OmrFieldBubbleLayoutType.class) {
				if (mappings == null) {
					mappings = new java.util.HashMap<Integer, OmrFieldBubbleLayoutType>();
				}
			}
		}
		return mappings;
	}

	/**
	 * Returns null for a code that no constant has.
	 */
	public static OmrFieldBubbleLayoutType forValue(int value) {
		return getMappings().get(value);
	}

	@Override
	public String toString() {
		return _name;
	}

	/**
	 * A name matching no constant gives the constant with code 0, NONE.
	 */
	static OmrFieldBubbleLayoutType valueofString(String str) {
		try {
			java.util.Iterator<Map.Entry<Integer, OmrFieldBubbleLayoutType>> i = getMappings().entrySet().iterator();

			Map.Entry<Integer, OmrFieldBubbleLayoutType> item;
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

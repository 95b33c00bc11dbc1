// Stand-in for the imaging toolkit's Direction: the four neighbours of an OMR mark.
package belvira.forms.common;

public enum Direction {
	LEFT(0), RIGHT(1), UP(2), DOWN(3);

	private final int _value;

	Direction(int value) {
		_value = value;
	}

	public int getValue() {
		return _value;
	}
}

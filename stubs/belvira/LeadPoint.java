// Stand-in for the imaging toolkit's LeadPoint: an integer point.
package belvira;

import java.io.Serializable;

public class LeadPoint implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int _x;
	private final int _y;

	public LeadPoint(int x, int y) {
		_x = x;
		_y = y;
	}

	public int getX() {
		return _x;
	}

	public int getY() {
		return _y;
	}
}

// Stand-in for the imaging toolkit's LeadRect: a mutable integer rectangle, compared by value.
package belvira;

import java.io.Serializable;

public class LeadRect implements Serializable {
	private static final long serialVersionUID = 1L;

	private int _x;
	private int _y;
	private int _width;
	private int _height;

	public LeadRect() {
	}

	public LeadRect(int x, int y, int width, int height) {
		_x = x;
		_y = y;
		_width = width;
		_height = height;
	}

	public static LeadRect getEmpty() {
		return new LeadRect();
	}

	public int getX() {
		return _x;
	}

	public int getY() {
		return _y;
	}

	public int getWidth() {
		return _width;
	}

	public int getHeight() {
		return _height;
	}

	public int getLeft() {
		return _x;
	}

	/**
	 * Moves the left edge; the width is kept.
	 */
	public void setLeft(int value) {
		_x = value;
	}

	public int getTop() {
		return _y;
	}

	/**
	 * Moves the top edge; the height is kept.
	 */
	public void setTop(int value) {
		_y = value;
	}

	public int getRight() {
		return _x + _width;
	}

	public void setRight(int value) {
		_width = value - _x;
	}

	public int getBottom() {
		return _y + _height;
	}

	public void setBottom(int value) {
		_height = value - _y;
	}

	public boolean isEmpty() {
		return _width <= 0 || _height <= 0;
	}

	public static LeadRect union(LeadRect a, LeadRect b) {
		int left = Math.min(a.getLeft(), b.getLeft());
		int top = Math.min(a.getTop(), b.getTop());
		int right = Math.max(a.getRight(), b.getRight());
		int bottom = Math.max(a.getBottom(), b.getBottom());
		return new LeadRect(left, top, right - left, bottom - top);
	}

	/**
	 * The common part of two rectangles, or an empty rectangle when they do not overlap.
	 */
	public static LeadRect intersect(LeadRect a, LeadRect b) {
		int left = Math.max(a.getLeft(), b.getLeft());
		int top = Math.max(a.getTop(), b.getTop());
		int right = Math.min(a.getRight(), b.getRight());
		int bottom = Math.min(a.getBottom(), b.getBottom());
		if (right <= left || bottom <= top)
			return getEmpty();
		return new LeadRect(left, top, right - left, bottom - top);
	}

	public boolean contains(LeadRect rect) {
		return rect.getLeft() >= getLeft() && rect.getTop() >= getTop() && rect.getRight() <= getRight()
				&& rect.getBottom() <= getBottom();
	}

	public boolean intersectsWith(LeadRect rect) {
		return !intersect(this, rect).isEmpty();
	}

	public void offset(int dx, int dy) {
		_x += dx;
		_y += dy;
	}

	public void inflate(int dx, int dy) {
		_x -= dx;
		_y -= dy;
		_width += 2 * dx;
		_height += 2 * dy;
	}

	@Override
	public LeadRect clone() {
		return new LeadRect(_x, _y, _width, _height);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof LeadRect))
			return false;
		LeadRect other = (LeadRect) obj;
		return _x == other._x && _y == other._y && _width == other._width && _height == other._height;
	}

	@Override
	public int hashCode() {
		return ((_x * 31 + _y) * 31 + _width) * 31 + _height;
	}

	@Override
	public String toString() {
		return "{" + _x + ", " + _y + ", " + _width + ", " + _height + "}";
	}
}

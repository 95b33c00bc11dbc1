// Stand-in for the imaging toolkit's OmrMark: one mark, its neighbours along its row and column,
// and the empty gaps (edge to edge) to them.
package belvira.forms.common;

import java.io.Serializable;
import java.util.List;

import belvira.LeadRect;

public class OmrMark implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The distance towards a side that has no neighbour: larger than any on a page, and small
	 * enough that adding a mark's size to it does not overflow.
	 */
	static final int NO_NEIGHBOUR = Integer.MAX_VALUE / 2;

	private final LeadRect _bounds;
	private final OmrMark[] _neighbours = new OmrMark[4];
	private final int[] _distances = { NO_NEIGHBOUR, NO_NEIGHBOUR, NO_NEIGHBOUR, NO_NEIGHBOUR };
	private int _label;

	public OmrMark(LeadRect bounds) {
		_bounds = bounds;
	}

	public LeadRect getBounds() {
		return _bounds;
	}

	public OmrMark getLeft() {
		return _neighbours[Direction.LEFT.getValue()];
	}

	public OmrMark getRight() {
		return _neighbours[Direction.RIGHT.getValue()];
	}

	public OmrMark getTop() {
		return _neighbours[Direction.UP.getValue()];
	}

	public OmrMark getBottom() {
		return _neighbours[Direction.DOWN.getValue()];
	}

	public int getLeftDistance() {
		return _distances[Direction.LEFT.getValue()];
	}

	public int getRightDistance() {
		return _distances[Direction.RIGHT.getValue()];
	}

	public int getTopDistance() {
		return _distances[Direction.UP.getValue()];
	}

	public int getBottomDistance() {
		return _distances[Direction.DOWN.getValue()];
	}

	/**
	 * The gaps, indexed by {@link Direction#getValue()}.
	 */
	public int[] getDistances() {
		return _distances;
	}

	public int getLabel() {
		return _label;
	}

	public void setLabel(int value) {
		_label = value;
	}

	/**
	 * Makes next the neighbour of first in the direction (RIGHT or DOWN), and first the neighbour
	 * of next the other way.
	 */
	static void link(OmrMark first, OmrMark next, Direction direction) {
		boolean right = direction == Direction.RIGHT;
		int forward = direction.getValue();
		int back = (right ? Direction.LEFT : Direction.UP).getValue();
		int gap = right ? next._bounds.getLeft() - first._bounds.getRight() : next._bounds.getTop() - first._bounds.getBottom();
		first._neighbours[forward] = next;
		first._distances[forward] = gap;
		next._neighbours[back] = first;
		next._distances[back] = gap;
	}

	/**
	 * Links the mark to the nearest of the marks that follows it in the direction (RIGHT or DOWN)
	 * on the same line, when its gap is within maxDistance; otherwise the mark has no neighbour
	 * that way.
	 */
	public static void getNextMark(List<OmrMark> marks, OmrMark mark, Direction direction, int maxDistance) {
		boolean right = direction == Direction.RIGHT;
		int size = right ? mark._bounds.getHeight() : mark._bounds.getWidth();
		OmrMark nearest = null;
		int nearestAlong = Integer.MAX_VALUE;
		for (OmrMark other : marks) {
			int along = right ? OmrGrid.centerX(other) - OmrGrid.centerX(mark) : OmrGrid.centerY(other) - OmrGrid.centerY(mark);
			int across = right ? OmrGrid.centerY(other) - OmrGrid.centerY(mark) : OmrGrid.centerX(other) - OmrGrid.centerX(mark);
			if (other != mark && along > 0 && Math.abs(across) <= size / 2 && along < nearestAlong) {
				nearest = other;
				nearestAlong = along;
			}
		}
		int gap = nearest == null ? NO_NEIGHBOUR : right ? nearest._bounds.getLeft() - mark._bounds.getRight() : nearest._bounds.getTop() - mark._bounds.getBottom();
		if (nearest != null && gap <= maxDistance) {
			link(mark, nearest, direction);
		} else {
			mark._neighbours[direction.getValue()] = null;
			mark._distances[direction.getValue()] = NO_NEIGHBOUR;
		}
	}
}

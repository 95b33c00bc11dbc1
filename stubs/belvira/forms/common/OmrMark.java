// Stand-in for the imaging toolkit's OmrMark: one mark with its neighbours and the gaps to them.
package belvira.forms.common;

import java.io.Serializable;
import java.util.List;

import belvira.LeadRect;

public class OmrMark implements Serializable {
	private static final long serialVersionUID = 1L;

	public OmrMark(LeadRect bounds) {
		throw new UnsupportedOperationException("issue 3");
	}

	public LeadRect getBounds() {
		throw new UnsupportedOperationException("issue 3");
	}

	public OmrMark getLeft() {
		throw new UnsupportedOperationException("issue 3");
	}

	public OmrMark getRight() {
		throw new UnsupportedOperationException("issue 3");
	}

	public OmrMark getTop() {
		throw new UnsupportedOperationException("issue 3");
	}

	public OmrMark getBottom() {
		throw new UnsupportedOperationException("issue 3");
	}

	public int getLeftDistance() {
		throw new UnsupportedOperationException("issue 3");
	}

	public int getRightDistance() {
		throw new UnsupportedOperationException("issue 3");
	}

	public int getTopDistance() {
		throw new UnsupportedOperationException("issue 3");
	}

	public int getBottomDistance() {
		throw new UnsupportedOperationException("issue 3");
	}

	public int[] getDistances() {
		throw new UnsupportedOperationException("issue 3");
	}

	public int getLabel() {
		throw new UnsupportedOperationException("issue 3");
	}

	public void setLabel(int value) {
		throw new UnsupportedOperationException("issue 3");
	}

	public static void getNextMark(List<OmrMark> marks, OmrMark mark, Direction direction, int maxDistance) {
		throw new UnsupportedOperationException("issue 3");
	}
}

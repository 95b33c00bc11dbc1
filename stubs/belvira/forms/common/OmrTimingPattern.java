// Stand-in for the imaging toolkit's OmrTimingPattern: the timing marks down a page's left and
// right edges.
package belvira.forms.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import belvira.LeadPoint;
import belvira.LeadRect;

public class OmrTimingPattern implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<LeadRect> _leftPattern;
	private final List<LeadRect> _rightPattern;

	public OmrTimingPattern(List<LeadRect> leftPattern, List<LeadRect> rightPattern) {
		_leftPattern = leftPattern;
		_rightPattern = rightPattern;
	}

	/**
	 * Two patterns match when each edge has as many timing marks in both.
	 */
	public boolean isMatch(OmrTimingPattern pattern) {
		return pattern != null && count(_leftPattern) == count(pattern._leftPattern) && count(_rightPattern) == count(pattern._rightPattern);
	}

	private static int count(List<LeadRect> pattern) {
		return pattern == null ? 0 : pattern.size();
	}

	public List<LeadRect> getLeftPattern() {
		return _leftPattern;
	}

	public List<LeadRect> getRightPattern() {
		return _rightPattern;
	}

	/**
	 * The centres of the pattern's marks, in the pattern's order; the edge doesn't change them.
	 */
	public static List<LeadPoint> getRectsCenters(List<LeadRect> pattern, boolean isLeft) {
		List<LeadPoint> centers = new ArrayList<LeadPoint>();
		for (LeadRect rect : pattern)
			centers.add(new LeadPoint(rect.getX() + rect.getWidth() / 2, rect.getY() + rect.getHeight() / 2));
		return centers;
	}
}

// Stand-in for the imaging toolkit's OmrTimingPattern: the timing marks down a page's edges.
package belvira.forms.common;

import java.io.Serializable;
import java.util.List;

import belvira.LeadPoint;
import belvira.LeadRect;

public class OmrTimingPattern implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean isMatch(OmrTimingPattern pattern) {
		throw new UnsupportedOperationException("issue 3");
	}

	public List<LeadRect> getLeftPattern() {
		throw new UnsupportedOperationException("issue 3");
	}

	public List<LeadRect> getRightPattern() {
		throw new UnsupportedOperationException("issue 3");
	}

	public static List<LeadPoint> getRectsCenters(List<LeadRect> pattern, boolean isLeft) {
		throw new UnsupportedOperationException("issue 3");
	}
}

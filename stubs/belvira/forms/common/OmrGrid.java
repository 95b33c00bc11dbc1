// Stand-in for the imaging toolkit's OmrGrid: the OMR marks of a page arranged in rows and columns.
package belvira.forms.common;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;

import belvira.LeadRect;

public class OmrGrid implements Serializable {
	private static final long serialVersionUID = 1L;

	public static OmrGrid fromLeadRect(List<LeadRect> marks, int pageWidth, int pageHeight, boolean sort, boolean extendedForm) {
		throw new UnsupportedOperationException("issue 3");
	}

	public List<OmrRow> getOmrRows() {
		throw new UnsupportedOperationException("issue 3");
	}

	public List<OmrColumn> getOmrColumns() {
		throw new UnsupportedOperationException("issue 3");
	}

	public HashSet<LeadRect> getUniqueMarks() {
		throw new UnsupportedOperationException("issue 3");
	}

	public List<LeadRect> toLeadRect() {
		throw new UnsupportedOperationException("issue 3");
	}

	public int getWidth() {
		throw new UnsupportedOperationException("issue 3");
	}

	public int getHeight() {
		throw new UnsupportedOperationException("issue 3");
	}

	public double getAverageXDist() {
		throw new UnsupportedOperationException("issue 3");
	}

	public double getAverageYDist() {
		throw new UnsupportedOperationException("issue 3");
	}

	public int[] getHorizantalOmrProjection() {
		throw new UnsupportedOperationException("issue 3");
	}

	public int[] getVerticalOmrProjection() {
		throw new UnsupportedOperationException("issue 3");
	}
}

// Stand-in for the imaging toolkit's OmrRow: the marks on one horizontal line, left to right.
package belvira.forms.common;

import java.io.Serializable;
import java.util.List;

import belvira.LeadRect;

public class OmrRow implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<OmrMark> getRow() {
		throw new UnsupportedOperationException("issue 3");
	}

	public LeadRect getBounds() {
		throw new UnsupportedOperationException("issue 3");
	}
}

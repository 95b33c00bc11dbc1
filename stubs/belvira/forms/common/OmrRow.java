// Stand-in for the imaging toolkit's OmrRow: the marks on one horizontal line, left to right.
package belvira.forms.common;

import java.io.Serializable;
import java.util.List;

import belvira.LeadRect;

public class OmrRow implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<OmrMark> _row;

	OmrRow(List<OmrMark> row) {
		_row = row;
	}

	public List<OmrMark> getRow() {
		return _row;
	}

	/**
	 * The union of the row's marks.
	 */
	public LeadRect getBounds() {
		LeadRect bounds = _row.get(0).getBounds();
		for (OmrMark mark : _row)
			bounds = LeadRect.union(bounds, mark.getBounds());
		return bounds;
	}
}

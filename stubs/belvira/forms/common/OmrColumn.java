// Stand-in for the imaging toolkit's OmrColumn: the marks on one vertical line, top to bottom.
package belvira.forms.common;

import java.io.Serializable;
import java.util.List;

public class OmrColumn implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<OmrMark> _column;

	OmrColumn(List<OmrMark> column) {
		_column = column;
	}

	public List<OmrMark> getColumn() {
		return _column;
	}
}

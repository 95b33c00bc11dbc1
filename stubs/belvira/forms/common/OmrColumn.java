// Stand-in for the imaging toolkit's OmrColumn: the marks on one vertical line, top to bottom.
package belvira.forms.common;

import java.io.Serializable;
import java.util.List;

public class OmrColumn implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<OmrMark> getColumn() {
		throw new UnsupportedOperationException("issue 3");
	}
}

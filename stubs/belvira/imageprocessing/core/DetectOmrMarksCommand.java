// Stand-in for the imaging toolkit's DetectOmrMarksCommand: finds the bubbles printed on a page.
package belvira.imageprocessing.core;

import java.util.List;

import belvira.LeadRect;
import belvira.RasterImage;

public class DetectOmrMarksCommand {
	public void setMaster(boolean value) {
		throw new UnsupportedOperationException("issue 4");
	}

	public void setUseMinFilter(boolean value) {
		throw new UnsupportedOperationException("issue 4");
	}

	public List<LeadRect> getOmrMarks() {
		throw new UnsupportedOperationException("issue 4");
	}

	public void run(RasterImage image) {
		throw new UnsupportedOperationException("issue 4");
	}
}

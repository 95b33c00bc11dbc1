// Stand-in for the imaging toolkit's CheckEstimatedOmrValidityCommand: tells whether a printed
// bubble stands where one was estimated.
package belvira.imageprocessing.core;

import java.util.List;

import belvira.LeadRect;
import belvira.RasterImage;

public class CheckEstimatedOmrValidityCommand {
	public List<LeadRect> getZones() {
		throw new UnsupportedOperationException("issue 4");
	}

	public void setZones(List<LeadRect> value) {
		throw new UnsupportedOperationException("issue 4");
	}

	public List<Boolean> getValidZones() {
		throw new UnsupportedOperationException("issue 4");
	}

	public void run(RasterImage image) {
		throw new UnsupportedOperationException("issue 4");
	}
}

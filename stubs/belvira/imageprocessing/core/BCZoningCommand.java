// Stand-in for the imaging toolkit's BCZoningCommand: finds the text zones of an image.
package belvira.imageprocessing.core;

import java.util.List;

import belvira.RasterImage;

public class BCZoningCommand {
	public void setMinTextHeight(int value) {
		throw new UnsupportedOperationException("issue 4");
	}

	public void setMaxTextHeight(int value) {
		throw new UnsupportedOperationException("issue 4");
	}

	public List<BCZoneInfo> getFieldsZones() {
		throw new UnsupportedOperationException("issue 4");
	}

	public void run(RasterImage image) {
		throw new UnsupportedOperationException("issue 4");
	}
}

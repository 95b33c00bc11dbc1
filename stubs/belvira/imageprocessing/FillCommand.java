// Stand-in for the imaging toolkit's FillCommand: paints an image's region in one colour.
package belvira.imageprocessing;

import belvira.RasterColor;
import belvira.RasterImage;

public class FillCommand {
	public void setColor(RasterColor value) {
		throw new UnsupportedOperationException("issue 4");
	}

	public void run(RasterImage image) {
		throw new UnsupportedOperationException("issue 4");
	}
}

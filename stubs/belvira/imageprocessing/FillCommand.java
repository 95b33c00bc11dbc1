// Stand-in for the imaging toolkit's FillCommand: paints an image's region (the whole image when
// it has none) in one colour.
package belvira.imageprocessing;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.List;

import belvira.LeadRect;
import belvira.RasterColor;
import belvira.RasterImage;

public class FillCommand {
	private RasterColor _color = RasterColor.fromKnownColor(0xff000000L);

	public void setColor(RasterColor value) {
		_color = value;
	}

	public void run(RasterImage image) {
		List<LeadRect> rects = image.getRegionRectangles();
		if (rects.isEmpty())
			rects.add(new LeadRect(0, 0, image.getWidth(), image.getHeight()));
		Graphics2D g = image.getBufferedImage().createGraphics();
		g.setColor(new Color(_color.getArgb(), true));
		for (LeadRect rect : rects)
			g.fillRect(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
		g.dispose();
	}
}

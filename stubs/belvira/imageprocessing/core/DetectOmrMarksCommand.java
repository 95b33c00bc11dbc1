// Stand-in for the imaging toolkit's DetectOmrMarksCommand: finds the bubbles printed on a page,
// empty or filled, from its pixels.
package belvira.imageprocessing.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import belvira.LeadRect;
import belvira.RasterImage;

public class DetectOmrMarksCommand {
	private boolean _useMinFilter;
	private List<LeadRect> _omrMarks = new ArrayList<LeadRect>();

	/**
	 * Whether the page is a master (template) page; the stand-in finds bubbles the same way on
	 * both.
	 */
	public void setMaster(boolean value) {
	}

	/**
	 * With the min filter, thin or broken outlines are thickened before the bubbles are sought.
	 */
	public void setUseMinFilter(boolean value) {
		_useMinFilter = value;
	}

	public List<LeadRect> getOmrMarks() {
		return _omrMarks;
	}

	/**
	 * A bubble is a dark connected shape, no larger than an eighth of the page either way, whose
	 * enclosed light inside fills more than half its box (a printed bubble; a third with the min
	 * filter, which thickens the outline) or that is a solid ellipse (a filled one), and whose size is
	 * near the typical printed bubble's. Letters have small or no insides, lines and borders are
	 * too thin or too large.
	 */
	public void run(RasterImage image) {
		DarkPixels pixels = new DarkPixels(image);
		if (_useMinFilter)
			pixels = pixels.thickened();
		double insideShare = _useMinFilter ? 0.35 : 0.5;
		List<LeadRect> empty = new ArrayList<LeadRect>();
		List<LeadRect> filled = new ArrayList<LeadRect>();
		for (DarkPixels.Shape shape : pixels.shapes()) {
			LeadRect b = shape.bounds;
			if (b.getWidth() < 8 || b.getHeight() < 8 || b.getWidth() > pixels.width / 8 || b.getHeight() > pixels.height / 8)
				continue;
			double ratio = (double) b.getWidth() / b.getHeight();
			if (ratio < 0.5 || ratio > 3)
				continue;
			double area = b.getWidth() * b.getHeight();
			if (pixels.enclosedLight(shape) > area * insideShare)
				empty.add(b);
			else if (shape.pixels.length > area * 0.6 && isSolidEllipse(pixels, b))
				filled.add(b);
		}
		List<LeadRect> all = new ArrayList<LeadRect>(empty);
		all.addAll(filled);
		List<LeadRect> typical = empty.isEmpty() ? filled : empty;
		_omrMarks = new ArrayList<LeadRect>();
		if (typical.isEmpty())
			return;
		int width = median(typical, true), height = median(typical, false);
		for (LeadRect b : all) {
			if (b.getWidth() > width * 0.6 && b.getWidth() < width * 1.6 && b.getHeight() > height * 0.6 && b.getHeight() < height * 1.6)
				_omrMarks.add(_useMinFilter ? new LeadRect(b.getX() + 1, b.getY() + 1, b.getWidth() - 2, b.getHeight() - 2) : b);
		}
	}

	/**
	 * A filled bubble is a solid ellipse: nearly all of the ellipse inscribed in its box is dark
	 * and its box's corners are mostly light. A letter leaves light inside that ellipse or ink in
	 * the corners.
	 */
	private static boolean isSolidEllipse(DarkPixels pixels, LeadRect b) {
		return pixels.darkShareInEllipse(b, 0.5, -1, 0.8) > 0.97
				&& pixels.darkShareInEllipse(b, 0.5, 1.3, Double.POSITIVE_INFINITY) < 0.5;
	}

	private static int median(List<LeadRect> rects, boolean width) {
		List<Integer> values = new ArrayList<Integer>();
		for (LeadRect rect : rects)
			values.add(width ? rect.getWidth() : rect.getHeight());
		Collections.sort(values);
		return values.get(values.size() / 2);
	}
}

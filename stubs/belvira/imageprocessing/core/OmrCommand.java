// Stand-in for the imaging toolkit's OmrCommand: reads from the pixels whether each zone's bubble
// is filled.
package belvira.imageprocessing.core;

import java.util.ArrayList;
import java.util.List;

import belvira.LeadRect;
import belvira.RasterImage;

public class OmrCommand {
	private final List<OmrZone> _zones = new ArrayList<OmrZone>();

	public List<OmrZone> getZones() {
		return _zones;
	}

	/**
	 * A zone is FILLED when the dark share of its inside (the ellipse at 60% of the zone, which
	 * leaves the printed frame out) passes the sensitivity's threshold. The confidence grows from
	 * 50 at the threshold to 100 at a fully dark or fully light inside.
	 */
	public void run(RasterImage image) {
		DarkPixels pixels = new DarkPixels(image);
		for (OmrZone zone : _zones) {
			LeadRect b = zone.getBounds();
			double cx = b.getX() + b.getWidth() / 2.0, cy = b.getY() + b.getHeight() / 2.0;
			double rx = b.getWidth() * 0.3, ry = b.getHeight() * 0.3;
			int inside = 0, dark = 0;
			for (int y = b.getTop(); y < b.getBottom(); y++)
				for (int x = b.getLeft(); x < b.getRight(); x++) {
					double dx = (x + 0.5 - cx) / rx, dy = (y + 0.5 - cy) / ry;
					if (dx * dx + dy * dy <= 1) {
						inside++;
						if (pixels.isDark(x, y))
							dark++;
					}
				}
			double share = inside == 0 ? 0 : (double) dark / inside;
			double threshold = threshold(zone.getSensitivity());
			if (share >= threshold) {
				zone._state = OmrZoneState.FILLED;
				zone._confidence = (int) Math.round(50 + 50 * (share - threshold) / (1 - threshold));
			} else {
				zone._state = OmrZoneState.UNFILLED;
				zone._confidence = (int) Math.round(50 + 50 * (threshold - share) / threshold);
			}
		}
	}

	/**
	 * The more sensitive, the less of the inside must be dark.
	 */
	private static double threshold(OmrSensitivity sensitivity) {
		switch (sensitivity) {
			case HIGHEST:
				return 0.25;
			case HIGH:
				return 0.35;
			case LOW:
				return 0.5;
			default:
				return 0.65;
		}
	}
}

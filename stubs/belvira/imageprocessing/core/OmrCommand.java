// Stand-in for the imaging toolkit's OmrCommand: reads from the pixels whether each zone's bubble
// is filled.
package belvira.imageprocessing.core;

import java.util.ArrayList;
import java.util.List;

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
			double share = pixels.darkShareInEllipse(zone.getBounds(), 0.3, -1, 1);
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

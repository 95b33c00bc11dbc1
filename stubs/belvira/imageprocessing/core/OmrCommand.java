// Stand-in for the imaging toolkit's OmrCommand: reads whether each zone's bubble is filled.
package belvira.imageprocessing.core;

import java.util.ArrayList;
import java.util.List;

import belvira.RasterImage;

public class OmrCommand {
	private final List<OmrZone> _zones = new ArrayList<OmrZone>();

	public List<OmrZone> getZones() {
		return _zones;
	}

	public void run(RasterImage image) {
		throw new UnsupportedOperationException("issue 4");
	}
}

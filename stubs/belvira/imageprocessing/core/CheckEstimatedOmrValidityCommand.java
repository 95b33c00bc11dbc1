// Stand-in for the imaging toolkit's CheckEstimatedOmrValidityCommand: tells from the pixels
// whether a printed bubble stands where one was estimated.
package belvira.imageprocessing.core;

import java.util.ArrayList;
import java.util.List;

import belvira.LeadRect;
import belvira.RasterImage;

public class CheckEstimatedOmrValidityCommand {
	private List<LeadRect> _zones = new ArrayList<LeadRect>();
	private List<Boolean> _validZones;

	/**
	 * The list that was set, not a copy.
	 */
	public List<LeadRect> getZones() {
		return _zones;
	}

	public void setZones(List<LeadRect> value) {
		_zones = value;
	}

	/**
	 * One answer per zone after run, null before.
	 */
	public List<Boolean> getValidZones() {
		return _validZones;
	}

	/**
	 * A zone is valid when a tenth or more of it is dark, as a printed bubble's outline makes it;
	 * blank paper is not.
	 */
	public void run(RasterImage image) {
		DarkPixels pixels = new DarkPixels(image);
		_validZones = new ArrayList<Boolean>();
		for (LeadRect zone : _zones)
			_validZones.add(pixels.darkFraction(zone) >= 0.1);
	}
}

// Stand-in for the imaging toolkit's BCZoneInfo: one text zone that BCZoningCommand found.
package belvira.imageprocessing.core;

import belvira.LeadRect;

public class BCZoneInfo {
	private final LeadRect _bounds;

	BCZoneInfo(LeadRect bounds) {
		_bounds = bounds;
	}

	/**
	 * A copy of the zone's bounds.
	 */
	public LeadRect getBounds() {
		return _bounds.clone();
	}
}

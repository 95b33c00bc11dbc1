// Stand-in for the imaging toolkit's BCZoneInfo: one text zone that BCZoningCommand found.
package belvira.imageprocessing.core;

import belvira.LeadRect;

public class BCZoneInfo {
	public LeadRect getBounds() {
		throw new UnsupportedOperationException("issue 4");
	}
}

// Stand-in for the imaging toolkit's OmrZone: one bubble that OmrCommand reads.
package belvira.imageprocessing.core;

import belvira.LeadRect;

public class OmrZone {
	private LeadRect _bounds = LeadRect.getEmpty();
	private OmrSensitivity _sensitivity = OmrSensitivity.HIGHEST;
	OmrZoneState _state = OmrZoneState.UNFILLED;
	int _confidence;

	public LeadRect getBounds() {
		return _bounds;
	}

	public void setBounds(LeadRect value) {
		_bounds = value;
	}

	public void setSensitivity(OmrSensitivity value) {
		_sensitivity = value;
	}

	OmrSensitivity getSensitivity() {
		return _sensitivity;
	}

	/**
	 * The stand-in always leaves a printed frame out of what it reads.
	 */
	public void setFrameDetectionMethod(OmrFrameDetectionMethod value) {
	}

	public OmrZoneState getState() {
		return _state;
	}

	/**
	 * How clearly the zone is filled or empty, 0 to 100.
	 */
	public int getConfidence() {
		return _confidence;
	}
}

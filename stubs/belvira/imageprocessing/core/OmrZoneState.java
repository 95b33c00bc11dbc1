// Stand-in for the imaging toolkit's OmrZoneState.
package belvira.imageprocessing.core;

public enum OmrZoneState {
	UNFILLED, FILLED
}

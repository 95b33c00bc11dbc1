// Stand-in for the imaging toolkit's OmrFrameDetectionMethod: whether an OMR zone has a printed frame.
package belvira.imageprocessing.core;

public enum OmrFrameDetectionMethod {
	WITH_FRAME
}

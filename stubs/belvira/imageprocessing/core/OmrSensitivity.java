// Stand-in for the imaging toolkit's OmrSensitivity: how readily a bubble counts as filled.
package belvira.imageprocessing.core;

public enum OmrSensitivity {
	HIGHEST, HIGH, LOW, LOWEST
}

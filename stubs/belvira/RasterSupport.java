// Stand-in for the imaging toolkit's licence check. No licence exists here, so every type is
// locked; no key, file, setting, date or property opens one. Only a test may open a type, for its
// own JVM, through openForTest.
package belvira;

import java.util.EnumSet;
import java.util.Set;

public final class RasterSupport {
	private static final Set<RasterSupportType> _openedForTest = EnumSet.noneOf(RasterSupportType.class);

	private RasterSupport() {
	}

	public static synchronized boolean isLocked(RasterSupportType type) {
		return !_openedForTest.contains(type);
	}

	/**
	 * For tests only: opens the type for the rest of this JVM's run.
	 */
	public static synchronized void openForTest(RasterSupportType type) {
		_openedForTest.add(type);
	}
}

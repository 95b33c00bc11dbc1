// Stand-in for the imaging toolkit's BCZoningCommand: finds the text zones of an image from its
// pixels.
package belvira.imageprocessing.core;

import java.util.ArrayList;
import java.util.List;

import belvira.LeadRect;
import belvira.RasterImage;

public class BCZoningCommand {
	private int _minTextHeight = 6;
	private int _maxTextHeight = 100;
	private final List<BCZoneInfo> _fieldsZones = new ArrayList<BCZoneInfo>();

	public void setMinTextHeight(int value) {
		_minTextHeight = value;
	}

	public void setMaxTextHeight(int value) {
		_maxTextHeight = value;
	}

	public List<BCZoneInfo> getFieldsZones() {
		return _fieldsZones;
	}

	/**
	 * Joins the dark shapes that stand on one line less than about a character's height apart
	 * into word groups, and keeps the groups whose height is within the text heights set.
	 */
	public void run(RasterImage image) {
		List<LeadRect> groups = new ArrayList<LeadRect>();
		for (DarkPixels.Shape shape : new DarkPixels(image).shapes())
			groups.add(shape.bounds);
		boolean joined = true;
		while (joined) {
			joined = false;
			for (int i = 0; i < groups.size() && !joined; i++)
				for (int j = i + 1; j < groups.size() && !joined; j++) {
					LeadRect a = groups.get(i), b = groups.get(j);
					int height = Math.max(a.getHeight(), b.getHeight());
					int gapX = Math.max(a.getLeft(), b.getLeft()) - Math.min(a.getRight(), b.getRight());
					int gapY = Math.max(a.getTop(), b.getTop()) - Math.min(a.getBottom(), b.getBottom());
					if (gapX <= height * 0.8 && gapY <= height * 0.3) {
						groups.set(i, LeadRect.union(a, b));
						groups.remove(j);
						joined = true;
					}
				}
		}
		_fieldsZones.clear();
		for (LeadRect group : groups)
			if (group.getHeight() >= _minTextHeight && group.getHeight() <= _maxTextHeight)
				_fieldsZones.add(new BCZoneInfo(group));
	}
}

/*
 * Maps rectangles drawn on a master form onto a scanned page. A rectangle is scaled and shifted,
 * either by one page-wide shift or by the shift of the band each edge falls in, then clipped to
 * the form size. For OMR bubbles the result is then snapped to the best-overlapping detected
 * filled rectangle, with matches cached. When nothing overlaps, the bubble is placed by how a
 * nearby already-matched bubble moved, which grows both the filled list and the cache.
 */
package belvira.forms.processing.omr;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import belvira.LeadRect;

public class OmrPageAlignment {
	/**
	 * This class will hold the shift data calculated for each page
	 */
	private int _shiftX;
	private int _shiftY;
	private double _scaleX = 1.0;
	private double _scaleY = 1.0;
	/**
	 * Per-band shifts; an edge's band is its coordinate times the array length divided by the
	 * master width or height, capped at the last band.
	 */
	private int[] _shiftXs;
	private int[] _shiftYs;
	private int _masterWidth;
	private int _masterHeight;
	private int _formWidth;
	private int _formHeight;
	private int _pageNumber;
	private int _sumShiftX;
	private int _sumShiftY;
	private int _countSumShiftX;
	private int _countSumShiftY;
	private int _countShiftX;
	private int _countShiftY;
	private int[] _sumShiftXs;
	private int[] _sumShiftYs;
	private int[] _countSumShiftXs;
	private int[] _countSumShiftYs;
	private int[] _countShiftXs;
	private int[] _countShiftYs;
	/**
	 * Detected filled bubbles on the scanned page; the OMR path reads this list and also appends
	 * estimated bubbles to it.
	 */
	private List<LeadRect> _omrFilledRects;
	/**
	 * Maps an aligned master rectangle to the filled rectangle chosen for it; created on first OMR
	 * use and searched by value in the fallback.
	 */
	private Map<LeadRect, LeadRect> _omrRectsAlignment;

	int getSumShiftX() {
		return _sumShiftX;
	}

	void setSumShiftX(int value) {
		_sumShiftX = value;
	}

	int getSumShiftY() {
		return _sumShiftY;
	}

	void setSumShiftY(int value) {
		_sumShiftY = value;
	}

	int getCountSumShiftX() {
		return _countSumShiftX;
	}

	void setCountSumShiftX(int value) {
		_countSumShiftX = value;
	}

	int getCountSumShiftY() {
		return _countSumShiftY;
	}

	void setCountSumShiftY(int value) {
		_countSumShiftY = value;
	}

	int getCountShiftX() {
		return _countShiftX;
	}

	void setCountShiftX(int value) {
		_countShiftX = value;
	}

	int getCountShiftY() {
		return _countShiftY;
	}

	void setCountShiftY(int value) {
		_countShiftY = value;
	}

	int[] getSumShiftXs() {
		return _sumShiftXs;
	}

	void setSumShiftXs(int[] value) {
		_sumShiftXs = value;
	}

	int[] getSumShiftYs() {
		return _sumShiftYs;
	}

	void setSumShiftYs(int[] value) {
		_sumShiftYs = value;
	}

	int[] getCountSumShiftXs() {
		return _countSumShiftXs;
	}

	void setCountSumShiftXs(int[] value) {
		_countSumShiftXs = value;
	}

	int[] getCountSumShiftYs() {
		return _countSumShiftYs;
	}

	void setCountSumShiftYs(int[] value) {
		_countSumShiftYs = value;
	}

	int[] getCountShiftXs() {
		return _countShiftXs;
	}

	void setCountShiftXs(int[] value) {
		_countShiftXs = value;
	}

	int[] getCountShiftYs() {
		return _countShiftYs;
	}

	void setCountShiftYs(int[] value) {
		_countShiftYs = value;
	}

	List<LeadRect> getOmrFilledRects() {
		return _omrFilledRects;
	}

	void setOmrFilledRects(List<LeadRect> value) {
		_omrFilledRects = value;
	}

	int getMasterWidth() {
		return _masterWidth;
	}

	void setMasterWidth(int value) {
		_masterWidth = value;
	}

	int getMasterHeight() {
		return _masterHeight;
	}

	void setMasterHeight(int value) {
		_masterHeight = value;
	}

	int getFormWidth() {
		return _formWidth;
	}

	void setFormWidth(int value) {
		_formWidth = value;
	}

	int getFormHeight() {
		return _formHeight;
	}

	void setFormHeight(int value) {
		_formHeight = value;
	}

	int getShiftX() {
		return _shiftX;
	}

	void setShiftX(int value) {
		_shiftX = value;
	}

	int getShiftY() {
		return _shiftY;
	}

	void setShiftY(int value) {
		_shiftY = value;
	}

	int[] getShiftXs() {
		return _shiftXs;
	}

	void setShiftXs(int[] value) {
		_shiftXs = value;
	}

	int[] getShiftYs() {
		return _shiftYs;
	}

	void setShiftYs(int[] value) {
		_shiftYs = value;
	}

	double getScaleX() {
		return _scaleX;
	}

	void setScaleX(double value) {
		_scaleX = value;
	}

	double getScaleY() {
		return _scaleY;
	}

	void setScaleY(double value) {
		_scaleY = value;
	}

	int getPageNumber() {
		return _pageNumber;
	}

	void setPageNumber(int value) {
		_pageNumber = value;
	}

	/**
	 * Allocates every per-band array with one slot per band.
	 */
	public OmrPageAlignment(int size) {
		_shiftXs = new int[size];
		_shiftYs = new int[size];
		_sumShiftXs = new int[size];
		_sumShiftYs = new int[size];
		_countSumShiftXs = new int[size];
		_countSumShiftYs = new int[size];
		_countShiftXs = new int[size];
		_countShiftYs = new int[size];
	}

	public LeadRect alignRectangle(LeadRect rectangle) {
		return internalAlignRectangle(rectangle, false);
	}

	public LeadRect alignOmrRectangle(LeadRect rectangle) {
		return internalAlignRectangle(rectangle, true);
	}

	private LeadRect internalAlignRectangle(LeadRect rectangle, boolean useOmrAlignment) {
		LeadRect alignedRectangle;

		// The constructor always allocates _shiftXs, so this page-wide path runs only after
		// setShiftXs(null); e.g. scale 1.0 and shift 5 move x = 100 to 105.
		if (_shiftXs == null) {
			int left = (int) (rectangle.getX() * _scaleX + _shiftX);
			int top = (int) (rectangle.getY() * _scaleY + _shiftY);
			int right = (int) (rectangle.getRight() * _scaleX + _shiftX);
			int bottom = (int) (rectangle.getBottom() * _scaleY + _shiftY);
			left = left < 0 ? 0 : left;
			top = top < 0 ? 0 : top;
			// Left and top are clamped at 0 and right and bottom to one less than the form size,
			// unless that size is 0, which leaves them unclamped.
			right = right >= getFormWidth() && getFormWidth() != 0 ? getFormWidth() - 1 : right;
			bottom = bottom >= getFormHeight() && getFormHeight() != 0 ? getFormHeight() - 1 : bottom;
			alignedRectangle = new LeadRect(left, top, right - left, bottom - top);
		} else {
			// Each edge reads its own band; with 10 bands and a master width of 1000, x = 250
			// reads band 2 and x = 1000 is capped at band 9. Master width and height must be
			// non-zero here.
			int left = (int) (rectangle.getX() * _scaleX + _shiftXs[Math.min(_shiftXs.length - 1, rectangle.getX() * _shiftXs.length / _masterWidth)]);
			int top = (int) (rectangle.getY() * _scaleY + _shiftYs[Math.min(_shiftYs.length - 1, rectangle.getY() * _shiftYs.length / _masterHeight)]);
			double rightShift = rectangle.getRight() * _scaleX + _shiftXs[Math.min(_shiftXs.length - 1, rectangle.getRight() * _shiftXs.length / _masterWidth)];
			double bottomShift = rectangle.getBottom() * _scaleY + _shiftYs[Math.min(_shiftYs.length - 1, rectangle.getBottom() * _shiftYs.length / _masterHeight)];
			double rightScale = rectangle.getWidth() * _scaleX + left;
			double bottomScale = rectangle.getHeight() * _scaleY + top;
			// Right and bottom average two estimates: the far edge shifted by its own band, and
			// the near edge plus the scaled size; e.g. left 100 and width 20 at scale 1 give 120,
			// and a band estimate of 124 makes right 122.
			int right = (int) ((rightScale + rightShift) / 2.0);
			int bottom = (int) ((bottomScale + bottomShift) / 2.0);

			// If the average lands before the near edge, the larger of the two estimates is used
			// instead.
			if (bottom < top) {
				if (bottomScale > bottomShift) {
					bottom = (int) bottomScale;
				} else {
					bottom = (int) bottomShift;
				}
			}
			if (right < left) {
				if (rightScale > rightShift) {
					right = (int) rightScale;
				} else {
					right = (int) rightShift;
				}
			}

			left = left < 0 ? 0 : left;
			top = top < 0 ? 0 : top;
			right = right >= getFormWidth() && getFormWidth() != 0 ? getFormWidth() - 1 : right;
			bottom = bottom >= getFormHeight() && getFormHeight() != 0 ? getFormHeight() - 1 : bottom;
			alignedRectangle = new LeadRect(left, top, right - left, bottom - top);
		}

		if (useOmrAlignment) {
			// Snapping applies only with more than 100 filled rectangles; otherwise the clipped
			// rectangle is returned.
			if (_omrFilledRects != null && _omrFilledRects.size() > 100) {
				int index = -1;
				double area = -1;
				
				if (_omrRectsAlignment == null) {
					_omrRectsAlignment = new HashMap<>();
				}
				// A rectangle matched before gets its earlier match back without a new search.
				if (_omrRectsAlignment.containsKey(alignedRectangle)) {
					return _omrRectsAlignment.get(alignedRectangle);
				}

				for (int i = 0; i < _omrFilledRects.size(); i++) {
					LeadRect rect = _omrFilledRects.get(i);
					LeadRect intersection = LeadRect.intersect(rect, alignedRectangle);
					if (intersection.isEmpty())
						continue;
					// A candidate must cover more than half the aligned width and height; the
					// largest such overlap wins, and the search stops once one exceeds 80% of the
					// aligned area, e.g. 18 x 18 = 324 against 320 for a 20 x 20 rectangle.
					if (intersection.getWidth() * intersection.getHeight() > area) {
						if (intersection.getWidth() > alignedRectangle.getWidth() * .5 && intersection.getHeight() > .5 * alignedRectangle.getHeight()) {
							index = i;
							area = intersection.getWidth() * intersection.getHeight();
							if (area > alignedRectangle.getWidth() * alignedRectangle.getHeight() * .8) {
								break;
							}
						}
					}
				}

				if (index != -1) {
					if (_omrRectsAlignment != null) {
						_omrRectsAlignment.put(alignedRectangle, _omrFilledRects.get(index));
					}
					return _omrFilledRects.get(index);
				} else {
					/*
					 * If we didn't match an OMR rectangle, as a last resort,
					 * try to estimate the rectangle location. This is done by
					 * find how much its neighbors moved from their original
					 * position (as detected on the master form) to where they
					 * currently lie according to the detected OMR data we have.
					 */
					if (_omrRectsAlignment != null) {
						// Copies of the aligned rectangle, so inflating one does not change the
						// others. The search area extends twice the width and height on each side.
						LeadRect surroundingArea = alignedRectangle.clone();
						LeadRect tempAligned = alignedRectangle.clone();
						surroundingArea.inflate(surroundingArea.getWidth() * 2, surroundingArea.getHeight() * 2);
						LeadRect neighborMasterRect = LeadRect.getEmpty();
						LeadRect neighborFilledRect = LeadRect.getEmpty();
						// Filled rectangles are tried in list order; the first one inside the area
						// that some cache entry maps to supplies the neighbor, whose master
						// rectangle is found by scanning cache values.
						for (int i = 0; i < _omrFilledRects.size(); i++) {
							if (surroundingArea.contains(_omrFilledRects.get(i))) {
								neighborFilledRect = _omrFilledRects.get(i);
								for (Map.Entry<LeadRect, LeadRect> keyValue : _omrRectsAlignment.entrySet()) {
									if (keyValue.getValue().equals(_omrFilledRects.get(i))) {
										neighborMasterRect = keyValue.getKey();
										break;
									}
								}

								// We found a neighbor which moved.
								if (!neighborMasterRect.isEmpty() && !neighborFilledRect.isEmpty()) {
									// The neighbor's move from master to page shifts this
									// rectangle; e.g. a neighbor at x 200 on the master and 206 on
									// the page moves it 6 to the right.
									int dx = neighborFilledRect.getX() - neighborMasterRect.getX();
									int dy = neighborFilledRect.getY() - neighborMasterRect.getY();

									alignedRectangle.offset(dx, dy);

									// The estimate takes the neighbor's size and is cached under
									// the unshifted copy, so a later request for the same
									// rectangle hits the cache.
									LeadRect alignedFilledRect = new LeadRect(alignedRectangle.getX(), alignedRectangle.getY(), neighborFilledRect.getWidth(), neighborFilledRect.getHeight());
									_omrFilledRects.add(alignedFilledRect);
									_omrRectsAlignment.put(tempAligned, alignedFilledRect);
									return alignedFilledRect;
								}
							}
						}
					}
				}
			}
		}
		// With no match and no cached neighbor inside the area, the clipped aligned rectangle is
		// returned as is.
		return alignedRectangle;
	}
}

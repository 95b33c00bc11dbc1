package belvira.forms.processing.omr;

import java.util.ArrayList;
import java.util.List;

import belvira.LeadPoint;
import belvira.LeadRect;
import belvira.forms.common.OmrGrid;
import belvira.forms.common.OmrTimingPattern;

class OmrAlignmentHelper {

	/**
	 * Returns the scale that best maps master timing-mark centers onto object centers. The first
	 * guess is the ratio of the first-to-last spans, e.g. an object span of 1100 against a master
	 * span of 1000 gives 1.1. A brute-force search then runs over 0.6 to 1.6 in steps of 0.0001,
	 * about 10,000 trials. Both lists must be non-empty. Only the first min(size) centers are
	 * compared, index by index.
	 */
	public static double findScaleTiming(List<LeadPoint> vMasterPatternCenters, List<LeadPoint> vObjectPatternCenters,
			boolean isVertical) {

		double dMinScale = Double.MAX_VALUE;
		double dMin = Double.MAX_VALUE;

		// Uses Y for both orientations, so the first guess always comes from the vertical spread.
		// Equal first and last master Y makes the divisor zero, giving an infinite or NaN guess.
		// The loop then never runs, and Double.MAX_VALUE is returned.
		double initScale = (double) (vObjectPatternCenters.get(0).getY() - vObjectPatternCenters.get(vObjectPatternCenters.size() - 1).getY()) / (vMasterPatternCenters.get(0).getY() - vMasterPatternCenters.get(vMasterPatternCenters.size() - 1).getY());

		double start = initScale - 0.5;
		double end = initScale + 0.5;

		// Find the value that produces the minimum symmetric difference
		for (double i = start; i < end; i = i + 0.0001) {
			double dTotalDiff = 0;
			// Sum the differences between the scaled master centers and the object centers
			for (int j = 0; j < Math.min(vMasterPatternCenters.size(), vObjectPatternCenters.size()); j++) {
				// Vertical compares offsets from each list's first center, so any constant shift
				// between the pages cancels out. Horizontal compares raw X values, so a shift
				// between the pages adds to the error.
				if (isVertical) {
					dTotalDiff += Math
							.abs((vMasterPatternCenters.get(j).getY() - vMasterPatternCenters.get(0).getY()) * i
									- (vObjectPatternCenters.get(j).getY() - vObjectPatternCenters.get(0).getY()));
				} else {
					dTotalDiff += Math.abs(vMasterPatternCenters.get(j).getX() * i - vObjectPatternCenters.get(j).getX());
				}
			}

			// Check if we find new minimum difference
			if (dTotalDiff < dMin) {
				dMin = dTotalDiff;
				dMinScale = i;
			}
		}
		return dMinScale;

	}

	/**
	 * Finds the scaling that will be used to map a point <code>p</code> in template's coordinates to its corresponding
	 * point in the form's coordinates by <code>p * initialScale</code>.
	 * 
	 * @param templateGrid
	 *          the template's <code>OmrGrid</code>
	 * @param formGrid
	 *          the form's <code>OmrGrid</code>
	 * @param omrAlignment
	 *          reference to the <code>OmrPageAligment</code> object associated with these grids, which will store the
	 *          results if this method succeeds
	 * @see OmrPageAlignment
	 */
	public static void findInitScaleOmrRects(OmrGrid templateGrid, OmrGrid formGrid, OmrPageAlignment omrAlignment) {

		// compare the distances between the marks in the 2 grids
		// this will give us an estimate for the scaling factor to use
		// compare in both directions
		omrAlignment.setScaleX(formGrid.getAverageXDist() / templateGrid.getAverageXDist());
		omrAlignment.setScaleY(formGrid.getAverageYDist() / templateGrid.getAverageYDist());

		// An average distance of zero in one grid makes that axis infinite. The finite axis is
		// then copied over, so later code never multiplies by infinity. If both axes are infinite,
		// both are left as they are.
		if (Double.isInfinite(omrAlignment.getScaleX()) && !Double.isInfinite(omrAlignment.getScaleY())) {
			omrAlignment.setScaleX(omrAlignment.getScaleY());
		} else if (Double.isInfinite(omrAlignment.getScaleY()) && !Double.isInfinite(omrAlignment.getScaleX())) {
			omrAlignment.setScaleY(omrAlignment.getScaleX());
		}
	}

	/**
	 * Finds the shift between the projections when the max matching create the minimum shifting between the projections
	 * 
	 * @param masterProjection
	 *          the master's projection
	 * @param formProjection
	 *          the form's projection
	 * @param iniShiftMargin
	 *          the maximum shift between the projections
	 * @param omrAlignment
	 *          reference to the <code>OmrPageAligment</code> object associated with these grids, which will store the
	 *          results if this method succeeds
	 * @param oldShift
	 *          The old shift between the projections
	 * @param isVertical
	 *          A boolean value the indicates if the given projections are vertical or horizontal.
	 * @return The shift between the projections when the max matching create the minimum shifting between the
	 *         projections
	 */
	private static int findMinShift(int[] masterProjection, int[] formProjection, int iniShiftMargin,
			OmrPageAlignment omrAlignment, int oldShift, boolean isVertical) {

		// Tries every offset in [-iniShiftMargin, iniShiftMargin]. For each one it sums the
		// absolute differences between the form profile and the rescaled master profile. It
		// returns the negated offset with the smallest sum. Ties keep the most negative offset,
		// which returns the largest shift.
		int minShift = Integer.MAX_VALUE;
		int minCorrelation = Integer.MAX_VALUE;
		int firstValForm = -1;
		int firstValMaster = -1;

		for (int i = 0; i < formProjection.length; i++) {
			if (formProjection[i] != 0) {
				firstValForm = i;
				break;
			}
		}
		for (int i = 0; i < masterProjection.length; i++) {
			if (masterProjection[i] != 0) {
				firstValMaster = i;
				break;
			}
		}

		// perform a simple shift, according to the found scaling
		double dIndexMultiplier = omrAlignment.getScaleX();
		double dValueMultiplier = omrAlignment.getScaleY();
		// Horizontal profiles are indexed along X and hold counts gathered along Y; vertical
		// profiles are the reverse. So the index scale and the value scale swap places here.
		if (isVertical) {
			dIndexMultiplier = omrAlignment.getScaleY();
			dValueMultiplier = omrAlignment.getScaleX();
		}

		int guessedShift = (int) (firstValMaster * dIndexMultiplier - firstValForm);

		int shiftMargin = formProjection.length / 35;
		int start = -iniShiftMargin;
		int end = iniShiftMargin;

		for (int i = start; i <= end; i++) {
			int correlation = 0;
			if (i < 0) {
				// start from formProj

				for (int j = Math.abs(i); j < formProjection.length; j++) {
					int formIndex = j;
					int masterIndex = (int) ((j - Math.abs(i)) / dIndexMultiplier);

					// Stops one entry before the end of the master profile. Once the rescaled
					// index runs past the master, the overlap ends, so longer offsets sum fewer
					// terms.
					if (masterIndex >= masterProjection.length - 1) {
						break;
					}
					if (j >= formProjection.length) {
						correlation += masterProjection[masterIndex];
					} else {
						correlation += Math.abs((int) (formProjection[formIndex] / dValueMultiplier - masterProjection[masterIndex]));
					}
				}
			} else {
				// start from masterProj
				for (int j = -i; j < formProjection.length - i; j++) {
					int formIndex = j;
					int masterIndex = (int) ((j + i) / dIndexMultiplier);
					if (masterIndex >= masterProjection.length - 1) {
						break;
					}
					// Form positions before the start of the form add the full master value, which
					// penalises master content that has nothing to overlap.
					if (formIndex < 0) {
						correlation += masterProjection[masterIndex];
					} else {
						correlation += Math.abs((int) (formProjection[formIndex] / dValueMultiplier - masterProjection[masterIndex]));
					}
				}
			}

			// Check if we find better min correlation
			if (correlation < minCorrelation) {
				minCorrelation = correlation;
				minShift = -i;
			}
		}
		return minShift;
	}

	/**
	 * find the shift between the template's and the form's coordinates when using the up-scaling factor found by the
	 * <code>findInitScaleOmrRects(OmrGrid, OmrGrid, OmrPageAligment)</code> method. This method represents the first
	 * pass of this operation, and it assumes successful execution of {@link OmrAlignmentHelper#findInitScaleOmrRects} method
	 * 
	 * @param templateGrid
	 *          the template's <code>OmrGrid</code>
	 * @param formGrid
	 *          the form's <code>OmrGrid</code>
	 * @param omrAlignment
	 *          reference to the <code>OmrPageAligment</code> object associated with these grids, which will store the
	 *          results if this method succeeds
	 */
	public static void findShiftOmrRectsFirstPass(OmrGrid templateGrid, OmrGrid formGrid, OmrPageAlignment omrAlignment) {
		int[] masterHorizantalProjection = templateGrid.getHorizantalOmrProjection();
		int[] masterVerticalProjection = templateGrid.getVerticalOmrProjection();
		int[] formHorizantalProjection = formGrid.getHorizantalOmrProjection();
		int[] formVerticalProjection = formGrid.getVerticalOmrProjection();

		// Find shift using the projection
		int hShiftMargin = formGrid.getWidth() / 8;
		int vShiftMargin = formGrid.getHeight() / 8;

		// Find shift in the X
		int oldXShift = omrAlignment.getShiftX();
		int minShiftX = OmrAlignmentHelper.findMinShift(masterHorizantalProjection, formHorizantalProjection, hShiftMargin,
				omrAlignment, oldXShift, false);
		// Every per-cell shift starts from the global shift, so cells that later receive no pairs
		// keep a sensible value.
		omrAlignment.setShiftX(minShiftX);
		// and for its buckets
		for (int i = 0; i < omrAlignment.getShiftXs().length; i++) {
			omrAlignment.getShiftXs()[i] = minShiftX;
		}
		// Find shift in the Y
		int oldYShift = omrAlignment.getShiftY();
		int minShiftY = OmrAlignmentHelper.findMinShift(masterVerticalProjection, formVerticalProjection, vShiftMargin,
				omrAlignment, oldYShift, true);
		omrAlignment.setShiftY(minShiftY);
		// shift Y for its buckets.
		for (int i = 0; i < omrAlignment.getShiftYs().length; i++) {
			omrAlignment.getShiftYs()[i] = minShiftY;
		}

	}

	/**
	 * Fills the arrays holding the shift between the template and the form breaking the template to nxm buckets. The
	 * filling is done as follows: for each counter, we check if we should increment it, or the corresponding sum,
	 * according to similarity to the average shift. If even the average shift is not close enough to be relevant, then we
	 * reset this average shift to the current one (effectively dropping what we had, or setting the average shift for the
	 * first time). If we do increment, we also increment the sum, in order to get a new average shift.
	 * 
	 * @param templateGrid
	 *          the template's <code>OmrGrid</code>
	 * @param formGrid
	 *          the form's <code>OmrGrid</code>
	 * @param pairsList
	 *          a list of the template-form matching blobs
	 * @param omrAlignment
	 *          reference to the <code>OmrPageAligment</code> object associated with these two grids, which will store the
	 *          results if this method succeeds
	 */
	public static void omrFillShiftArrays(OmrGrid templateGrid, OmrGrid formGrid, List<RectPair> pairsList,
			OmrPageAlignment omrAlignment) {

		// This is a voting scheme. A shift within the margin of the current estimate adds a vote
		// and adds to the running sum. A shift outside it removes a vote. Once the votes fall to 1
		// or fewer, the estimate is replaced by the new shift. The count sums are what the callers
		// later divide by.
		double scaleX = omrAlignment.getScaleX();
		double scaleY = omrAlignment.getScaleY();

		// For each pair, calculate and check shift
		for (int i = 0; i < pairsList.size(); i++) {
			RectPair pair = pairsList.get(i);
			LeadRect formCenter = pair.getFilledRect();
			LeadRect masterCenter = pair.getMasterRect();

			// Calculate shift in the X and Y
			int difX = formCenter.getX() - (int) (masterCenter.getX() * scaleX);
			int difY = formCenter.getY() - (int) (masterCenter.getY() * scaleY);

			// The tolerance is 1/70 of the form height, e.g. 20 for a height of 1400. It is halved
			// to 10 for the per-cell votes, because a cell should agree more closely than the page
			// as a whole.
			int errorMarginShift = formGrid.getHeight() / 70;

			// check if the calculated shift in the X/Y is much different than current shift itself
			if (Math.abs(difX - omrAlignment.getShiftX()) <= errorMarginShift) {
				// if close to shift, then add shift to average shift by increasing the counter and the sum
				omrAlignment.setCountShiftX(omrAlignment.getCountShiftX() + 1);
				omrAlignment.setSumShiftX(omrAlignment.getSumShiftX() + difX);
				omrAlignment.setCountSumShiftX(omrAlignment.getCountSumShiftX() + 1);
			} else {
				if (omrAlignment.getCountShiftX() <= 1) {
					// if super different, reset the average shift
					omrAlignment.setShiftX(difX);
					omrAlignment.setCountShiftX(1);
					omrAlignment.setSumShiftX(difX);
					omrAlignment.setCountSumShiftX(1);
				} else {
					// If no longer similar, just penalize the current average shift
					omrAlignment.setCountShiftX(omrAlignment.getCountShiftX() - 1);
				}
			}

			if (Math.abs(difY - omrAlignment.getShiftY()) <= errorMarginShift) {
				omrAlignment.setCountShiftY(omrAlignment.getCountShiftY() + 1);
				omrAlignment.setSumShiftY(omrAlignment.getSumShiftY() + difY);
				omrAlignment.setCountSumShiftY(omrAlignment.getCountSumShiftY() + 1);
			} else {
				if (omrAlignment.getCountShiftY() <= 1) {
					omrAlignment.setShiftY(difY);
					omrAlignment.setCountShiftY(1);
					omrAlignment.setSumShiftY(difY);
					omrAlignment.setCountSumShiftY(1);
				} else {
					omrAlignment.setCountShiftY(omrAlignment.getCountShiftY() - 1);
				}

			}

			errorMarginShift /= 2;
			// Calculate shift for each bucket
			int cellIndexX = masterCenter.getX() * omrAlignment.getShiftXs().length / templateGrid.getWidth();
			int cellIndexY = masterCenter.getY() * omrAlignment.getShiftYs().length / templateGrid.getHeight();

			if (Math.abs(difX - omrAlignment.getShiftXs()[cellIndexX]) <= errorMarginShift) {
				omrAlignment.getCountShiftXs()[cellIndexX]++;
				omrAlignment.getSumShiftXs()[cellIndexX] += difX;
				omrAlignment.getCountSumShiftXs()[cellIndexX]++;
			} else {
				if (omrAlignment.getCountShiftXs()[cellIndexX] <= 1) {
					omrAlignment.getShiftXs()[cellIndexX] = difX;
					omrAlignment.getCountShiftXs()[cellIndexX] = 1;
					omrAlignment.getSumShiftXs()[cellIndexX] = difX;
					omrAlignment.getCountSumShiftXs()[cellIndexX] = 1;
				} else {
					omrAlignment.getCountShiftXs()[cellIndexX]--;
				}
			}
			if (Math.abs(difY - omrAlignment.getShiftYs()[cellIndexY]) <= errorMarginShift) {
				omrAlignment.getCountShiftYs()[cellIndexY]++;
				omrAlignment.getSumShiftYs()[cellIndexY] += difY;
				omrAlignment.getCountSumShiftYs()[cellIndexY]++;
			} else {
				if (omrAlignment.getCountShiftYs()[cellIndexY] <= 1) {
					omrAlignment.getShiftYs()[cellIndexY] = difY;
					omrAlignment.getCountShiftYs()[cellIndexY] = 1;
					omrAlignment.getSumShiftYs()[cellIndexY] = difY;
					omrAlignment.getCountSumShiftYs()[cellIndexY] = 1;
				} else {
					omrAlignment.getCountShiftYs()[cellIndexY]--;
				}
			}
		}
	}

	/**
	 * Master and filled centers are paired by index, so the master list must have at least as many
	 * entries as the filled list. The filled list must be non-empty, because the X average divides
	 * by its size.
	 */
	public static void fillOcrTimingShifts(List<LeadPoint> vMasterCenters, List<LeadPoint> vFilledCenters,
			OmrGrid templateGrid, OmrGrid formGrid, OmrPageAlignment omrAlignment) {
		if ((vFilledCenters == null) || (vMasterCenters == null)) {
			return;
		}
		int difY = 0;
		int yShift = 0;

		for (int i = 0; i < vFilledCenters.size(); i++) {
			difY = vFilledCenters.get(i).getY() - (int) (vMasterCenters.get(i).getY() * omrAlignment.getScaleY());
			if (i == 0) {
				yShift = difY;
			}
			int errorMarginShift = formGrid.getHeight() / 70;
			if (Math.abs(difY - omrAlignment.getShiftY()) <= errorMarginShift) {
				omrAlignment.setCountShiftY(omrAlignment.getCountShiftY() + 1);
				omrAlignment.setSumShiftY(omrAlignment.getSumShiftY() + difY);
				omrAlignment.setCountSumShiftY(omrAlignment.getCountSumShiftY() + 1);
			} else {
				if (omrAlignment.getCountShiftY() <= 1) {
					omrAlignment.setShiftY(difY);
					omrAlignment.setCountShiftY(1);
					omrAlignment.setSumShiftY(difY);
					omrAlignment.setCountSumShiftY(1);
				} else {
					omrAlignment.setCountShiftY(omrAlignment.getCountShiftY() - 1);
				}
			}

			errorMarginShift /= 2;
			int cellIndexY = vMasterCenters.get(i).getY() * omrAlignment.getShiftYs().length / templateGrid.getHeight();
			if (Math.abs(difY - omrAlignment.getShiftYs()[cellIndexY]) <= errorMarginShift) {
				omrAlignment.getCountShiftYs()[cellIndexY]++;
				omrAlignment.getSumShiftYs()[cellIndexY] += difY;
				omrAlignment.getCountSumShiftYs()[cellIndexY]++;
			} else {
				if (omrAlignment.getCountShiftYs()[cellIndexY] <= 1) {
					omrAlignment.getShiftYs()[cellIndexY] = difY;
					omrAlignment.getCountShiftYs()[cellIndexY] = 1;
					omrAlignment.getSumShiftYs()[cellIndexY] = difY;
					omrAlignment.getCountSumShiftYs()[cellIndexY] = 1;
				} else {
					omrAlignment.getCountShiftYs()[cellIndexY]--;
				}

			}
		}

		// The global Y shift is set to the first timing mark's difference, not to the voted
		// estimate. The sum and count set above remain, and the caller later averages them over
		// this value.
		omrAlignment.setShiftY(yShift);

		// filter out Y cell shifts far above the average

		int avgShift = 0;
		int countShifts = 0;
		for (int i = 0; i < omrAlignment.getShiftYs().length; i++) {
			if (Math.abs(omrAlignment.getShiftYs()[i]) > 0) {
				countShifts++;
				avgShift += Math.abs(omrAlignment.getShiftYs()[i]);
			}
		}

		if (countShifts > 0) {
			avgShift /= countShifts;
		} else {
			avgShift = 0;
		}
		for (int i = 0; i < omrAlignment.getShiftYs().length; i++) {
			if (Math.abs(omrAlignment.getShiftYs()[i]) > avgShift * 3) {
				omrAlignment.getShiftYs()[i] = 0;
				omrAlignment.getCountShiftYs()[i] = 0;
				omrAlignment.getSumShiftYs()[i] = 0;
				omrAlignment.getCountSumShiftYs()[i] = 0;
			}
		}

		// Now calculate the average shift for X as it is much better than the projection calculation because most of timing
		// points in one line with the same, but with the Y.

		int avgX = 0;
		// Scales X by the Y scale. The callers of this method set both scales equal before calling
		// it.
		for (int i = 0; i < vFilledCenters.size(); i++) {
			int difX = vFilledCenters.get(i).getX()
					- (int) (vMasterCenters.get(i).getX() * omrAlignment.getScaleY());

			avgX += difX;
		}

		avgX /= vFilledCenters.size();

		omrAlignment.setShiftX(avgX);
		// Every X cell is given the same average with a count of 1. Later pair votes in that cell
		// can therefore replace it after a single disagreement.
		for (int i = 0; i < omrAlignment.getShiftXs().length; i++) {
			omrAlignment.getCountShiftXs()[i] = 1;
			omrAlignment.getCountSumShiftXs()[i] = 1;
			omrAlignment.getSumShiftXs()[i] = avgX;
			omrAlignment.getShiftXs()[i] = avgX;
		}

	}

	/**
	 * Pairs each master blob, scaled and shifted into the form's coordinates, with the not yet paired form blob it
	 * overlaps the most.
	 * 
	 * @param pairsList
	 *          the <code>RectPair</code>s of matching blobs
	 * @param formRects
	 *          the form's set of blobs
	 * @param masterRects
	 *          the master's set of blobs
	 * @param pageAlignment
	 *          reference to the <code>OmrPageAligment</code> object associated with the forms and grids
	 * @param templateGrid
	 *          the template's <code>OmrGrid</code>
	 */
	private static void findPairs(List<RectPair> pairsList, List<LeadRect> formRects, List<LeadRect> masterRects,
			OmrPageAlignment pageAlignment, OmrGrid templateGrid) {

		// This is a greedy match, so each form blob can pair only once. The result depends on
		// master order: an earlier master blob takes the best-overlapping form blob first. Master
		// blobs are placed with the global scale and shift, not the per-cell shifts.
		boolean[] visited = new boolean[formRects.size()];

		for (int i = 0; i < masterRects.size(); i++) {

			int maxIntersectArea = -1;
			int maxIdx = -1;

			int cellIndexX = masterRects.get(i).getX() * pageAlignment.getShiftXs().length / templateGrid.getWidth();
			int cellIndexY = masterRects.get(i).getY() * pageAlignment.getShiftYs().length / templateGrid.getHeight();

			int shiftX = pageAlignment.getShiftX();
			int shiftY = pageAlignment.getShiftY();

			LeadRect masterRect = new LeadRect((int) (masterRects.get(i).getLeft() * pageAlignment.getScaleX() + shiftX),
					(int) (masterRects.get(i).getTop() * pageAlignment.getScaleY() + shiftY),
					(int) (masterRects.get(i).getWidth() * pageAlignment.getScaleX()),
					(int) (masterRects.get(i).getHeight() * pageAlignment.getScaleY()));

			for (int j = 0; j < formRects.size(); j++) {

				if (!visited[j]) {
					LeadRect intersect = LeadRect.intersect(formRects.get(j), masterRect);
					if (!intersect.isEmpty()) {
						int area = intersect.getWidth() * intersect.getHeight();

						if (area > maxIntersectArea) {
							maxIntersectArea = area;
							maxIdx = j;
						}
					}
				}
			}

			if (maxIdx != -1) {
				visited[maxIdx] = true;
				RectPair pair = new RectPair(formRects.get(maxIdx), masterRects.get(i));
				pairsList.add(pair);
			}
		}
	}

	/**
	 * Finds the most suited scaling factor that is close to the already found factor (so it shouldn't be completely
	 * disregarded) in the range of +-0.1, stepping by 0.0001 within that range.
	 * 
	 * @param pairsList
	 *          the <code>RectPair</code>s of matching blobs
	 * @param pageAlignment
	 *          reference to the <code>OmrPageAligment</code> object associated with the forms and grids
	 * @param templateGrid
	 *          the template's <code>OmrGrid</code>
	 * @see RectPair#getDistance(OmrPageAlignment, OmrGrid)
	 */
	private static void refineScale(List<RectPair> pairsList, OmrPageAlignment pageAlignment, OmrGrid templateGrid) {

		if (pairsList == null || pairsList.size() == 0) {
			return;
		}

		double dMinScale = Double.MAX_VALUE;
		double dMin = Double.MAX_VALUE;
		// the initial scale found
		double initScale = pageAlignment.getScaleX();
		// accepted margin of difference:
		double dMargin = 0.1;
		// first scale to check: check up to margine difference down from initial scale
		double start = Math.max(initScale - dMargin, 0);
		// last scale to check: check up to margine difference up from initial scale
		double end = initScale + dMargin;
		// off we go - perform inspection on all values in range specified
		for (double i = start; i < end; i = i + 0.0001) {
			// update scale in OmrPageAlignment object
			pageAlignment.setScaleX(i);
			// clear total distance from the accumulation
			double dTotalDiff = 0;
			// for each pair now, find how different the 2 rectangles are when their relation is updated with the current
			// scale
			for (int j = 0; j < pairsList.size(); j++) {
				dTotalDiff += pairsList.get(j).getDistance(pageAlignment, templateGrid);
			}

			// set best scale if needed
			if (dTotalDiff < dMin) {
				dMin = dTotalDiff;
				dMinScale = i;
			}
		}
		// update in the pageAlignment with the best scale this time
		pageAlignment.setScaleX(dMinScale);

		// resetting to search for the best scale in the Y direction now
		dMinScale = Double.MAX_VALUE;
		dMin = Double.MAX_VALUE;

		initScale = pageAlignment.getScaleY();

		start = Math.max(initScale - dMargin, 0);
		end = initScale + dMargin;

		// do the same computation as above, but with the Y-coordinate now
		for (double i = start; i < end; i = i + 0.0001) {
			pageAlignment.setScaleY(i);
			double dTotalDiff = 0;
			for (int j = 0; j < pairsList.size(); j++) {
				dTotalDiff += pairsList.get(j).getDistance(pageAlignment, templateGrid);
			}

			if (dTotalDiff < dMin) {
				dMin = dTotalDiff;
				dMinScale = i;
			}
		}
		pageAlignment.setScaleY(dMinScale);
	}

	/**
	 * Finds a scaling up factor from the template's coordinates to that of the form's
	 * 
	 * @param templateGrid
	 *          the template's <code>OmrGrid</code>
	 * @param formGrid
	 *          the form's <code>OmrGrid</code>
	 * @param pageAlignment
	 *          reference to the <code>OmrPageAligment</code> object associated with the forms and grids, which will store
	 *          the results if this method succeeds
	 * @param pairsList
	 *          the <code>RectPair</code>s of matching blobs
	 * @see RectPair#getDistance(OmrPageAlignment, OmrGrid)
	 */
	public static void findScaleOmrRects(OmrGrid templateGrid, OmrGrid formGrid, OmrPageAlignment pageAlignment,
			List<RectPair> pairsList) {

		List<LeadRect> masterOmrRects = templateGrid.toLeadRect();
		List<LeadRect> formOmrRects = formGrid.toLeadRect();

		OmrAlignmentHelper.findPairs(pairsList, formOmrRects, masterOmrRects, pageAlignment, templateGrid);

		OmrAlignmentHelper.refineScale(pairsList, pageAlignment, templateGrid);
	}

	/**
	 * Calculates the shift between the page's of the template and the form.
	 * 
	 * @param formObject
	 *          An <code>OmrObject</code> representation for the entire form.
	 * @param templateObject
	 *          An <code>OmrObject</code> representation for the entire template.
	 * @param isMismatch
	 *          A boolean value to indicate that the form and template are mismatched
	 * @return The calculated shift between the page's of the template and the form.
	 */
	private static OmrPageAlignment getOmrPatternAlignment(OmrObject formObject, OmrObject templateObject,
			boolean isMismatch) {

		// The form and template timing patterns must match. Otherwise no alignment is built.
		if (!templateObject.getTimingPattern().isMatch(formObject.getTimingPattern())) {
			isMismatch = true;
			return null;
		}

		// Number of cells
		int numberOfCells = 30;
		if (templateObject.getHeight() / 30 > 100) {
			numberOfCells = templateObject.getHeight() / 100;
		}
		OmrPageAlignment alignment = new OmrPageAlignment(numberOfCells);
		alignment.setMasterWidth(templateObject.getWidth());
		alignment.setMasterHeight(templateObject.getHeight());
		alignment.setFormWidth(formObject.getWidth());
		alignment.setFormHeight(formObject.getHeight());
		// If left pattern is found
		if (formObject.getTimingPattern().getLeftPattern() != null) {
			List<LeadPoint> vFilledCenters = OmrTimingPattern.getRectsCenters(formObject.getTimingPattern()
					.getLeftPattern(), true);
			List<LeadPoint> vMasterCenters = OmrTimingPattern.getRectsCenters(templateObject.getTimingPattern()
					.getLeftPattern(), true);

			alignment.setScaleY(OmrAlignmentHelper.findScaleTiming(vMasterCenters, vFilledCenters, true));
			alignment.setScaleX(alignment.getScaleY());

			OmrAlignmentHelper.fillOcrTimingShifts(vMasterCenters, vFilledCenters,
					templateObject.getObjectOmrGrid(), formObject.getObjectOmrGrid(), alignment);

		} else if (formObject.getTimingPattern().getRightPattern() != null) {
			List<LeadPoint> vFilledCenters = OmrTimingPattern.getRectsCenters(formObject.getTimingPattern()
					.getRightPattern(), false);
			List<LeadPoint> vMasterCenters = OmrTimingPattern.getRectsCenters(templateObject.getTimingPattern()
					.getRightPattern(), false);

			alignment.setScaleY(OmrAlignmentHelper.findScaleTiming(vMasterCenters, vFilledCenters, true));
			alignment.setScaleX(alignment.getScaleY());
			OmrAlignmentHelper.fillOcrTimingShifts(vMasterCenters, vFilledCenters,
					templateObject.getObjectOmrGrid(), formObject.getObjectOmrGrid(), alignment);

		}

		// fine tuning the shift using matching rectangles
		if (templateObject.getObjectOmrGrid() != null && formObject.getObjectOmrGrid() != null) {
			// Refinement by matched marks runs only when the unique-mark counts differ by less
			// than 30% of the template's count. That count must not be zero.
			if ((double) (Math.abs(templateObject.getObjectOmrGrid().getUniqueMarks().size()
					- formObject.getObjectOmrGrid().getUniqueMarks().size()))
					/ templateObject.getObjectOmrGrid().getUniqueMarks().size() < 0.3) {
				// pos on finding pairs of matching rectangles between the 2 OmrGrids
				List<RectPair> pairsList = new ArrayList<RectPair>();
				OmrAlignmentHelper.findScaleOmrRects(templateObject.getObjectOmrGrid(),
						formObject.getObjectOmrGrid(), alignment, pairsList);
				OmrAlignmentHelper.omrFillShiftArrays(templateObject.getObjectOmrGrid(),
						formObject.getObjectOmrGrid(), pairsList, alignment);
			}
		}

		// Finally set the X and Y shift with the average of the found shifts.
		if (alignment.getCountSumShiftX() != 0) {
			alignment.setShiftX(alignment.getSumShiftX() / alignment.getCountSumShiftX());
		}
		if (alignment.getCountSumShiftY() != 0) {
			alignment.setShiftY(alignment.getSumShiftY() / alignment.getCountSumShiftY());
		}

		// Lower the minimum count until enough cells qualify, then average the shift of each qualifying cell.

		int minimumCount = 6;
		int avgX;
		int avgY;
		do {
			avgX = 0;
			avgY = 0;
			minimumCount--;
			for (int index = 0; index < alignment.getShiftXs().length; index++) {
				if (alignment.getCountSumShiftXs()[index] >= minimumCount) {
					avgX++;
				}

				if (alignment.getCountSumShiftYs()[index] >= minimumCount) {
					avgY++;
				}
			}
		} while (Math.min(avgX, avgY) < alignment.getShiftXs().length / 3 && minimumCount > 1);

		for (int index = 0; index < alignment.getShiftXs().length; index++) {
			if (alignment.getCountSumShiftXs()[index] >= minimumCount) {
				alignment.getShiftXs()[index] = alignment.getSumShiftXs()[index] / alignment.getCountSumShiftXs()[index];
			}
			if (alignment.getCountSumShiftYs()[index] >= minimumCount) {
				alignment.getShiftYs()[index] = alignment.getSumShiftYs()[index] / alignment.getCountSumShiftYs()[index];
			}
		}
		isMismatch = false;
		return alignment;

	}

	/**
	 * Calculates the shift between the page's of the template and the form.
	 * 
	 * @param formObject
	 *          An <code>OmrObject</code> representation for the entire form.
	 * @param templateObject
	 *          An <code>OmrObject</code> representation for the entire template.
	 * @param isMismatch
	 *          a boolean value which is true if the form and template are mismatched
	 * @return The calculated shift between the page's of the template and the form.
	 */
	private static OmrPageAlignment getOmrGridAlignment(OmrObject formObject, OmrObject templateObject,
			boolean isMismatch) {

		// this tells us that 2 pages have been mis-interpreted as an OMR object
		// and thus cannot be compared.

		if ((double) (Math.abs(templateObject.getObjectOmrGrid().getUniqueMarks().size()
				- formObject.getObjectOmrGrid().getUniqueMarks().size()))
				/ templateObject.getObjectOmrGrid().getUniqueMarks().size() > 0.4) {
			isMismatch = true;
			return null;
		}

		isMismatch = false;

		// Number of cells
		int numberOfCells = 30;
		if (templateObject.getHeight() / 30 > 100) {
			numberOfCells = templateObject.getHeight() / 100;
		}

		// create and initialize the aligment object
		OmrPageAlignment alignment = new OmrPageAlignment(numberOfCells);
		alignment.setMasterWidth(templateObject.getWidth());
		alignment.setMasterHeight(templateObject.getHeight());
		alignment.setFormWidth(formObject.getWidth());
		alignment.setFormHeight(formObject.getHeight());

		// The order matters. The initial scale feeds the projection shift search, and both place
		// the master blobs used for pairing and refining.
		OmrAlignmentHelper.findInitScaleOmrRects(templateObject.getObjectOmrGrid(),
				formObject.getObjectOmrGrid(), alignment);

		OmrAlignmentHelper.findShiftOmrRectsFirstPass(templateObject.getObjectOmrGrid(),
				formObject.getObjectOmrGrid(), alignment);

		// fine tuning the shift using matching rectangles
		// pos on finding pairs of matching rectangles between the 2 OmrGrids
		List<RectPair> pairsList = new ArrayList<RectPair>();
		OmrAlignmentHelper.findScaleOmrRects(templateObject.getObjectOmrGrid(),
				formObject.getObjectOmrGrid(), alignment, pairsList);
		OmrAlignmentHelper.omrFillShiftArrays(templateObject.getObjectOmrGrid(),
				formObject.getObjectOmrGrid(), pairsList, alignment);
		// Finally set the X and Y shift with the average of the found shifts.
		if (alignment.getCountSumShiftX() != 0) {
			alignment.setShiftX(alignment.getSumShiftX() / alignment.getCountSumShiftX());
		}

		if (alignment.getCountSumShiftY() != 0) {
			alignment.setShiftY(alignment.getSumShiftY() / alignment.getCountSumShiftY());
		}

		// Lower the minimum count until enough cells qualify, then average the shift of each qualifying cell.

		int minimumCount = 6;
		int avgX;
		int avgY;
		do {
			avgX = 0;
			avgY = 0;
			minimumCount--;
			for (int index = 0; index < alignment.getShiftXs().length; index++) {
				if (alignment.getCountSumShiftXs()[index] >= minimumCount) {
					avgX++;
				}

				if (alignment.getCountSumShiftYs()[index] >= minimumCount) {
					avgY++;
				}
			}
		} while (Math.min(avgX, avgY) < alignment.getShiftXs().length / 3 && minimumCount > 1);

		for (int index = 0; index < alignment.getShiftXs().length; index++) {
			if (alignment.getCountSumShiftXs()[index] >= minimumCount) {
				alignment.getShiftXs()[index] = alignment.getSumShiftXs()[index] / alignment.getCountSumShiftXs()[index];
			}
			if (alignment.getCountSumShiftYs()[index] >= minimumCount) {
				alignment.getShiftYs()[index] = alignment.getSumShiftYs()[index] / alignment.getCountSumShiftYs()[index];
			}
		}

		return alignment;
	}

	/**
	 * Calculates the shift between the page's of the template and the form.
	 * 
	 * @param formObject
	 *          An <code>OmrObject</code> representation for the entire form.
	 * @param templateObject
	 *          An <code>OmrObject</code> representation for the entire template.
	 * @param isMismatch
	 *          A boolean value to indicate that the form and template are mismatched
	 * @return The calculated shift between the page's of the template and the form.
	 */
	public static OmrPageAlignment getOmrPageAlignment(OmrObject formObject, OmrObject templateObject,
			boolean isMismatch) {

		// makes sure we have an OMR grid in both forms
		// Checks if the form and the template are mismatched
		if (templateObject.getObjectOmrGrid() == null || formObject.getObjectOmrGrid() == null) {
			isMismatch = true;
			return null;
		}

		// this tells us that 2 pages have been mis-interpreted as an OMR object
		// and thus cannot be compared.
		if ((double) (Math.abs(templateObject.getObjectOmrGrid().getUniqueMarks().size()
				- formObject.getObjectOmrGrid().getUniqueMarks().size()))
				/ templateObject.getObjectOmrGrid().getUniqueMarks().size() > 0.5) {
			isMismatch = true;
			return null;
		}

		OmrPageAlignment omrAlignment = OmrAlignmentHelper.getOmrGridAlignment(formObject, templateObject, isMismatch);

		if (isMismatch || omrAlignment == null) {
			isMismatch = true;
			return null;
		}

		// The alignment keeps the form's mark rectangles for later use.
		omrAlignment.setOmrFilledRects(formObject.getObjectOmrGrid().toLeadRect());

		return omrAlignment;
	}
}

/*
 * Pairs a rectangle found on a filled page with its rectangle on the master template and measures
 * how far apart their centers are, once the master rectangle is mapped into filled-page
 * coordinates by the page alignment's scale and per-region shifts.
 */
package belvira.forms.processing.omr;

import belvira.LeadPoint;
import belvira.LeadRect;
import belvira.forms.common.OmrGrid;

class RectPair
{
	LeadRect _filledRect;

	public LeadRect getFilledRect()
	{
		return _filledRect;
	}

	public void setFilledRect(LeadRect value)
	{
		_filledRect = value;
	}

	LeadRect _masterRect;

	public LeadRect getMasterRect()
	{
		return _masterRect;
	}

	public void setMasterRect(LeadRect value)
	{
		_masterRect = value;
	}

	public RectPair(LeadRect filledRect, LeadRect masterRect)
	{
		_filledRect = filledRect;
		_masterRect = masterRect;
	}

	private static double pointsDistance(LeadPoint pt1, LeadPoint pt2)
	{
		return Math.sqrt((pt1.getX() - pt2.getX()) * (pt1.getX() - pt2.getX()) + (pt1.getY() - pt2.getY()) * (pt1.getY() - pt2.getY()));
	}

	public static LeadPoint rectCenter(LeadRect rect)
	{
		// Halves use integer division, so a width of 5 puts the center 2 pixels from the left.
		return new LeadPoint(rect.getX() + rect.getWidth() / 2, rect.getY() + rect.getHeight() / 2);
	}

	public double getDistance(OmrPageAlignment pageAlignment, OmrGrid templateGrid)
	{
		return pointsDistance(rectCenter(_filledRect), rectCenter(alignRectangle(_masterRect, pageAlignment, templateGrid)));
	}

	public static LeadRect alignRectangle(LeadRect rect, OmrPageAlignment pageAlignment, OmrGrid templateGrid)
	{
		// The rectangle's position as a share of the template grid size picks which shift applies;
		// e.g. x 600 on a 1000-wide grid with 4 shifts gives index 2.
		int cellIndexX = rect.getX() * pageAlignment.getShiftXs().length / templateGrid.getWidth();
		int cellIndexY = rect.getY() * pageAlignment.getShiftYs().length / templateGrid.getHeight();

		LeadRect alignedRect = new LeadRect((int)((rect.getLeft() * pageAlignment.getScaleX() + pageAlignment.getShiftXs()[cellIndexX])), (int)((rect.getTop() * pageAlignment.getScaleY() + pageAlignment.getShiftYs()[cellIndexY])),(int)((rect.getWidth() * pageAlignment.getScaleX())),(int)((rect.getHeight() * pageAlignment.getScaleY())));

		return alignedRect;
	}
}

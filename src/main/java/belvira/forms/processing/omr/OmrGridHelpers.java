/*
 * Turns detected OMR bubble rectangles into grids and fills gaps in them. getOmrGridInArea keeps
 * the page grid's unique marks that lie inside an area, drops a small stray vertical band through
 * filterOddMarks, and rebuilds a grid at the page grid's size. esitmateGridMarks proposes bounds
 * for bubbles the grid lacks and records each proposed rectangle in the caller's dummyRects list.
 * It extends a single row or column step by step, or, for a full grid, crosses mean row tops with
 * mean column lefts and uses isDummyBubble to tell which crossings have no detected mark.
 */
package belvira.forms.processing.omr;

import java.util.ArrayList;
import java.util.List;

import belvira.LeadRect;
import belvira.forms.common.Direction;
import belvira.forms.common.OmrColumn;
import belvira.forms.common.OmrGrid;
import belvira.forms.common.OmrMark;
import belvira.forms.common.OmrRow;

public class OmrGridHelpers {

	/**
	 * Groups marks into vertical bands by horizontal overlap with each band's first mark. When
	 * exactly two bands exist and the larger has more than five times the smaller's count, the
	 * smaller band's marks are removed from the passed list itself; e.g. bands of 15 and 2 give 13
	 * > 8, so the 2 go. Lists under five marks come back unchanged.
	 */
	private static List<LeadRect> filterOddMarks(List<LeadRect> marks) {
		if (marks.size() < 5) {
			return marks;
		}
		List<LeadRect> temp = new ArrayList<>();
		List<List<LeadRect>> vertOverlap = new ArrayList<>();
		temp.add(marks.get(0));
		vertOverlap.add(temp);
		for (int i = 1; i < marks.size(); i++) {
			boolean isVFound = false;
			for (List<LeadRect> projection : vertOverlap) {
				int tVertOverlap = Math.min(marks.get(i).getRight(), projection.get(0).getRight())
						- Math.max(marks.get(i).getLeft(), projection.get(0).getLeft());
				if (tVertOverlap > 0) {
					projection.add(marks.get(i));
					isVFound = true;
					break;
				}
			}
			if (!isVFound) {
				temp = new ArrayList<>();
				temp.add(marks.get(i));
				vertOverlap.add(temp);
			}
		}
		if (vertOverlap.size() == 2 && Math.abs(vertOverlap.get(0).size() - vertOverlap.get(1).size()) > 4
				* Math.min(vertOverlap.get(0).size(), vertOverlap.get(1).size())) {
			if (vertOverlap.get(0).size() < vertOverlap.get(1).size()) {
				for (LeadRect rc : vertOverlap.get(0)) {
					marks.remove(rc);
				}
			} else {
				for (LeadRect rc : vertOverlap.get(1)) {
					marks.remove(rc);
				}
			}
		}
		return marks;
	}

	/**
	 * Marks must lie wholly inside bounds, and filterOddMarks gets a new list, so the page grid's
	 * own mark list is not edited.
	 */
	public static OmrGrid getOmrGridInArea(LeadRect bounds, Page page) {
		OmrObject obj = page.getOmrDataObject();
		OmrGrid objectGrid = obj.getObjectOmrGrid();
		List<LeadRect> marks = new ArrayList<>();
		for (LeadRect omrMark : objectGrid.getUniqueMarks()) {
			if (bounds.contains(omrMark)) {
				marks.add(omrMark);
			}
		}
		marks = filterOddMarks(marks);
		return OmrGrid.fromLeadRect(marks, objectGrid.getWidth(), objectGrid.getHeight(), true, true);
	}

	public static boolean isDummyBubble(LeadRect rect, OmrGrid omrGrid) {
		for (LeadRect gridRect : omrGrid.getUniqueMarks()) {
			LeadRect intersection = LeadRect.intersect(gridRect, rect);
			// A grid mark counts as present when the overlap exceeds 60% of that mark's width and
			// of its height; a grid with no marks makes every rectangle a dummy.
			if (intersection.getWidth() > gridRect.getWidth() * 0.6 && intersection.getHeight() > gridRect.getHeight() * 0.6) {
				return false;
			}
		}
		return true;
	}

	public static List<LeadRect> esitmateGridMarks(OmrGrid omrGrid, List<LeadRect> dummyRects) {
		int avgWidth = -1;
		int avgHeight = -1;
		int avgDistanceX = (int) omrGrid.getAverageXDist();
		int avgDistanceY = (int) omrGrid.getAverageYDist();
		// Here maxRows holds the column count and maxColumns the row count; with at most one of
		// each there is nothing to extend, so null is returned.
		int maxRows = omrGrid.getOmrColumns().size();
		int maxColumns = omrGrid.getOmrRows().size();
		if (maxRows <= 1 && maxColumns <= 1) {
			return null;
		}
		for (LeadRect rect : omrGrid.getUniqueMarks()) {
			avgWidth += rect.getWidth();
			avgHeight += rect.getHeight();
		}
		avgWidth /= omrGrid.getUniqueMarks().size();
		avgHeight /= omrGrid.getUniqueMarks().size();
		avgWidth++;
		avgHeight++;
		if (maxRows == 1 || maxColumns == 1) {

			// The average distances become gaps between bubbles: a pitch of 40 and width of 20
			// give a gap of 20, so a new bubble starts 20 past a mark's edge, and one is proposed
			// where a distance exceeds (20 + 20) * 0.9 = 36.
			avgDistanceX -= avgWidth;
			avgDistanceY -= avgHeight;

			List<OmrMark> marks = new ArrayList<>();

			// A single column is extended downward and a single row to the right.
			Direction direction = maxRows == 1 ? Direction.DOWN : Direction.RIGHT;

			if (maxRows == 1)
				for (OmrColumn column : omrGrid.getOmrColumns())
					for (OmrMark mark : column.getColumn())
						marks.add(mark);
			else
				for (OmrRow row : omrGrid.getOmrRows())
					for (OmrMark mark : row.getRow())
						marks.add(mark);

			boolean stable = false;

			while (!stable) {
				boolean markAdded = false;
				for (int i = 0; i < marks.size(); i++) {
					OmrMark mark = marks.get(i);
					if (direction == Direction.RIGHT && mark.getDistances()[direction.getValue()] > (avgWidth + avgDistanceX) * 0.9 && mark.getRight() != null) {
						// Add an OMR bubble to the right direction
						LeadRect newBounds = new LeadRect(mark.getBounds().getRight() + avgDistanceX, mark.getBounds().getTop(), avgWidth, avgHeight);
						OmrMark newMark = new OmrMark(newBounds);
						OmrMark.getNextMark(marks, newMark, direction, avgWidth * 3);

						// Bounds already in dummyRects are not added again, so a pass that adds
						// nothing ends the loop; after any addition every mark goes through
						// getNextMark again before distances are rechecked.
						if (!dummyRects.contains(newBounds)) {
							marks.add(newMark);
							dummyRects.add(newBounds);
							markAdded = true;
						}
					} else if (direction == Direction.DOWN && mark.getDistances()[direction.getValue()] > (avgHeight + avgDistanceY) * 0.9 && mark.getBottom() != null) {
						// Add an OMR bubble to the down direction
						LeadRect newBounds = new LeadRect(mark.getBounds().getLeft(), mark.getBounds().getBottom() + avgDistanceY, avgWidth, avgHeight);
						OmrMark newMark = new OmrMark(newBounds);
						OmrMark.getNextMark(marks, newMark, direction, avgHeight * 3);

						if (!dummyRects.contains(newBounds)) {
							marks.add(newMark);
							dummyRects.add(newBounds);
							markAdded = true;
						}
					}
				}

				if (markAdded) {
					for (int i = 0; i < marks.size(); i++) {
						OmrMark mark = marks.get(i);
						OmrMark.getNextMark(marks, mark, direction, (direction == Direction.DOWN ? avgHeight : avgWidth) * 3);
					}
				} else {
					stable = true;
				}
			}

			List<LeadRect> retList = new ArrayList<>();
			for (OmrMark tmp : marks) {
				retList.add(tmp.getBounds());
			}
			return retList;
		} else {
			// A grid already holding rows times columns marks is returned as a copy, with nothing
			// added to dummyRects.
			if (omrGrid.getUniqueMarks().size() == maxColumns * maxRows) {
				return new ArrayList<>(omrGrid.getUniqueMarks());
			}
			// rows gets each row's mean top and columns each column's mean left; every crossing
			// becomes an average-sized rectangle, e.g. 3 rows by 4 columns give 12, and those
			// matching no detected mark also go into dummyRects.
			int[] rows = new int[maxColumns];
			int[] columns = new int[maxRows];
			int count = 0;
			for (OmrRow row : omrGrid.getOmrRows()) {
				int avgTop = 0;
				for (int i = 0; i < row.getRow().size(); i++) {
					avgTop += row.getRow().get(i).getBounds().getTop();
				}
				rows[count] = avgTop / row.getRow().size();
				count++;
			}

			count = 0;
			for (OmrColumn column : omrGrid.getOmrColumns()) {
				int avgLeft = 0;
				for (int i = 0; i < column.getColumn().size(); i++) {
					avgLeft += column.getColumn().get(i).getBounds().getLeft();
				}
				columns[count] = avgLeft / column.getColumn().size();
				count++;
			}

			List<LeadRect> allRects = new ArrayList<>();
			for (int i = 0; i < columns.length; i++) {
				for (int j = 0; j < rows.length; j++) {
					LeadRect newRect = new LeadRect(columns[i], rows[j], avgWidth, avgHeight);
					boolean isDummy = isDummyBubble(newRect, omrGrid);
					if (isDummy) {
						dummyRects.add(newRect);
						allRects.add(newRect);
					} else {
						allRects.add(newRect);
					}

				}
			}
			return allRects;
		}
	}
}

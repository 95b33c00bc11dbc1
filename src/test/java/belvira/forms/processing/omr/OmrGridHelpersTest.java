/*
 * Tests OmrGridHelpers on grids built from synthetic mark rectangles, with no images involved. One
 * test checks that estimating a regular grid fills in a missing mark and reports it as a dummy.
 * The other checks cutting out the sub-grid of marks inside an area of a page's OMR grid.
 */
package belvira.forms.processing.omr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import belvira.LeadRect;
import belvira.forms.common.OmrGrid;

public class OmrGridHelpersTest {

	/** Marks of 30 x 20 at a pitch of 60 x 40, from (left, top). */
	private static List<LeadRect> block(int left, int top, int rows, int columns) {
		List<LeadRect> marks = new ArrayList<LeadRect>();
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < columns; c++)
				marks.add(new LeadRect(left + c * 60, top + r * 40, 30, 20));
		return marks;
	}

	private static OmrGrid grid(List<LeadRect> marks) {
		return OmrGrid.fromLeadRect(marks, 1000, 1000, true, true);
	}

	@Test
	public void estimatesTheMissingMarksOfAGrid() {
		List<LeadRect> marks = block(100, 100, 4, 5);
		// Index 7 in a five-column block is row 1, column 2, the mark at (220, 140, 30, 20).
		LeadRect hole = marks.remove(7);
		List<LeadRect> dummies = new ArrayList<LeadRect>();
		List<LeadRect> estimated = OmrGridHelpers.esitmateGridMarks(grid(marks), dummies);
		// The estimate returns all 20 marks, the missing one included, and the dummies list holds
		// only that estimated mark.
		assertEquals(new HashSet<LeadRect>(block(100, 100, 4, 5)), new HashSet<LeadRect>(estimated));
		assertEquals(20, estimated.size());
		assertEquals(List.of(hole), dummies);

		dummies.clear();
		// A complete grid needs no estimate, so no dummies are added.
		estimated = OmrGridHelpers.esitmateGridMarks(grid(block(100, 100, 4, 5)), dummies);
		assertEquals(new HashSet<LeadRect>(block(100, 100, 4, 5)), new HashSet<LeadRect>(estimated));
		assertTrue(dummies.isEmpty());

		List<LeadRect> row = block(100, 500, 1, 6);
		hole = row.remove(2);
		// The dummies list is still empty from the last check, so afterwards it holds only this
		// row's missing mark at x = 220.
		estimated = OmrGridHelpers.esitmateGridMarks(grid(row), dummies);
		assertEquals(new HashSet<LeadRect>(block(100, 500, 1, 6)), new HashSet<LeadRect>(estimated));
		assertEquals(List.of(hole), dummies);
	}

	@Test
	public void takesTheGridOfAnArea() {
		List<LeadRect> marks = block(100, 100, 3, 4);
		// One block of 3 × 4 marks at (100, 100) and one of 5 × 2 marks at (600, 100).
		marks.addAll(block(600, 100, 5, 2));
		// The page has no image, only an OMR data object that holds the grid.
		Page page = new Page(null);
		page.setOmrDataObject(new OmrObject());
		page.getOmrDataObject().setObjectOmrGrid(grid(marks));

		// The area spans x 90 to 490 and takes the first block (x 100 to 310, y 100 to 200) but
		// not the block starting at x 600.
		OmrGrid area = OmrGridHelpers.getOmrGridInArea(new LeadRect(90, 90, 400, 300), page);
		assertEquals(new HashSet<LeadRect>(block(100, 100, 3, 4)), area.getUniqueMarks());
		assertEquals(3, area.getOmrRows().size());
		assertEquals(4, area.getOmrColumns().size());
		// The area's grid keeps the width of the grid it was cut from.
		assertEquals(1000, area.getWidth());
	}
}

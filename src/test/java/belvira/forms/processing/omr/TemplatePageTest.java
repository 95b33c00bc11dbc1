/*
 * Checks OMR bubble detection on template pages built from drawn forms: each drawing is added as a
 * page of a template form, and the page's detected mark rectangles are matched against the
 * expected bubble positions. The OMR feature is opened once before any test, because RasterSupport
 * reports every type locked until a test opens it. Adding a page returns null for a drawing
 * without a bubble block, and the form then keeps only the pages that were accepted.
 */
package belvira.forms.processing.omr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Font;
import java.util.HashSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import belvira.LeadRect;
import belvira.RasterSupport;
import belvira.RasterSupportType;

public class TemplatePageTest {

	@BeforeAll
	public static void openOmr() {
		RasterSupport.openForTest(RasterSupportType.OMR);
	}

	/**
	 * Each coordinate and size may differ by up to 3 pixels, so a detected mark need not match the
	 * drawn bubble exactly; for example {100,200,34,22} and {102,199,36,22} differ by 2, 1, 2 and
	 * 0 and count as near.
	 */
	private static boolean near(LeadRect a, LeadRect b) {
		return Math.abs(a.getX() - b.getX()) <= 3 && Math.abs(a.getY() - b.getY()) <= 3
				&& Math.abs(a.getWidth() - b.getWidth()) <= 3 && Math.abs(a.getHeight() - b.getHeight()) <= 3;
	}

	/**
	 * The test expects exactly 1 here, so a bubble detected twice by overlapping marks fails just
	 * as a bubble that was not found does.
	 */
	private static int countNear(HashSet<LeadRect> marks, LeadRect bubble) {
		int count = 0;
		for (LeadRect mark : marks)
			if (near(mark, bubble))
				count++;
		return count;
	}

	@Test
	public void aTemplatePageHoldsItsBubbles() {
		ITemplateForm template = new OmrEngine().createTemplateForm();
		// One entry per bubble row, listing the filled column indexes: row 2 and row 5 have none,
		// and row 4 has two.
		int[][] filled = { { 0 }, { 1 }, {}, { 3 }, { 0, 2 }, {} };
		// The letters and numbers in a bold serif font nearly as wide as a bubble are not bubbles.
		FormDrawing boldLetters = new FormDrawing(0, 0);
		boldLetters.g.setFont(new Font(Font.SERIF, Font.BOLD, 30));
		Page page = template.getPages().addPage(boldLetters.block(filled, null).toImage());
		HashSet<LeadRect> marks = page.getOmrMarks();
		// 24 is every bubble of the 6 by 4 block, filled or not, with none of the letters counted.
		assertEquals(24, marks.size());
		for (int r = 0; r < 6; r++)
			for (int c = 0; c < 4; c++)
				assertEquals(1, countNear(marks, FormDrawing.bubble(r, c)), "bubble " + r + "," + c);

		// A pen line through bubble 2,B hides it from detection; 6,D is not printed at all.
		FormDrawing drawing = new FormDrawing(0, 0).block(null, "5,3");
		drawing.line(FormDrawing.LEFT + 45, FormDrawing.TOP + 112, FormDrawing.LEFT + 135, FormDrawing.TOP + 112);
		marks = template.getPages().addPage(drawing.toImage()).getOmrMarks();
		// 23 means that only the unprinted bubble is missing; the bubble with the line through it
		// still counts, as the next assert shows.
		assertEquals(23, marks.size());
		assertEquals(1, countNear(marks, FormDrawing.bubble(2, 1)));
		assertEquals(0, countNear(marks, FormDrawing.bubble(5, 3)));
		// A fresh form with estimation turned off finds 22 on the same drawing, one fewer than 23,
		// because the bubble hidden by the line is not estimated back.
		ITemplateForm noEstimation = new OmrEngine().createTemplateForm();
		noEstimation.setAutoEstimateMissingOmr(false);
		assertEquals(22, noEstimation.getPages().addPage(drawing.toImage()).getOmrMarks().size());

		// A blank drawing gives null and adds no page, so this form still holds only the two pages
		// added above; the noEstimation page belongs to its own form.
		assertNull(template.getPages().addPage(new FormDrawing(0, 0).toImage()));
		assertEquals(2, template.getPages().size());

		// Lone bubbles away from the block are no marks of the page.
		FormDrawing loneBubbles = new FormDrawing(0, 0).block(null, null);
		for (int i = 0; i < 3; i++)
			loneBubbles.g.drawOval(179 + i * 300, 1013 + i * 150, 34, 22);
		assertEquals(24, new OmrEngine().createTemplateForm().getPages().addPage(loneBubbles.toImage()).getOmrMarks().size());
	}
}

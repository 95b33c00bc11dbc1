// Stand-in for the imaging toolkit's OmrGrid: the OMR marks of a page arranged in rows (marks on
// one horizontal line) and columns (marks on one vertical line), each mark linked to the next one
// along its row and column.
package belvira.forms.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.function.ToIntFunction;

import belvira.LeadRect;

public class OmrGrid implements Serializable {
	private static final long serialVersionUID = 1L;

	private final List<OmrMark> _marks = new ArrayList<OmrMark>();
	private final List<OmrRow> _rows = new ArrayList<OmrRow>();
	private final List<OmrColumn> _columns = new ArrayList<OmrColumn>();
	private final HashSet<LeadRect> _uniqueMarks = new HashSet<LeadRect>();
	private int _width;
	private int _height;

	private OmrGrid() {
	}

	/**
	 * Builds the grid of the marks on a page of the given size, or returns null when there are no
	 * marks. The two flags (sorting, extended form) don't change how the stand-in builds it.
	 */
	public static OmrGrid fromLeadRect(List<LeadRect> marks, int pageWidth, int pageHeight, boolean sort, boolean extendedForm) {
		if (marks == null || marks.isEmpty())
			return null;
		OmrGrid grid = new OmrGrid();
		grid._width = pageWidth;
		grid._height = pageHeight;
		for (LeadRect rect : new LinkedHashSet<LeadRect>(marks))
			grid._marks.add(new OmrMark(rect.clone()));
		for (OmrMark mark : grid._marks)
			grid._uniqueMarks.add(mark.getBounds());

		int rowTolerance = median(grid._marks, m -> m.getBounds().getHeight()) / 2;
		for (List<OmrMark> line : lines(grid._marks, OmrGrid::centerY, rowTolerance, OmrGrid::centerX)) {
			grid._rows.add(new OmrRow(line));
			for (int i = 1; i < line.size(); i++)
				OmrMark.link(line.get(i - 1), line.get(i), Direction.RIGHT);
		}
		int columnTolerance = median(grid._marks, m -> m.getBounds().getWidth()) / 2;
		for (List<OmrMark> line : lines(grid._marks, OmrGrid::centerX, columnTolerance, OmrGrid::centerY)) {
			grid._columns.add(new OmrColumn(line));
			for (int i = 1; i < line.size(); i++)
				OmrMark.link(line.get(i - 1), line.get(i), Direction.DOWN);
		}
		return grid;
	}

	static int centerX(OmrMark mark) {
		return mark.getBounds().getX() + mark.getBounds().getWidth() / 2;
	}

	static int centerY(OmrMark mark) {
		return mark.getBounds().getY() + mark.getBounds().getHeight() / 2;
	}

	/**
	 * Groups the marks whose position across the line lies within the tolerance of the line's
	 * first mark; lines come in order across, and each line's marks in order along it.
	 */
	private static List<List<OmrMark>> lines(List<OmrMark> marks, ToIntFunction<OmrMark> across, int tolerance, ToIntFunction<OmrMark> along) {
		List<OmrMark> sorted = new ArrayList<OmrMark>(marks);
		sorted.sort(Comparator.comparingInt(across));
		List<List<OmrMark>> lines = new ArrayList<List<OmrMark>>();
		List<OmrMark> line = null;
		for (OmrMark mark : sorted) {
			if (line == null || across.applyAsInt(mark) - across.applyAsInt(line.get(0)) > tolerance) {
				line = new ArrayList<OmrMark>();
				lines.add(line);
			}
			line.add(mark);
		}
		for (List<OmrMark> each : lines)
			each.sort(Comparator.comparingInt(along));
		return lines;
	}

	/**
	 * The lower median, so that a few large values (a missing mark, a gap between blocks) don't
	 * move it.
	 */
	private static int median(List<OmrMark> marks, ToIntFunction<OmrMark> value) {
		List<Integer> values = new ArrayList<Integer>();
		for (OmrMark mark : marks) {
			int v = value.applyAsInt(mark);
			if (v >= 0)
				values.add(v);
		}
		if (values.isEmpty())
			return 0;
		Collections.sort(values);
		return values.get((values.size() - 1) / 2);
	}

	public List<OmrRow> getOmrRows() {
		return _rows;
	}

	public List<OmrColumn> getOmrColumns() {
		return _columns;
	}

	/**
	 * The grid's one set of every mark's bounds, the same set on every call; edits to it are
	 * the caller's to rebuild a grid from.
	 */
	public HashSet<LeadRect> getUniqueMarks() {
		return _uniqueMarks;
	}

	/**
	 * Every mark's bounds, row by row.
	 */
	public List<LeadRect> toLeadRect() {
		List<LeadRect> result = new ArrayList<LeadRect>();
		for (OmrRow row : _rows)
			for (OmrMark mark : row.getRow())
				result.add(mark.getBounds());
		return result;
	}

	public int getWidth() {
		return _width;
	}

	public int getHeight() {
		return _height;
	}

	/**
	 * The typical centre-to-centre distance between neighbours along a row; 0 without any.
	 */
	public double getAverageXDist() {
		return median(_marks, m -> m.getRight() == null ? -1 : centerX(m.getRight()) - centerX(m));
	}

	/**
	 * The typical centre-to-centre distance between neighbours down a column; 0 without any.
	 */
	public double getAverageYDist() {
		return median(_marks, m -> m.getBottom() == null ? -1 : centerY(m.getBottom()) - centerY(m));
	}

	/**
	 * Per x of the page, the summed height of the marks that cover it.
	 */
	public int[] getHorizantalOmrProjection() {
		int[] projection = new int[_width];
		for (OmrMark mark : _marks) {
			LeadRect b = mark.getBounds();
			for (int x = Math.max(0, b.getLeft()); x < Math.min(_width, b.getRight()); x++)
				projection[x] += b.getHeight();
		}
		return projection;
	}

	/**
	 * Per y of the page, the summed width of the marks that cover it.
	 */
	public int[] getVerticalOmrProjection() {
		int[] projection = new int[_height];
		for (OmrMark mark : _marks) {
			LeadRect b = mark.getBounds();
			for (int y = Math.max(0, b.getTop()); y < Math.min(_height, b.getBottom()); y++)
				projection[y] += b.getWidth();
		}
		return projection;
	}
}

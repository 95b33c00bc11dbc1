package belvira.forms.processing.omr;

import java.io.Serializable;

import belvira.RasterImage;
import belvira.forms.common.OmrGrid;
import belvira.forms.common.OmrTimingPattern;
import belvira.imageprocessing.core.DetectOmrMarksCommand;

public class OmrObject implements Serializable {
	/**
	 * This class will hold omr data relative to a specific page/side
	 */
	private OmrGrid _grid;
	private OmrTimingPattern _omrPattern;
	private int _pageNumber;
	private int _width;
	private int _height;

	private boolean _extendedForm;

	public boolean isExtendedForm() {
		return _extendedForm;
	}

	public void setIsExtendedForm(boolean value) {
		_extendedForm = value;
	}

	public int getWidth() {
		return _width;
	}

	public void setWidth(int value) {
		_width = value;
	}

	public int getHeight() {
		return _height;
	}

	public void setHeight(int value) {
		_height = value;
	}

	public int getPageNumber() {
		return _pageNumber;
	}

	public void setPageNumber(int value) {
		_pageNumber = value;
	}

	public OmrGrid getObjectOmrGrid() {
		return _grid;
	}

	public void setObjectOmrGrid(OmrGrid value) {
		_grid = value;
	}

	public OmrTimingPattern getTimingPattern() {
		return _omrPattern;
	}

	public void setTimingPattern(OmrTimingPattern value) {
		_omrPattern = value;
	}

	/**
	 * Runs detection twice, without and then with the min filter, and keeps the grid with more
	 * unique marks. Always returns true, and the stored grid is left unchanged when neither grid
	 * meets the threshold.
	 */
	public boolean fillOmrData(RasterImage image, boolean isMaster) {
		DetectOmrMarksCommand detectOmrCmd = new DetectOmrMarksCommand();
		detectOmrCmd.setMaster(isMaster);
		detectOmrCmd.setUseMinFilter(false);
		detectOmrCmd.run(image);

		// The first run's marks are taken before the command is re-run with different settings.
		OmrGrid grid1 = OmrGrid.fromLeadRect(detectOmrCmd.getOmrMarks(), image.getWidth(), image.getHeight(), true, true);
		detectOmrCmd.setUseMinFilter(true);
		detectOmrCmd.run(image);
		OmrGrid grid2 = OmrGrid.fromLeadRect(detectOmrCmd.getOmrMarks(), image.getWidth(), image.getHeight(), true, true);

		OmrGrid grid = null;
		if (grid1 != null)
			grid = grid1;
		else if (grid2 != null)
			grid = grid2;

		if (grid != null) {
			/*
			 * When both grid1 and grid2 are non-null, use the grid having
			 * the higher unique detected marks
			 */
			if (grid1 != null && grid2 != null) {
				if (grid2.getUniqueMarks().size() > grid1.getUniqueMarks().size())
					grid = grid2;
			}

			if (grid.getUniqueMarks().size() >= (isExtendedForm() ? 20 : 100)) {
				/*
				 * Only make this OMR Grid valid if it contains 100 or more OMR
				 * Marks (20 or more for extended forms)
				 * */
				setObjectOmrGrid(grid);
			}
		}
		return true;
	}
}

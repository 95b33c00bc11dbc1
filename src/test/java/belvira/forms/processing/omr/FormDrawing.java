package belvira.forms.processing.omr;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import belvira.LeadRect;
import belvira.RasterImage;

/**
 * Draws test forms with Java2D: a white page with a block of 6 questions of 4 oval bubbles, the
 * question number left of each row and the letters A to D over the columns.
 */
class FormDrawing {
	/**
	 * Bubble (row, column) has its top left at (300 + 70 * column, 300 + 50 * row), so bubble(5,
	 * 3) starts at (510, 550).
	 */
	static final int WIDTH = 1200;
	static final int HEIGHT = 1600;
	static final int LEFT = 300;
	static final int TOP = 300;
	static final int BUBBLE_WIDTH = 36;
	static final int BUBBLE_HEIGHT = 24;
	static final int PITCH_X = 70;
	static final int PITCH_Y = 50;

	final BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
	final Graphics2D g = image.createGraphics();
	private final int _dx;
	private final int _dy;

	/** A page drawn shifted by (dx, dy). */
	FormDrawing(int dx, int dy) {
		_dx = dx;
		_dy = dy;
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, WIDTH, HEIGHT);
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 20));
	}

	/** The printed bounds of bubble (row, column) on a page not shifted. */
	static LeadRect bubble(int row, int column) {
		// One pixel wider and taller than the oval box, since the 2-pixel outline reaches from x
		// to x + 36.
		return new LeadRect(LEFT + column * PITCH_X, TOP + row * PITCH_Y, BUBBLE_WIDTH + 1, BUBBLE_HEIGHT + 1);
	}

	/** The bounds of the whole block, numbers and letters included. */
	static LeadRect block() {
		// From (220, 250), 380 by 370, taking in the numbers at x 250 and the letters 12 above the
		// first row.
		return new LeadRect(LEFT - 80, TOP - 50, 4 * PITCH_X + 100, 6 * PITCH_Y + 70);
	}

	/** Prints the block; filled[row] is the columns filled on that row, and unprinted is "row,column" or null. */
	FormDrawing block(int[][] filled, String unprinted) {
		for (int c = 0; c < 4; c++)
			text(String.valueOf((char) ('A' + c)), LEFT + c * PITCH_X + 11, TOP - 12);
		for (int r = 0; r < 6; r++) {
			text(String.valueOf(r + 1), LEFT - 50, TOP + r * PITCH_Y + 20);
			for (int c = 0; c < 4; c++)
				if (!(r + "," + c).equals(unprinted))
					oval(r, c, false);
			// Filled ovals go over the outlines. A row's array may be empty or hold several
			// columns, and a non-null filled needs six rows.
			if (filled != null)
				for (int c : filled[r])
					oval(r, c, true);
		}
		return this;
	}

	void oval(int row, int column, boolean fill) {
		// The shift moves only the drawing; bubble() and block() stay unshifted.
		int x = LEFT + column * PITCH_X + _dx, y = TOP + row * PITCH_Y + _dy;
		g.setStroke(new BasicStroke(2));
		if (fill)
			g.fillOval(x, y, BUBBLE_WIDTH, BUBBLE_HEIGHT);
		else
			g.drawOval(x + 1, y + 1, BUBBLE_WIDTH - 2, BUBBLE_HEIGHT - 2);
	}

	void text(String text, int x, int y) {
		g.drawString(text, x + _dx, y + _dy);
	}

	void line(int x1, int y1, int x2, int y2) {
		g.setStroke(new BasicStroke(2));
		g.drawLine(x1 + _dx, y1 + _dy, x2 + _dx, y2 + _dy);
	}

	/** Draws a barcode of ZXing's writers with its top left at (x, y). */
	void barcode(BarcodeFormat format, String text, int x, int y, int width, int height) {
		try {
			BitMatrix matrix = new MultiFormatWriter().encode(text, format, width, height);
			for (int my = 0; my < matrix.getHeight(); my++)
				for (int mx = 0; mx < matrix.getWidth(); mx++)
					if (matrix.get(mx, my))
						g.fillRect(x + mx + _dx, y + my + _dy, 1, 1);
		} catch (WriterException e) {
			// Rethrown unchecked so callers need not declare WriterException.
			throw new IllegalStateException(e);
		}
	}

	RasterImage toImage() {
		return new RasterImage(image);
	}
}

// Part of the image command stand-ins: the dark pixels of an image's current page and the
// connected shapes they make.
package belvira.imageprocessing.core;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import belvira.LeadRect;
import belvira.RasterImage;

final class DarkPixels {
	/**
	 * One 8-connected shape of dark pixels.
	 */
	static final class Shape {
		final LeadRect bounds;
		final int[] pixels;

		Shape(LeadRect bounds, int[] pixels) {
			this.bounds = bounds;
			this.pixels = pixels;
		}
	}

	final int width;
	final int height;
	private final boolean[] _dark;

	private DarkPixels(int width, int height, boolean[] dark) {
		this.width = width;
		this.height = height;
		_dark = dark;
	}

	/**
	 * A pixel is dark when its luminance is below the middle grey.
	 */
	DarkPixels(RasterImage image) {
		BufferedImage page = image.getBufferedImage();
		width = page.getWidth();
		height = page.getHeight();
		_dark = new boolean[width * height];
		int[] rgb = page.getRGB(0, 0, width, height, null, 0, width);
		for (int i = 0; i < rgb.length; i++) {
			int r = (rgb[i] >> 16) & 0xff, g = (rgb[i] >> 8) & 0xff, b = rgb[i] & 0xff;
			_dark[i] = r * 299 + g * 587 + b * 114 < 128 * 1000;
		}
	}

	boolean isDark(int x, int y) {
		return x >= 0 && y >= 0 && x < width && y < height && _dark[y * width + x];
	}

	/**
	 * The min filter: a pixel is dark when any pixel of its 3 x 3 neighbourhood is, which
	 * thickens thin lines and closes small breaks.
	 */
	DarkPixels thickened() {
		boolean[] result = new boolean[_dark.length];
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				for (int dy = -1; dy <= 1 && !result[y * width + x]; dy++)
					for (int dx = -1; dx <= 1; dx++)
						if (isDark(x + dx, y + dy)) {
							result[y * width + x] = true;
							break;
						}
		return new DarkPixels(width, height, result);
	}

	/**
	 * The share of dark pixels in the rectangle (clipped to the image), 0 when nothing is left.
	 */
	double darkFraction(LeadRect rect) {
		LeadRect area = LeadRect.intersect(rect, new LeadRect(0, 0, width, height));
		if (area.isEmpty())
			return 0;
		int count = 0;
		for (int y = area.getTop(); y < area.getBottom(); y++)
			for (int x = area.getLeft(); x < area.getRight(); x++)
				if (_dark[y * width + x])
					count++;
		return (double) count / (area.getWidth() * area.getHeight());
	}

	/**
	 * The dark share of the box's pixels that lie in a band of the ellipse centred in the box,
	 * whose radii are the given share of the box's width and height: with d the pixel's squared
	 * distance from the centre, 1 on the ellipse, those where from < d <= to. 0 when no pixel does.
	 */
	double darkShareInEllipse(LeadRect box, double radius, double from, double to) {
		double cx = box.getX() + box.getWidth() / 2.0, cy = box.getY() + box.getHeight() / 2.0;
		double rx = box.getWidth() * radius, ry = box.getHeight() * radius;
		int count = 0, dark = 0;
		for (int y = box.getTop(); y < box.getBottom(); y++)
			for (int x = box.getLeft(); x < box.getRight(); x++) {
				double dx = (x + 0.5 - cx) / rx, dy = (y + 0.5 - cy) / ry, d = dx * dx + dy * dy;
				if (d > from && d <= to) {
					count++;
					if (isDark(x, y))
						dark++;
				}
			}
		return count == 0 ? 0 : (double) dark / count;
	}

	/**
	 * The 8-connected shapes of dark pixels.
	 */
	List<Shape> shapes() {
		List<Shape> shapes = new ArrayList<Shape>();
		boolean[] seen = new boolean[_dark.length];
		int[] stack = new int[_dark.length];
		for (int start = 0; start < _dark.length; start++) {
			if (!_dark[start] || seen[start])
				continue;
			int size = 0, top = 0;
			stack[top++] = start;
			seen[start] = true;
			int left = width, right = 0, up = height, down = 0;
			List<Integer> pixels = new ArrayList<Integer>();
			while (top > 0) {
				int p = stack[--top];
				pixels.add(p);
				size++;
				int x = p % width, y = p / width;
				left = Math.min(left, x);
				right = Math.max(right, x);
				up = Math.min(up, y);
				down = Math.max(down, y);
				for (int dy = -1; dy <= 1; dy++)
					for (int dx = -1; dx <= 1; dx++) {
						int nx = x + dx, ny = y + dy;
						if (isDark(nx, ny) && !seen[ny * width + nx]) {
							seen[ny * width + nx] = true;
							stack[top++] = ny * width + nx;
						}
					}
			}
			int[] array = new int[size];
			for (int i = 0; i < size; i++)
				array[i] = pixels.get(i);
			shapes.add(new Shape(new LeadRect(left, up, right - left + 1, down - up + 1), array));
		}
		return shapes;
	}

	/**
	 * The light pixels inside the shape's box that the shape encloses: those that can't be reached
	 * from the box's edge without crossing the shape.
	 */
	int enclosedLight(Shape shape) {
		LeadRect b = shape.bounds;
		int w = b.getWidth(), h = b.getHeight();
		boolean[] wall = new boolean[w * h];
		for (int p : shape.pixels)
			wall[(p / width - b.getY()) * w + (p % width - b.getX())] = true;
		boolean[] outside = new boolean[w * h];
		int[] stack = new int[w * h];
		int top = 0;
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				if ((x == 0 || y == 0 || x == w - 1 || y == h - 1) && !wall[y * w + x]) {
					outside[y * w + x] = true;
					stack[top++] = y * w + x;
				}
		while (top > 0) {
			int p = stack[--top];
			int x = p % w, y = p / w;
			int[][] steps = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
			for (int[] step : steps) {
				int nx = x + step[0], ny = y + step[1];
				if (nx >= 0 && ny >= 0 && nx < w && ny < h && !wall[ny * w + nx] && !outside[ny * w + nx]) {
					outside[ny * w + nx] = true;
					stack[top++] = ny * w + nx;
				}
			}
		}
		int count = 0;
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				if (!wall[y * w + x] && !outside[y * w + x] && !isDark(b.getX() + x, b.getY() + y))
					count++;
		return count;
	}
}

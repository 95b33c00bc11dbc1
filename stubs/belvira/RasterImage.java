// Stand-in for the imaging toolkit's RasterImage: pages of java.awt.image.BufferedImage (RGB) with
// a current page, and a region made of rectangles that image commands work on.
package belvira;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class RasterImage {
	private List<BufferedImage> _pages = new ArrayList<BufferedImage>();
	private int _page;
	private RasterImageFormat _originalFormat = RasterImageFormat.UNKNOWN;
	private final List<LeadRect> _region = new ArrayList<LeadRect>();

	/**
	 * A one-page image holding a copy of the given picture.
	 */
	public RasterImage(BufferedImage image) {
		_pages.add(copy(image));
	}

	/**
	 * A copy of every page of the given image.
	 */
	public RasterImage(RasterImage image) {
		for (BufferedImage page : image._pages)
			_pages.add(copy(page));
		_page = image._page;
		_originalFormat = image._originalFormat;
	}

	private static BufferedImage copy(BufferedImage image) {
		BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = result.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		return result;
	}

	/**
	 * The current page's pixels, not a copy.
	 */
	public BufferedImage getBufferedImage() {
		return _pages.get(_page);
	}

	/**
	 * A one-page copy of the current page.
	 */
	@Override
	public RasterImage clone() {
		RasterImage result = new RasterImage(getBufferedImage());
		result._originalFormat = _originalFormat;
		return result;
	}

	/**
	 * A one-page copy of the rectangle's part of the current page, clipped to the page.
	 */
	public RasterImage clone(LeadRect rect) {
		LeadRect area = LeadRect.intersect(rect, new LeadRect(0, 0, getWidth(), getHeight()));
		if (area.isEmpty())
			throw new RasterException("The rectangle lies outside the image");
		return new RasterImage(getBufferedImage().getSubimage(area.getX(), area.getY(), area.getWidth(), area.getHeight()));
	}

	public void dispose() {
		_pages = new ArrayList<BufferedImage>();
		_region.clear();
	}

	public int getWidth() {
		return getBufferedImage().getWidth();
	}

	public int getHeight() {
		return getBufferedImage().getHeight();
	}

	public int getPageCount() {
		return _pages.size();
	}

	/**
	 * Makes the 1-based page current.
	 */
	public void setPage(int page) {
		if (page < 1 || page > _pages.size())
			throw new ArgumentOutOfRangeException("page", page, "Invalid page number");
		_page = page - 1;
	}

	/**
	 * Adds a copy of the given image's current page at the end.
	 */
	public void addPage(RasterImage image) {
		_pages.add(copy(image.getBufferedImage()));
	}

	public int getBitsPerPixel() {
		return 24;
	}

	public RasterImageFormat getOriginalFormat() {
		return _originalFormat;
	}

	public void setOriginalFormat(RasterImageFormat value) {
		_originalFormat = value;
	}

	/**
	 * SET makes the rectangle the whole region, OR adds it.
	 */
	public void addRectangleToRegion(Object transform, LeadRect rect, RasterRegionCombineMode mode) {
		if (mode == RasterRegionCombineMode.SET)
			_region.clear();
		_region.add(rect.clone());
	}

	public boolean hasRegion() {
		return !_region.isEmpty();
	}

	public void makeRegionEmpty() {
		_region.clear();
	}

	/**
	 * The rectangles that make up the region.
	 */
	public List<LeadRect> getRegionRectangles() {
		List<LeadRect> result = new ArrayList<LeadRect>();
		for (LeadRect rect : _region)
			result.add(rect.clone());
		return result;
	}

	/**
	 * Top-left is the image's own view, so the rectangle stays as it is.
	 */
	public LeadRect rectangleToImage(RasterViewPerspective perspective, LeadRect rect) {
		return rect.clone();
	}
}

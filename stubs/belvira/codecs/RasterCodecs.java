// Stand-in for the imaging toolkit's RasterCodecs: loads and saves images through javax.imageio
// (PNG, and TIFF with every page).
package belvira.codecs;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import belvira.ILeadStream;
import belvira.RasterException;
import belvira.RasterImage;
import belvira.RasterImageFormat;

public class RasterCodecs {
	private CodecsOptions _options = new CodecsOptions();

	public CodecsOptions getOptions() {
		return _options;
	}

	public void setOptions(CodecsOptions value) {
		_options = value;
	}

	/**
	 * Loads the image held from the stream's current position on: its first page, or every page
	 * when the load options ask for all pages.
	 */
	public RasterImage load(ILeadStream stream) {
		try {
			byte[] data = stream.toInputStream().readAllBytes();
			ImageInputStream input = ImageIO.createImageInputStream(new ByteArrayInputStream(data));
			Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
			if (!readers.hasNext())
				throw new RasterException("Invalid file format");
			ImageReader reader = readers.next();
			reader.setInput(input);
			int count = _options.getLoad()._allPages ? reader.getNumImages(true) : 1;
			RasterImage image = new RasterImage(reader.read(0));
			for (int i = 1; i < count; i++)
				image.addPage(new RasterImage(reader.read(i)));
			String format = reader.getFormatName().toLowerCase();
			image.setOriginalFormat(format.startsWith("tif") ? RasterImageFormat.TIF
					: format.equals("png") ? RasterImageFormat.PNG : RasterImageFormat.UNKNOWN);
			reader.dispose();
			return image;
		} catch (IOException e) {
			throw new RasterException(e.getMessage());
		}
	}

	/**
	 * Writes the image at the stream's current position: every page for TIFF, the current page
	 * otherwise.
	 */
	public void save(RasterImage image, ILeadStream stream, RasterImageFormat format, int bitsPerPixel) {
		// The bitsPerPixel argument is ignored in this stub, so pages keep their 24-bit RGB form,
		// while the toolkit saves at the requested bit depth.
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (format == RasterImageFormat.TIF) {
				ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
				ImageOutputStream output = ImageIO.createImageOutputStream(bytes);
				writer.setOutput(output);
				writer.prepareWriteSequence(null);
				RasterImage pages = new RasterImage(image);
				for (int i = 1; i <= pages.getPageCount(); i++) {
					pages.setPage(i);
					writer.writeToSequence(new IIOImage(pages.getBufferedImage(), null, null), null);
				}
				writer.endWriteSequence();
				output.close();
				writer.dispose();
			} else if (format == RasterImageFormat.PNG) {
				BufferedImage page = image.getBufferedImage();
				ImageIO.write(page, "png", bytes);
			} else {
				throw new RasterException("Unsupported format " + format);
			}
			byte[] data = bytes.toByteArray();
			stream.write(data, data.length);
		} catch (IOException e) {
			throw new RasterException(e.getMessage());
		}
	}

	public void dispose() {
	}
}

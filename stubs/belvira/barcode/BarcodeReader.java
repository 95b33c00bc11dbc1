// Stand-in for the imaging toolkit's BarcodeReader: decodes barcodes with ZXing.
package belvira.barcode;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import belvira.LeadRect;
import belvira.RasterImage;

public class BarcodeReader {
	BarcodeReader() {
	}

	/**
	 * Every symbology that ZXing decodes.
	 */
	public BarcodeSymbology[] getAvailableSymbologies() {
		return Arrays.copyOfRange(BarcodeSymbology.values(), 1, BarcodeSymbology.values().length);
	}

	/**
	 * Decodes the barcodes of the symbologies (UNKNOWN: any) inside the area of the image's
	 * current page; maxCount 0 keeps them all.
	 */
	public BarcodeData[] readBarcodes(RasterImage image, LeadRect area, int maxCount, BarcodeSymbology[] symbologies) {
		// An empty area finds no barcode in this stub, whereas the toolkit searches the whole
		// image when it is given an empty rectangle.
		LeadRect part = LeadRect.intersect(area, new LeadRect(0, 0, image.getWidth(), image.getHeight()));
		if (part.isEmpty())
			return new BarcodeData[0];
		BufferedImage pixels = image.getBufferedImage().getSubimage(part.getX(), part.getY(), part.getWidth(), part.getHeight());
		int[] rgb = pixels.getRGB(0, 0, part.getWidth(), part.getHeight(), null, 0, part.getWidth());
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(part.getWidth(), part.getHeight(), rgb)));

		List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
		for (BarcodeSymbology symbology : symbologies)
			if (symbology == BarcodeSymbology.UNKNOWN) {
				for (BarcodeSymbology any : getAvailableSymbologies())
					formats.add(any._format);
			} else {
				formats.add(symbology._format);
			}
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);

		List<BarcodeData> result = new ArrayList<BarcodeData>();
		try {
			for (Result found : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap, hints)) {
				for (BarcodeSymbology symbology : getAvailableSymbologies())
					if (symbology._format == found.getBarcodeFormat() && (maxCount == 0 || result.size() < maxCount))
						result.add(new BarcodeData(found.getText(), symbology));
			}
		} catch (NotFoundException e) {
			// no barcode in the area
		}
		return result.toArray(new BarcodeData[0]);
	}
}

// Stand-in for the imaging toolkit's BarcodeSymbology: the kinds of barcode, each with the ZXing
// format that reads it; UNKNOWN asks for any.
package belvira.barcode;

import com.google.zxing.BarcodeFormat;

public enum BarcodeSymbology {
	UNKNOWN(null),
	QR(BarcodeFormat.QR_CODE),
	DATAMATRIX(BarcodeFormat.DATA_MATRIX),
	PDF417(BarcodeFormat.PDF_417),
	AZTEC(BarcodeFormat.AZTEC),
	CODE128(BarcodeFormat.CODE_128),
	CODE39(BarcodeFormat.CODE_39),
	CODE93(BarcodeFormat.CODE_93),
	CODABAR(BarcodeFormat.CODABAR),
	EAN13(BarcodeFormat.EAN_13),
	EAN8(BarcodeFormat.EAN_8),
	UPCA(BarcodeFormat.UPC_A),
	UPCE(BarcodeFormat.UPC_E),
	INTERLEAVED2OF5(BarcodeFormat.ITF);

	final BarcodeFormat _format;

	BarcodeSymbology(BarcodeFormat format) {
		_format = format;
	}
}

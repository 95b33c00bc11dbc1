// Stand-in for the imaging toolkit's OcrCharacter: one recognized character.
package belvira.ocr;

import java.io.Serializable;

public class OcrCharacter implements Serializable {
	private static final long serialVersionUID = 1L;
}

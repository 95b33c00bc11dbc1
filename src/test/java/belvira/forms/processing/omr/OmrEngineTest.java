/*
 * Checks that an OmrEngine cannot be constructed while OMR support is locked, and that the error
 * carries the exact lock message. Once support is opened, new template and recognition forms start
 * with no pages.
 */
package belvira.forms.processing.omr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import belvira.InvalidOperationException;
import belvira.RasterSupport;
import belvira.RasterSupportType;

public class OmrEngineTest {

	@Test
	public void engineIsLockedUntilOmrIsOpened() {
		// This assertion passes only if OMR support is still locked in this process when the test
		// runs.
		InvalidOperationException e = assertThrows(InvalidOperationException.class, () -> new OmrEngine());
		assertEquals("Omr support is locked.", e.getMessage());
		RasterSupport.openForTest(RasterSupportType.OMR);
		OmrEngine engine = new OmrEngine();
		assertTrue(engine.createTemplateForm().getPages().isEmpty());
		assertTrue(engine.createRecognitionForm().getPages().isEmpty());
	}
}

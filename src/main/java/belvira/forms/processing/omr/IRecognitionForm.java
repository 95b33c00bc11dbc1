package belvira.forms.processing.omr;

import java.util.List;

import belvira.ILeadStream;
import belvira.RasterImageFormat;
import belvira.forms.processing.omr.fields.Field;

/**
 * Score and grade are stored values that callers read and write directly through these accessors.
 */
public interface IRecognitionForm extends IForm {
	double getScore() ;

	void setScore(double value) ;

	double getGrade() ;

	void setGrade(double value) ;

	boolean getSaveEmbeddedImage() ;

	void setSaveEmbeddedImage(boolean value) ;

	/**
	 * This form also takes the number of the form's page, the number of the template page to match it with,
	 * and an optional list of fields to read on it.
	 */
	void recognize(int recognitionPageNumber, ITemplateForm templateForm, int templatePageNumber, List<Field> fields) ;

	void recognize(ITemplateForm template) ;

	void loadPages(ILeadStream recognizedBitmapsStream) ;

	void savePages(ILeadStream destinationStream, RasterImageFormat format) ;
}

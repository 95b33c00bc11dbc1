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
	 * This form also takes a page number, an int method code and a list of fields to keep.
	 */
	void recognize(int pageNumber, ITemplateForm template, int method, List<Field> fieldsToKeep) ;

	void recognize(ITemplateForm template) ;

	void loadPages(ILeadStream recognizedBitmapsStream) ;

	void savePages(ILeadStream destinationStream, RasterImageFormat format) ;
}

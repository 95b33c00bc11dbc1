/*
 * Adds template settings to the form contract: an auto-estimate flag, the identifying field and
 * per-page field extraction.
 */
package belvira.forms.processing.omr;

import belvira.forms.processing.omr.fields.Field;

public interface ITemplateForm extends IForm {
	boolean getAutoEstimateMissingOmr() ;

	void setAutoEstimateMissingOmr(boolean value) ;

	FieldId getIdentifierFieldId() ;

	void setIdentifierFieldId( FieldId value) ;

	void extractInfo(int pageNumber,  Field[] fields) ;
}

/*
 * Serializable form contract: a name, an id and pages, written to and read from a stream.
 */
package belvira.forms.processing.omr;

import java.io.Serializable;

import belvira.ILeadStream;

public interface IForm extends Serializable {
	String getName() ;

	void setName(String value) ;

	Pages getPages() ;

	void setPages( Pages value) ;

	String getId() ;

	void setId( String value) ;

	/**
	 * Both declare Throwable, so callers must catch or declare it.
	 */
	void save(ILeadStream outputStream) throws Throwable;
	void load(ILeadStream inputStream) throws Throwable;
}

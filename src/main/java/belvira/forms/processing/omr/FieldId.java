/*
 * Pairs a page number with a field name to identify one field; both can be changed after
 * construction.
 */
package belvira.forms.processing.omr;

import java.io.Serializable;

public class FieldId implements Serializable {
    int _pageNumber ;

	public int getPageNumber() {
		return _pageNumber;
	}

	public void setPageNumber( int value) {
		_pageNumber = value;
	}

	String _fieldName;

	public String getFieldName() {
		return _fieldName;
	}

	public void setFieldName( String value) {
		_fieldName = value;
	}

	/**
	 * A null field name is stored as given.
	 */
	public FieldId ( int pageNumber,  String fieldName)
{
    _pageNumber = pageNumber;
     _fieldName = fieldName;
}
}

/*
 * Holds the per-field OMR settings: orientation, the order in which collections are reported,
 * recognition sensitivity, text format and grading values. OmrField keeps one instance, hands out
 * copies through clone and stores a copy of each one it is given, so an instance read from a field
 * can be edited without affecting that field.
 */
package belvira.forms.processing.omr.fields;

import java.io.Serializable;

import belvira.ocr.OcrOmrSensitivity;

public class OmrFieldOptions implements Serializable {

	/**
	 * Defaults are row-wise, left to right, highest sensitivity, CSV text, grading off and all
	 * three grades at 0.
	 */
	OmrFieldOrientation _fieldOrientation = OmrFieldOrientation.ROW_WISE;
	ColumnsReportOrder _columnsReportOrder = ColumnsReportOrder.LEFT_TO_RIGHT;
	OcrOmrSensitivity _omrSensitivity = OcrOmrSensitivity.HIGHEST;
	boolean _gradeThisField = false;
	OmrTextFormat _textFormat = OmrTextFormat.CSV;
	double _correctGrade = 0.0;
	double _incorrectGrade = 0.0;
	double _noResponseGrade = 0.0;
	public OmrFieldOrientation getFieldOrientation() {
		return _fieldOrientation;
	}

	public void setFieldOrientation(OmrFieldOrientation value) {
		_fieldOrientation = value;
	}

	public ColumnsReportOrder getColumnsReportOrder() {
		return _columnsReportOrder;
	}

	public void setColumnsReportOrder(ColumnsReportOrder value) {
		_columnsReportOrder = value;
	}

	public OcrOmrSensitivity getOmrSensitivity() {
		return _omrSensitivity;
	}

	public void setOmrSensitivity(OcrOmrSensitivity value) {
		_omrSensitivity = value;
	}

	public boolean getGradeThisField() {
		return _gradeThisField;
	}

	public void setGradeThisField(boolean value) {
		_gradeThisField = value;
	}

	public OmrTextFormat getTextFormat() {
		return _textFormat;
	}

	public void setTextFormat(OmrTextFormat value) {
		_textFormat = value;
	}

	public double getCorrectGrade() {
		return _correctGrade;
	}

	public void setCorrectGrade(double value) {
		_correctGrade = value;
	}

	public double getIncorrectGrade() {
		return _incorrectGrade;
	}

	public void setIncorrectGrade(double value) {
		_incorrectGrade = value;
	}

	public double getNoResponseGrade() {
		return _noResponseGrade;
	}

	public void setNoResponseGrade(double value) {
		_noResponseGrade = value;
	}
	/**
	 * Package-private, so instances are created by code in this package, such as OmrField's field
	 * initializer and clone.
	 */
	OmrFieldOptions() {

	}

	/**
	 * Copies each of the eight settings into a fresh instance through the setters.
	 */
	public OmrFieldOptions clone() {
		OmrFieldOptions options = new OmrFieldOptions();
		options.setFieldOrientation(_fieldOrientation);
		options.setColumnsReportOrder(_columnsReportOrder);
		options.setOmrSensitivity(_omrSensitivity);
		options.setGradeThisField(_gradeThisField);
		options.setTextFormat(_textFormat);
		options.setCorrectGrade(_correctGrade);
		options.setIncorrectGrade(_incorrectGrade);
		options.setNoResponseGrade(_noResponseGrade);
		return options;
	}
}

/*
 * Carries one OMR field's reading: joined text, integer confidence, the per-collection values and
 * the field's name. fillResults fills it in; the results and name setters are package-private, and
 * setResults keeps the given list itself.
 */
package belvira.forms.processing.omr.fields;

import java.util.List;

public class OmrFieldResult extends FieldResult {
	private String _text;
	private int _confidence;
	private List<String> _results;
	private String _fieldName;
	public String getText() {
		return _text;
	}

	public void setText(String value) {
		_text = value;
	}

	public int getConfidence() {
		return _confidence;
	}

	public void setConfidence(int value) {
		_confidence = value;
	}

	public List<String> getResults() {
		return _results;
	}

	void setResults(List<String> value) {
		_results = value;
	}

	public String getFieldName() {
		return _fieldName;
	}

	void setFieldName(String value) {
		_fieldName = value;
	}

	public OmrFieldResult() {

	}
}

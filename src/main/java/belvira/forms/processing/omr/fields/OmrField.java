/*
 * Holds an optical mark field as a grid of bubble collections, reads the filled state of its
 * bubbles from a page image and builds a text result. Recognition runs through an OmrCommand: each
 * non-dummy bubble's rectangle is aligned to the page and added as a zone, the command runs once,
 * and zones are matched back to bubbles by a running index in the same traversal order. Each
 * bubble is then replaced by a clone carrying its checked state and confidence, collection and
 * field bounds are updated, and fillResults turns the collections into an OmrFieldResult. Setting
 * options with a new orientation regroups the bubbles into row, column or single free-flow
 * collections.
 */
package belvira.forms.processing.omr.fields;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import belvira.InvalidOperationException;
import belvira.LeadRect;
import belvira.RasterImage;
import belvira.forms.processing.omr.OmrEngine;
import belvira.forms.processing.omr.OmrPageAlignment;
import belvira.imageprocessing.core.OmrCommand;
import belvira.imageprocessing.core.OmrFrameDetectionMethod;
import belvira.imageprocessing.core.OmrSensitivity;
import belvira.imageprocessing.core.OmrZone;
import belvira.imageprocessing.core.OmrZoneState;
import belvira.ocr.OcrOmrSensitivity;

public class OmrField extends Field {
	/**
	 * Bubble collections of the field; each holds one row, one column or, in free-flow, all
	 * bubbles, depending on the orientation last applied.
	 */
	private List<OmrCollection> _fields;
	/**
	 * Grid size read by setValues and updateOrientation; free-flow regrouping resets both this and
	 * the column count to 1.
	 */
	private int _rowsCount;
	private int _columnsCount;

	/**
	 * Set by fillResults after processing; null until then.
	 */
	private OmrFieldResult _result;

	/**
	 * Read directly by fillResults and setValues; the getter hands out copies, so changes take
	 * effect only through setOptions.
	 */
	private OmrFieldOptions _options = new OmrFieldOptions();

	private OmrFieldBubbleLayoutType _bubbleLayoutType;





	public OmrFieldBubbleLayoutType getFieldBubbleLayoutType() {
		return _bubbleLayoutType;
	}

	public void setFieldBubbleLayoutType(OmrFieldBubbleLayoutType value) {
		_bubbleLayoutType = value;
	}

	/**
	 * Returns a copy; editing it leaves the field unchanged until it is passed to setOptions.
	 */
	public OmrFieldOptions getOptions() {
		return _options.clone();
	}

	public void setOptions(OmrFieldOptions value) {
		updateOptions(value);
	}

	/**
	 * Returns the live list, so callers and clone add to it directly.
	 */
	public List<OmrCollection> getFields() {
		return _fields;
	}

	public void setFields(List<OmrCollection> value) {
		// The given elements go into a new list, so later changes to the argument's list do not
		// reach the field.
		_fields = new ArrayList<OmrCollection>();
		_fields.addAll(value);
	}

	public int getRowsCount() {
		return _rowsCount;
	}

	public void setRowsCount(int value) {
		_rowsCount = value;
	}

	public int getColumnsCount() {
		return _columnsCount;
	}

	public void setColumnsCount(int value) {
		_columnsCount = value;
	}

	public FieldResult getResult() {
		return _result;
	}

	/**
	 * Casts to OmrFieldResult, so any other FieldResult type throws ClassCastException.
	 */
	void setResult(FieldResult value) {
		_result = (OmrFieldResult)value;
	}

	public OmrField() {
		super();
	}


	public Object clone() {
		OmrField temp = new OmrField();

		temp.setName(this.getName());
		temp.setBounds(this.getBounds());
		temp.setFields(new ArrayList<OmrCollection>());
		// Each collection is cloned and its copy's parent is pointed at the new field.
		for (OmrCollection collection : this.getFields()) {
			temp.getFields().add((OmrCollection) collection.clone());
			temp.getFields().get(temp.getFields().size() - 1).setParent(temp);
		}
		temp.setRowsCount(this.getRowsCount());
		temp.setColumnsCount(this.getColumnsCount());
		temp.setFieldBubbleLayoutType(this.getFieldBubbleLayoutType());
		// Clearing the flag makes the following setOptions store the copied options without
		// regrouping the collections already copied in their current shape; updateOptions then
		// sets the flag back to true.
		temp._updateOrientation = false;
		temp.setOptions(this.getOptions());

		temp.setId(this.getId());

		return temp;
	}

	/**
	 * Maps the four matched OCR sensitivity values to the OMR level of the same name; a value not
	 * matched falls through to LOWEST.
	 */
	static OmrSensitivity ocrToOmrSensitivity(OcrOmrSensitivity sensitivity) {
		switch (sensitivity) {
			case HIGHEST:
				return OmrSensitivity.HIGHEST;
			case HIGH:
				return OmrSensitivity.HIGH;
			case LOW:
				return OmrSensitivity.LOW;
			case LOWEST:
				return OmrSensitivity.LOWEST;
		}
		return OmrSensitivity.LOWEST;
	}


	/**
	 * Reads several fields in one recognition pass over the page. Only zones lying wholly inside
	 * the page are run, and zoneBubbles records their bubbles so the read-back pass skips the
	 * others, which keep their prior state. Every zone uses WITH_FRAME frame detection and the
	 * sensitivity of the field that owns it.
	 */
	public static void processPageFields(List<OmrField> fields
			, RasterImage page
			, OmrPageAlignment pageAlignment) throws Throwable {
		OmrCommand omrCmd = new OmrCommand();
		Set<OmrBubble> zoneBubbles = new HashSet<OmrBubble>();
		// The copy supplies the page width and height for the bounds check and is disposed after
		// the read-back.
		RasterImage clone = page.clone();

		for (OmrField omrField : fields) {
			for (OmrCollection collection : omrField.getFields()) {
				for (OmrBubble bubble : collection.getFields()) {
					if (!bubble.isDummy()) {
						OmrZone zone = new OmrZone();
						zone.setBounds(pageAlignment.alignOmrRectangle(bubble.getBounds()));
						zone.setSensitivity(ocrToOmrSensitivity(omrField.getOptions().getOmrSensitivity()));
						zone.setFrameDetectionMethod(OmrFrameDetectionMethod.WITH_FRAME);

						// Zones not wholly inside the page are left out, and their bubbles are not
						// read back.
						if (zone.getBounds().getLeft() >= 0 && zone.getBounds().getLeft() < clone.getWidth() && zone.getBounds().getRight() < clone.getWidth() && zone.getBounds().getRight() >= 0
								&& zone.getBounds().getTop() >= 0 && zone.getBounds().getTop() < clone.getHeight() && zone.getBounds().getBottom() < clone.getHeight() && zone.getBounds().getBottom() >= 0) {
							omrCmd.getZones().add(zone);
							zoneBubbles.add(bubble);
						}
					}
				}
			}
		}
		omrCmd.run(page);

		int idx = 0;

		for (OmrField omrField : fields) {

			for (OmrCollection collection : omrField.getFields()) {
				LeadRect bounds = new LeadRect();
				for (int i = 0; i < collection.getFields().size(); i++) {
					OmrBubble temp = collection.get(i).clone();
					if (!temp.isDummy() && zoneBubbles.contains(collection.getFields().get(i))) {
						// Throws if the running index passes the last zone.
						if (idx > omrCmd.getZones().size() - 1) {
							throw new Throwable("Recognition failed");
						}

						// Bubbles are replaced by updated clones rather than changed in place. idx
						// only advances for bubbles given a zone, matching the order in which the
						// zones were added.
						temp.setChecked(omrCmd.getZones().get(idx).getState() == OmrZoneState.FILLED);

						temp.setConfidence(omrCmd.getZones().get(idx).getConfidence());
						collection.set(i, temp);
						if (bounds.isEmpty()) {
							// A collection's bounds become the union of its zone rectangles as
							// returned by the command; they stay empty if none of its bubbles got
							// a zone.
							bounds = omrCmd.getZones().get(idx).getBounds();
						} else {
							bounds = LeadRect.union(bounds, omrCmd.getZones().get(idx).getBounds());
						}
						idx++;
					}
				}

				collection.setIsProcessed(true);
				collection.getSelectedIndex();
				collection.setBounds(bounds);
			}
			// The field's own bounds go through alignRectangle, not the OMR variant used for
			// bubble zones.
			omrField.setBounds(pageAlignment.alignRectangle(omrField.getBounds()));
			omrField.fillResults();
		}

		clone.dispose();
	}


	/**
	 * Reads only this field. Unlike processPageFields, every non-dummy bubble gets a zone with no
	 * page-bounds check and no frame detection method set, so idx lines up with the non-dummy
	 * bubbles in traversal order.
	 */
	public void process(OmrEngine omrEngine
			, RasterImage page
			, OmrPageAlignment pageAlignment) {
		OmrCommand omrCmd = new OmrCommand();

		for (OmrCollection collection : getFields()) {
			for (OmrBubble bubble : collection.getFields()) {
				if (!bubble.isDummy()) {
					OmrZone zone = new OmrZone();
					zone.setBounds(pageAlignment.alignOmrRectangle(bubble.getBounds()));
					zone.setSensitivity(ocrToOmrSensitivity(getOptions().getOmrSensitivity()));
					omrCmd.getZones().add(zone);
				}
			}
		}
		omrCmd.run(page);


		int idx = 0;
		for (OmrCollection collection : getFields()) {
			LeadRect bounds = new LeadRect();
			for (int i = 0; i < collection.getFields().size(); i++) {
				OmrBubble temp = collection.get(i).clone();

				if (!temp.isDummy()) {

					temp.setChecked(omrCmd.getZones().get(idx).getState() == OmrZoneState.FILLED);

					temp.setConfidence(omrCmd.getZones().get(idx).getConfidence());
					collection.set(i, temp);
					if (bounds.isEmpty()) {
						bounds = omrCmd.getZones().get(idx).getBounds();

					} else {
						bounds = LeadRect.union(bounds, omrCmd.getZones().get(idx).getBounds());
					}
					idx++;
				}
			}


			collection.setIsProcessed(true);

			collection.setBounds(bounds);

		}

		setBounds(pageAlignment.alignRectangle(getBounds()));
		fillResults();
	}


	private void fillResults() {
		List<String> results = new ArrayList<String>();
		int avgConf = 0;
		int successCount = 0;
		// Collections are read first to last when the order is LEFT_TO_RIGHT, or RIGHT_TO_LEFT
		// with ROW_WISE orientation (&& binds before ||); any other combination reads them last to
		// first.
		if (_options.getColumnsReportOrder() == ColumnsReportOrder.LEFT_TO_RIGHT || _options.getColumnsReportOrder() == ColumnsReportOrder.RIGHT_TO_LEFT && _options.getFieldOrientation() == OmrFieldOrientation.ROW_WISE) {

			for (int i = 0; i < getFields().size(); i++) {
				String val = getFields().get(i).getValue();

				if (getFields().get(i).getStatus() != OmrCollectionStatus.FAILED) {
					avgConf += getFields().get(i).getConfidence();

					results.add(val);
					successCount++;

				} else {
					// A failed collection keeps its slot as an empty string but adds nothing to
					// the confidence sum or the success count.
					results.add("");
				}
			}
		} else {

			for (int i = getFields().size() - 1; i >= 0; i--) {
				String val = getFields().get(i).getValue();

				if (getFields().get(i).getStatus() != OmrCollectionStatus.FAILED) {
					avgConf += getFields().get(i).getConfidence();

					results.add(val);
					successCount++;

				} else {
					results.add("");
				}
			}
		}

		_result = new OmrFieldResult();
		if (successCount > 0) {


			// CSV joins with a comma and space, so values A, empty and C give "A, , C"; the other
			// format concatenates them to "AC".
			if (_options.getTextFormat() == OmrTextFormat.CSV) {

				_result.setText(String.join(", ", results));
			} else {

				_result.setText(String.join("", results));
			}


			_result.setStatus(FieldStatus.SUCCESS);
			// Integer mean over successful collections only; confidences 90, 85 and 70 give 245 /
			// 3 = 81.
			_result.setConfidence(avgConf / successCount);
			_result.setResults(results);
			_result.setFieldName(getName());
		} else {
			// With no successful collection the result is FAILED with an empty list, zero
			// confidence and no text.
			_result.setStatus(FieldStatus.FAILED);
			_result.setResults(new ArrayList<String>());
			_result.setConfidence(0);
			_result.setFieldName(getName());
		}
	}

	/**
	 * Returns the first collection's values only, or null when there are no collections.
	 */
	public List<String> getValues() {
		if (getFields() != null && getFields().size() > 0) {
			return getFields().get(0).getValues();
		}

		return null;
	}

	// endIndex is inclusive
	private static List<String> slice(List<String> inputList, int startIndex, int endIndex) {
		// subList gives a view backed by inputList, not a copy; start 3 and end 5 yield elements
		// 3, 4 and 5.
		return inputList.subList(startIndex, endIndex + 1);
	}

	public void setValues(List<String> values) {
		if (getOptions().getFieldOrientation() == OmrFieldOrientation.FREE_FLOW) {
			// Free-flow needs at least as many values as bubbles in the single collection; any
			// extra values are dropped.
			if (values.size() < _fields.get(0).getFields().size()) {
				throw new InvalidOperationException("values count does not equal the fields count");
			}
			List<String> fieldValues = slice(values, 0, _fields.get(0).getFields().size() - 1);
			getFields().get(0).setValues(fieldValues);
			return;
		}

		if (getFieldBubbleLayoutType() == OmrFieldBubbleLayoutType.BUBBLE_WITH_LABEL) {
			// With labelled bubbles the list covers the whole grid, rows times columns.
			if (values.size() != _columnsCount * _rowsCount) {

				throw new InvalidOperationException("values count does not equal the fields count");
			}

			if (getOptions().getFieldOrientation() == OmrFieldOrientation.ROW_WISE) {
				for (int i = 0; i < _rowsCount; i++) {
					// Row i takes values from i*columns through i*columns+columns-1; with 4
					// columns, row 1 gets values 4 to 7.
					List<String> fieldValues = slice(values, i * _columnsCount, i * _columnsCount + _columnsCount - 1);
					getFields().get(i).setValues(fieldValues);
				}
			} else {
				for (int i = 0; i < _columnsCount; i++) {
					// Column i takes values from i*rows through i*rows+rows-1.
					List<String> fieldValues = slice(values, i * _rowsCount, i * _rowsCount + _rowsCount - 1);
					getFields().get(i).setValues(fieldValues);
				}
			}
			return;
		}

		// Otherwise every collection receives the same full list, whose size must equal the column
		// count for row-wise or the row count for column-wise.
		if (_options.getFieldOrientation() == OmrFieldOrientation.ROW_WISE) {
			if (values.size() != _columnsCount) {
				throw new InvalidOperationException("values count does not equal the column count");
			}
		} else if (_options.getFieldOrientation() == OmrFieldOrientation.COLUMN_WISE) {
			if (values.size() != _rowsCount) {
				throw new InvalidOperationException("values count does not equal the row count");
			}
		}


		if (_options.getFieldOrientation() != OmrFieldOrientation.FREE_FLOW) {
			for (OmrCollection collection : getFields()) {
				collection.setValues(values);
			}
		}
	}

	/**
	 * When false, the next updateOptions call skips regrouping once and sets it back to true;
	 * clone clears it.
	 */
	private boolean _updateOrientation = true;

	/**
	 * updateOrientation runs before _options is replaced, so during regrouping _options still
	 * holds the old orientation, which the free-flow branch reads to index the old collections.
	 */
	private void updateOptions(OmrFieldOptions options) {
		if (!_updateOrientation) {
			_updateOrientation = true;
		} else {
			if (_options.getFieldOrientation() != options.getFieldOrientation()) {
				updateOrientation(options.getFieldOrientation());
			}
		}
		_options = options.clone();
	}

	/**
	 * Regroups the same bubble objects into new collections named by index and parented to this
	 * field; each collection's bounds are the union of its non-dummy bubbles and their non-empty
	 * label bounds.
	 */
	private void updateOrientation(OmrFieldOrientation orientation) {
		List<OmrCollection> newFields = new ArrayList<OmrCollection>();

		if (orientation == OmrFieldOrientation.COLUMN_WISE) {
			// Returns unchanged when there are no collections, or when there is already one
			// collection per column and the grid is not square.
			if (_fields.size() == 0 ||
					(_fields.size() == _columnsCount || _columnsCount == _rowsCount) && _rowsCount != _columnsCount) {
				return;
			}

			for (int i = 0; i < _columnsCount; i++) {
				OmrCollection newCollection = new OmrCollection();
				LeadRect bounds = new LeadRect();
				newCollection.setName("Column " + i);
				for (int j = 0; j < _rowsCount; j++) {
					// Reads the old collections as rows: collection j, bubble i, for j below the
					// row count and i below the column count.
					newCollection.getFields().add(_fields.get(j).get(i));

					if (!_fields.get(j).get(i).isDummy()) {
						if (bounds.isEmpty()) {
							bounds = _fields.get(j).get(i).getBounds();
						} else {
							bounds = LeadRect.union(bounds, _fields.get(j).get(i).getBounds());
						}

						if (!_fields.get(j).get(i).getLabelBounds().isEmpty()) {
							bounds = LeadRect.union(bounds, _fields.get(j).get(i).getLabelBounds());
						}
					}
				}
				newCollection.setBounds(bounds);
				newCollection.setParent(this);
				newFields.add(newCollection);
			}

			_fields.clear();
			_fields = newFields;
		} else if (orientation == OmrFieldOrientation.ROW_WISE) {
			if (_fields.size() == 0 ||
					(_fields.size() == _rowsCount || _rowsCount == _columnsCount) && _rowsCount != _columnsCount) {
				return;
			}

			// Regrouping goes ahead only if at least one collection is taller than it is wide.
			boolean rearrangeFields = false;

			for (int i = 0; i < _fields.size(); i++) {
				if (_fields.get(i).getBounds().getHeight() > _fields.get(i).getBounds().getWidth()) {
					rearrangeFields = true;
				}
			}

			if (!rearrangeFields) {
				return;
			}

			for (int i = 0; i < _rowsCount; i++) {
				OmrCollection newOmrCollection = new OmrCollection();
				LeadRect bounds = new LeadRect();
				newOmrCollection.setName("Row " + i);
				for (int j = 0; j < _columnsCount; j++) {
					// Reads the old collections as columns: collection j, bubble i.
					newOmrCollection.getFields().add(_fields.get(j).get(i));

					if (!_fields.get(j).get(i).isDummy()) {
						if (bounds.isEmpty()) {
							bounds = _fields.get(j).get(i).getBounds();
						} else {
							bounds = LeadRect.union(bounds, _fields.get(j).get(i).getBounds());
						}

						if (!_fields.get(j).get(i).getLabelBounds().isEmpty()) {
							bounds = LeadRect.union(bounds, _fields.get(j).get(i).getLabelBounds());
						}
					}
				}

				newOmrCollection.setBounds(bounds);
				newOmrCollection.setParent(this);
				newFields.add(newOmrCollection);
			}
			_fields.clear();
			_fields = newFields;
		} else {
			if (_fields.size() == 0) {
				return;
			}

			// A single collection holding more than one bubble, on a grid of at most one row and
			// one column, is left as it is.
			if (_fields.size() == 1 && _fields.get(0).getFields().size() > 1 && _rowsCount <= 1 && _columnsCount <= 1) {
				return;
			}
			OmrCollection newOmrCollection = new OmrCollection();
			LeadRect bounds = new LeadRect();
			newOmrCollection.setName("");
			for (int i = 0; i < _rowsCount; i++) {
				for (int j = 0; j < _columnsCount; j++) {
					// Bubbles are taken row by row; a column-wise field holds them by column.
					OmrBubble bubble = _options.getFieldOrientation() == OmrFieldOrientation.COLUMN_WISE ? _fields.get(j).get(i) : _fields.get(i).get(j);
					// Dummy bubbles are left out of the free-flow collection, while the row and
					// column regroupings keep them.
					if (!bubble.isDummy()) {
						newOmrCollection.getFields().add(bubble);
						if (bounds.isEmpty()) {
							bounds = bubble.getBounds();
						} else {
							bounds = LeadRect.union(bounds, bubble.getBounds());
						}

						if (!bubble.getLabelBounds().isEmpty()) {
							bounds = LeadRect.union(bounds, bubble.getLabelBounds());
						}
					}
				}
			}

			newOmrCollection.setBounds(bounds);
			newOmrCollection.setParent(this);
			newFields.add(newOmrCollection);
			_fields.clear();
			_fields = newFields;
			// The whole field is now one collection, so the grid is reset to 1 by 1.
			_columnsCount = 1;
			_rowsCount = 1;
		}
	}
}

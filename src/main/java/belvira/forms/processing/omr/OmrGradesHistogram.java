package belvira.forms.processing.omr;

/**
	*  Represents the histograms object from an OMR Statistics object, containing data on how many forms got a particular grade.
	*/
public class OmrGradesHistogram {

	/**
	 * getData returns this array itself. Only clone copies it.
	 */
	int[] _data;

	/**
		*  Gets or sets the histograms class data.
		*/
	public int[] getData() {
		return _data;
	}

	void setData(int[] value) {
		this._data = value;
	}

	/**
		*  Clones the histograms object.
		*
		*  @return An OmrGradesHistogram instance which is a copy of the histograms object this method is called from.
		*/
	@Override
	public OmrGradesHistogram clone() {
		OmrGradesHistogram histo = new OmrGradesHistogram();
		// A null or empty array clones to null.
		if (_data != null && _data.length > 0) {
			histo._data = new int[_data.length];
			System.arraycopy(_data, 0, histo._data, 0, _data.length);
		} else {
			histo._data = null;
		}
		return histo;
	}
}

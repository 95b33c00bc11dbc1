package belvira.forms.processing.omr;

/**
	*  Represents the statistics class of an OmrTemplate template form, having properties such as Mean, Median, StandardDeviation, TotalForms, NumberPass, NumberFail, GradesHistogram.
	*/
public class OmrGradesStatistics {

	double _mean;

	/**
		*  Gets or sets the mean value obtained in the statistics class.
		*/
	public double getMean() {
		return _mean;
	}

	void setMean(double value) {
		this._mean = value;
	}

	double _median;

	/**
		*  Gets or sets the median value obtained in the statistics class.
		*/
	public double getMedian() {
		return _median;
	}

	void setMedian(double value) {
		this._median = value;
	}

	double _standardDeviation;

	/**
		*  Gets or sets the standard deviation value obtained in the statistics class.
		*/
	public double getStandardDeviation() {
		return _standardDeviation;
	}

	void setStandardDeviation(double value) {
		this._standardDeviation = value;
	}

	int _numberPass;

	/**
		*  Gets or sets the number of passsed forms obtained in the statistics class.
		*/
	public int getNumberPass() {
		return _numberPass;
	}

	void setNumberPass(int value) {
		this._numberPass = value;
	}

	int _numberFail;

	/**
		*  Gets or sets the number of failed forms obtained in the statistics class.
		*/
	public int getNumberFail() {
		return _numberFail;
	}

	void setNumberFail(int value) {
		this._numberFail = value;
	}

	int _totalForms;

	/**
		*  Gets or sets the total number of forms.
		*/
	public int getTotalForms() {
		return _totalForms;
	}

	void setTotalForms(int value) {
		this._totalForms = value;
	}

	double _lowestGrade;

	/**
		*  Gets or sets the lowest grade value obtained from graded forms.
		*/
	public double getLowestGrade() {
		return _lowestGrade;
	}

	void setLowestGrade(double value) {
		this._lowestGrade = value;
	}

	double _highestGrade;

	/**
		*  Gets or sets the highest grade value obtained from graded forms.
		*/
	public double getHighestGrade() {
		return _highestGrade;
	}

	void setHighestGrade(double value) {
		this._highestGrade = value;
	}

	/**
	 * Starts non-null, so clone and getGradesHistogram work before any histogram is set.
	 */
	OmrGradesHistogram _gradesHistogram = new OmrGradesHistogram();

	/**
		*  Gets or sets the omr Histogram object.
		*/
	public OmrGradesHistogram getGradesHistogram() {
		// Returns a copy, so callers cannot change the stored histogram.
		return _gradesHistogram.clone();
	}

	void setGradesHistogram(OmrGradesHistogram value) {
		this._gradesHistogram = value;
	}

	/**
		*  Clones the statistics object.
		*
		*  @return An OmrGradesStatistics instance which is a copy of the statistics object this method is called from.
		*/
	@Override
	public OmrGradesStatistics clone() {
		OmrGradesStatistics gradesStatistics = new OmrGradesStatistics();
		gradesStatistics._mean = this._mean;
		gradesStatistics._median = this._median;
		gradesStatistics._standardDeviation = this._standardDeviation;
		gradesStatistics._numberPass = this._numberPass;
		gradesStatistics._numberFail = this._numberFail;
		gradesStatistics._totalForms = this._totalForms;
		gradesStatistics._lowestGrade = this._lowestGrade;
		gradesStatistics._highestGrade = this._highestGrade;
		// The histogram is deep copied. All other fields are primitives.
		gradesStatistics._gradesHistogram = this._gradesHistogram.clone();
		return gradesStatistics;
	}
}

/*
 * Grades a set of recognized OMR forms against an answer form and summarizes the results. The
 * two-argument constructor builds one ObjectiveGrade per gradeable OMR field of the answer form
 * and tallies, per question, how often each value was marked across all filled forms. gradeForms
 * scores each filled form by matching each of its OMR fields to the grade whose bounds overlap it
 * most, stores the score and percentage on the form, then computes min, max, mean, median,
 * standard deviation, pass/fail counts and a histogram. The no-argument constructor leaves the
 * grades empty, so gradeForms throws unless grades are supplied through setGrades.
 */
package belvira.forms.processing.omr;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import belvira.InvalidOperationException;
import belvira.LeadRect;
import belvira.RasterException;
import belvira.RasterSupport;
import belvira.RasterSupportType;
import belvira.forms.processing.omr.fields.Field;
import belvira.forms.processing.omr.fields.OmrCollection;
import belvira.forms.processing.omr.fields.OmrField;

/**
	*  Class for engine to Analyze OMR Filled Forms
	*/
public class OmrAnalysisEngine
{
	/**
	 * Forms that are graded and tallied; the two-argument constructor stores the caller's list
	 * itself.
	 */
	private List<IRecognitionForm> _filledForms;

	/**
		*  Gets the result of this instance's forms set
		*/
	public List<IRecognitionForm> getFilledForms() {
		return this._filledForms;
	}
	/**
		*  Sets the result of this instance's forms set
		*/
	public void setFilledForms(List<IRecognitionForm> value) {
		this._filledForms = value;
	}

	private List<BaseGrade> _grades;

	/**
		*  Gets the result of this instance's grades set
		*/
	public List<BaseGrade> getGrades() {
		return this._grades;
	}
	/**
		*  Sets the result of this instance's grades set
		*/
	public void setGrades(List<BaseGrade> value) {
		this._grades = value;
	}

	/**
	 * Compared with each rounded percentage grade using >=, so a grade equal to it passes; both
	 * constructors set it to 50.0.
	 */
	private double _passingScore;

	/**
		*  Gets the result of this instance's passing score set
		*/
	public double getPassingScore() {
		return this._passingScore;
	}
	/**
		*  Sets the result of this instance's passing score set
		*/
	public void setPassingScore(double value) {
		this._passingScore = value;
	}

	/**
	 * Rounded percentage grade of each filled form, in list order; gradeForms clears and rebuilds
	 * it on each call.
	 */
	private List<Double> _gradesList;
	private IRecognitionForm _answersForm;

	private Map<String, QuestionAnswers> _questionsAnswers;

	/**
		*  Gets the result of this instance's QuestionsAnswers set
		*/
	public Map<String, QuestionAnswers> getQuestionsAnswers() {
		return this._questionsAnswers;
	}
	/**
		*  Sets the result of this instance's QuestionsAnswers set
		*/
	public void setQuestionsAnswers(Map<String, QuestionAnswers> value) {
		this._questionsAnswers = value;
	}

	/**
	 * Answer-count key for a question whose collection value is empty on a filled form.
	 */
	static String BLANK = "[BLANK]";

	/**
	 * Scale for HALF_UP rounding of the statistics; with 2, a mean of 83.3333 is reported as
	 * 83.33.
	 */
	private int _decimalPlace = 2;

	/**
		*  Gets the decimal place for grade values
		*/
	public int getDecimalPlace() {
		return this._decimalPlace;
	}
	/**
		*  Sets the decimal place for grade values
		*/
	public void setDecimalPlace(int value) {
		this._decimalPlace = value;
	}

	/**
		*  Initializes a new instance of the OmrAnalysisEngine class.
		*/
	public OmrAnalysisEngine() {
		if (RasterSupport.isLocked(RasterSupportType.OMR))
			throw new RasterException("Omr support is locked.");

		_filledForms = new ArrayList<IRecognitionForm>();
		_grades = new ArrayList<BaseGrade>();
		_gradesList = new ArrayList<Double>();
		_passingScore = 50.0;
	}

	/**
		*  Initializes a new instance of the OmrAnalysisEngine class.
		*
		*  @param filledForms Fully recognized FilledForms.
		*  @param answersForm AnswerForm (optional).
		*/
	public OmrAnalysisEngine(List<IRecognitionForm> filledForms, IRecognitionForm answersForm) {
		if (RasterSupport.isLocked(RasterSupportType.OMR))
			throw new RasterException("Omr support is locked.");

		_filledForms = filledForms;
		_answersForm = answersForm;
		// With a null answersForm, no grades are built and gradeForms throws.
		fillGradesObjects(answersForm);
		fillQuestionsAnswersEx();
		_gradesList = new ArrayList<Double>();
		_passingScore = 50.0;
	}

	/**
	 * Uses the answer form, or else the first filled form, as the list of questions, keyed "Page
	 * <n> <field> <collection>". Counts start at zero for every option value of the reference
	 * collection. If neither form exists, the map is left unchanged.
	 */
	private void fillQuestionsAnswersEx() {
		IRecognitionForm form = _answersForm;

		if (form == null && _filledForms != null && _filledForms.size() > 0) {
			form = _filledForms.get(0);
		}

		if (form != null) {
			_questionsAnswers = new HashMap<String, QuestionAnswers>();

			for (Page page : form.getPages()) {
				for (Field field : page.getFields()) {
					// Exact class comparison, so subclasses of OmrField are not tallied here.
					if (field.getClass() == OmrField.class) {
						Map<String, QuestionAnswers> currentQuestionAnswers = new HashMap<String, QuestionAnswers>();
						OmrField omrField = (OmrField) field;

						for (int i = 0; i < omrField.getFields().size(); i++) {
							QuestionAnswers answers = new QuestionAnswers();
							// The answer recorded is the value read on the reference form.
							answers.setAnswer(omrField.getFields().get(i).getValue());
							answers.setName(String.format("Page %d %s %s", page.getPageNumber(), omrField.getName(), omrField.getFields().get(i).getName()));

							answers.setAnswersCount(new HashMap<String, Integer>());
							for (int j = 0; j < omrField.getFields().get(i).getFields().size(); j++) {
								answers.getAnswersCount().put(omrField.getFields().get(i).getFields().get(j).getValue(), 0);
							}

							currentQuestionAnswers.put(answers.getName(), answers);
						}

						//Now fill the answers
						//Go through all the forms.

						for (IRecognitionForm filledForm : _filledForms) {
							// Each filled form is matched by page number, then by the first OMR
							// field with the same name.
							Page filledPage = filledForm.getPages().getPage(page.getPageNumber());
							OmrField filledOmrField = null;
							for (Field filledField : filledPage.getFields()) {
								if (filledField.getClass() == OmrField.class && filledField.getName().equals(omrField.getName())) {
									filledOmrField = (OmrField)filledField;
									break;
								}
							}

							if (filledOmrField != null) {
								for (int i = 0; i < filledOmrField.getFields().size(); i++) {
									OmrCollection omrCollection = filledOmrField.getFields().get(i);
									// A non-empty value is counted under itself, or added with
									// count 1 if it is not a seeded option. With options A and B,
									// two forms reading A and one blank give {A:2, B:0,
									// [BLANK]:1}.
									if (!omrCollection.getValue().isEmpty()) {
										for (Map.Entry<String, QuestionAnswers> entry : currentQuestionAnswers.entrySet()) {
											// The key is rebuilt in the same format as the
											// seeding, so only the collection with the same page,
											// field and name is counted.
											if (entry.getKey().equals(String.format("Page %d %s %s", filledPage.getPageNumber(), filledOmrField.getName(), omrCollection.getName()))) {
												if (entry.getValue().getAnswersCount().containsKey(omrCollection.getValue())) {
													for (Map.Entry<String, Integer> answersCountEntry : entry.getValue().getAnswersCount().entrySet()) {
														if (answersCountEntry.getKey().equals(omrCollection.getValue())) {
															answersCountEntry.setValue(answersCountEntry.getValue() + 1);
														}
													}
												}
												else {
													entry.getValue().getAnswersCount().put(omrCollection.getValue(), 1);
												}
											}
										}
									}
									else
									{
										for (Map.Entry<String, QuestionAnswers> entry : currentQuestionAnswers.entrySet()) {
											if (entry.getKey().equals(String.format("Page %d %s %s", filledPage.getPageNumber(), filledOmrField.getName(), omrCollection.getName()))) {
												// merge adds the BLANK entry at 1 on its first
												// occurrence and increments it after that.
												entry.getValue().getAnswersCount().merge(BLANK, 1, Integer::sum);
											}
										}
									}
								}
							}

						}
						// Entries with an existing key replace the earlier entry.
						for (Map.Entry<String, QuestionAnswers> kvp : currentQuestionAnswers.entrySet()) {

							_questionsAnswers.put(kvp.getKey(), kvp.getValue());
						}
					}
				}
			}
		}



	}

	/**
		*  Grades the filled forms by comparing against the answer form.
		*
		*  @return the statistics of grading operation.
		*/
	public OmrGradesStatistics gradeForms() {
		// Without at least one gradeable field there is nothing to score against.
		if (_grades == null || _grades.size() == 0)
			throw new InvalidOperationException("answersForm does not contain any field with GradeThisField option enabled");

		// Each call grades every form afresh: the grades and answer counts of an earlier call are
		// dropped first.
		_gradesList.clear();
		for (BaseGrade grade : _grades)
			if (grade instanceof ObjectiveGrade && ((ObjectiveGrade) grade).getQuestionsAnswers() != null)
				for (QuestionAnswers answers : ((ObjectiveGrade) grade).getQuestionsAnswers().values())
					answers.getAnswersCount().replaceAll((answer, count) -> 0);
		// Forms are graded in list order, and each result is the percentage rounded to a whole
		// number.
		for (IRecognitionForm filledForm : _filledForms) {
			_gradesList.add(gradeForm(filledForm));
		}

		return generateStats(_gradesList);
	}

	/**
		*  Gets the total score, that the filled forms should have, if all the objective questions are answered correctly.
		*/
	public double getFormFullScore() {
		// Only grades whose class is exactly ObjectiveGrade add to the total; gradeForm divides by
		// this sum.
		double fullGrade = 0;
		for (BaseGrade gradeObject : _grades) {
			if (gradeObject.getClass() == ObjectiveGrade.class) {
				fullGrade += gradeObject.getRegionFullScore();
			}
		}
		return fullGrade;
	}

	private void fillGradesObjects(IRecognitionForm answersForm) {
		_grades = new ArrayList<BaseGrade>();

		if (answersForm != null && answersForm.getPages() != null) {
			for (int i = 0; i < answersForm.getPages().size(); i++) {
				Page page = answersForm.getPages().get(i);

				for (int j = 0; j < page.getFields().size(); j++) {
					Field field = page.getFields().get(j);
					if (field.getClass() == OmrField.class) {
						OmrField omrField = (OmrField) field;
						//Check if this is an objective question or subjective
						if (omrField.getOptions().getGradeThisField()) {

							// A correct grade of zero or less is replaced by 1.0, so each graded
							// question is worth at least one point.
							_grades.add(new ObjectiveGrade(omrField, page.getPageNumber(),
								(omrField.getOptions().getCorrectGrade() > 0.0 ? omrField.getOptions().getCorrectGrade() : 1.0), //correctGrade
								omrField.getOptions().getIncorrectGrade(), //incorrectGrade
								omrField.getOptions().getNoResponseGrade())); //noResponseGrade
						}
					}
				}
			}
		}
	}

	private OmrGradesStatistics generateStats(List<Double> gradesList) {
		if (gradesList == null || gradesList.size() == 0)
			return new OmrGradesStatistics();

		double mean = 0.0;
		double median = 0.0;
		double standardDev = 0.0;
		double variance = 0.0;
		// Starting at the extremes lets the first grade replace both min and max.
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;
		int numPass = 0;
		int numFail = 0;
		// One bin per whole percentage from 0 to 100; a grade outside that range is left out of
		// the histogram but still counts in the other figures.
		int[] histogramData = new int[101]; //[0-100]

		for (int i = 0; i < gradesList.size(); i++) {
			if (gradesList.get(i) > max) {
				max = gradesList.get(i);
			}
			if (gradesList.get(i) < min) {
				min = gradesList.get(i);
			}
			mean += gradesList.get(i);

			if (gradesList.get(i) >= _passingScore) {
				numPass++;
			}
			else {
				numFail++;
			}

			//Update histogram data
			int histIdx = (int) gradesList.get(i).doubleValue();
			if (histIdx >= 0 && histIdx <= 100)
				histogramData[histIdx]++;
		}

		// Population variance divides by n: grades 60 and 80 give mean 70, variance (100+100)/2 =
		// 100 and standard deviation 10.
		mean = mean / gradesList.size();
		for (int i = 0; i < gradesList.size(); i++) {
			variance += Math.pow((gradesList.get(i) - mean), 2);
		}

		variance = variance / gradesList.size();
		standardDev = Math.sqrt(variance);

		List<Double> medianList = new ArrayList<Double>();
		// The sort works on a copy, so _gradesList keeps form order.
		for (int i = 0; i < _gradesList.size(); i++) {
			medianList.add(_gradesList.get(i));
		}
		Collections.sort(medianList);

		if (medianList.size() > 0) {
			if (medianList.size() == 1) {
				median = medianList.get(0);
			}
			else {
				// With an even count the two middle values are averaged: sorted 60, 70, 80, 90
				// gives (70+80)/2 = 75.
				if (medianList.size() % 2 == 0) {
					//get average of numbers in the middle indices
					median = (medianList.get((medianList.size() / 2) - 1) + medianList.get((medianList.size() / 2))) / 2d;
				}
				else
				{
					median = medianList.get(medianList.size() / 2);
				}
			}
		}

		//Update grades values based on DecimalPlaces property
		OmrGradesStatistics stats = new OmrGradesStatistics();
		stats.setLowestGrade(BigDecimal.valueOf(min).setScale(getDecimalPlace(), RoundingMode.HALF_UP).doubleValue());
		stats.setHighestGrade(BigDecimal.valueOf(max).setScale(getDecimalPlace(), RoundingMode.HALF_UP).doubleValue());
		stats.setMean(BigDecimal.valueOf(mean).setScale(getDecimalPlace(), RoundingMode.HALF_UP).doubleValue());
		stats.setStandardDeviation(BigDecimal.valueOf(standardDev).setScale(getDecimalPlace(), RoundingMode.HALF_UP).doubleValue());
		stats.setMedian(BigDecimal.valueOf(median).setScale(getDecimalPlace(), RoundingMode.HALF_UP).doubleValue());
		// The total is the size of the filled-forms list.
		stats.setTotalForms(_filledForms.size());
		stats.setNumberFail(numFail);
		stats.setNumberPass(numPass);

		//Set histogram values
		OmrGradesHistogram omrGradesHistogram = new OmrGradesHistogram();
		omrGradesHistogram.setData(histogramData);
		stats.setGradesHistogram(omrGradesHistogram);

		//Fill QuestionsAnswers array
		fillQuestionsAnswers();

		return stats;
	}

	/**
	 * Replaces the question map with the counts held by the grade objects, which assumes every
	 * grade is an ObjectiveGrade.
	 */
	private void fillQuestionsAnswers() {
		_questionsAnswers = new HashMap<String, QuestionAnswers>();

		for (int i = 0; i < _grades.size(); i++) {
			ObjectiveGrade grade = (ObjectiveGrade) _grades.get(i);
			for (Map.Entry<String, QuestionAnswers> kvp : grade.getQuestionsAnswers().entrySet()) {
				_questionsAnswers.put(kvp.getKey(), kvp.getValue());
			}

		}
	}

	/**
	 * For each OMR field (instanceof, so subclasses count), the grade with the largest overlap
	 * area scores it. A tie keeps the earlier grade because the comparison is strict, and a field
	 * overlapping no grade adds nothing.
	 */
	private double gradeForm(IRecognitionForm filledForm) {
		double score = 0;

		for (Page page : filledForm.getPages()) {
			//Go through all the fields in this page.
			for (int i = 0; i < page.getFields().size(); i++) {
				OmrField field = page.getFields().get(i) instanceof OmrField ? (OmrField) page.getFields().get(i) : null;
				if (field != null) {
					int maxIntersectionIdx = -1;
					// Starting below zero lets even a zero-area intersection be selected.
					int maxIntersection = -1;
					for (int j = 0; j < _grades.size(); j++) {
						BaseGrade gradeObject = _grades.get(j);
						//Get the grade object using the most intersection fields area
						if (field.getBounds().intersectsWith(gradeObject.getFieldBounds())) {

							LeadRect intersection = LeadRect.intersect(field.getBounds(), gradeObject.getFieldBounds());
							if (intersection.getWidth() * intersection.getHeight() > maxIntersection) {
								maxIntersection = intersection.getWidth() * intersection.getHeight();
								maxIntersectionIdx = j;
							}
						}
					}

					if (maxIntersectionIdx != -1) {
						score += _grades.get(maxIntersectionIdx).gradeField(field, page.getPageNumber());
					}
				}
			}
		}

		filledForm.setScore(score);
		// The unrounded percentage is stored on the form; a score of 8.36 out of a full score of
		// 10 stores 83.6 and returns 84.
		filledForm.setGrade(score / getFormFullScore() * 100);

		return Math.round(filledForm.getGrade());
	}
}

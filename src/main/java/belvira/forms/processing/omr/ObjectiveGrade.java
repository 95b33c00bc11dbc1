package belvira.forms.processing.omr;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import belvira.ArgumentNullException;
import belvira.InvalidOperationException;
import belvira.forms.processing.omr.fields.FieldStatus;
import belvira.forms.processing.omr.fields.OmrCollection;
import belvira.forms.processing.omr.fields.OmrField;
import belvira.forms.processing.omr.fields.OmrFieldResult;

/**
 * A class to grade the multiple choice Fields using objective grading.
 */
public class ObjectiveGrade extends BaseGrade {
	private double _correctGrade;

	/**
	 * Positive value to increase the grade when the multiple choice is answered correctly
	 */
	public double getCorrectGrade() {
		return _correctGrade;
	}

	public void setCorrectGrade( double value) {
		_correctGrade = value;
	}

	private double _incorrectGrade;

	/**
	 * Positive value to decrease the grade when the multiple choice is answer incorrectly
	 */
	public double getIncorrectGrade() {
		return _incorrectGrade;
	}

	public void setIncorrectGrade( double value) {
		_incorrectGrade = value;
	}

	private double _noResponseGrade;

	/**
	 * Positive value to decrease the grade when the choice that is skipped
	 */
	public double getNoResponseGrade() {
		return _noResponseGrade;
	}

	public void setNoResponseGrade( double value) {
		_noResponseGrade = value;
	}

	private List<String> _answersKey;

	/**
	 * The ArrayList that holds the string of answers for each OmrCollection of the OmrField. For
	 * example, if you have 3 OmrBubbles, that have values of A,B and C and then 3 OmrCollection
	 * with 3 OmrBubbles each,
	 * the AnswersKey might look Like this:
	 * AnswersKey.Add( "A|B|C" );
	 * AnswersKey.Add("A|C|B");
	 * AnswersKey.Add("A|A|A");
	 * There should be exactly 3 items in the array.
	 * To answer a skipped question, leave an empty string add at the desired index.
	 */
	public List<String>  getAnswersKey() {
		return _answersKey;
	}

	public void setAnswersKey( List<String> value) {
		_answersKey = value;
	}
	private Map<String, QuestionAnswers> _questionsAnswers;

	/**
	 * A dictionary that holds all the answers and the number of times each answer was selected by
	 * the students.
	 * You can use this property to view a statistical analysis report for each question.
	 */
	public Map<String, QuestionAnswers> getQuestionsAnswers() {
		return _questionsAnswers;
	}

	public void setQuestionsAnswers( Map<String, QuestionAnswers> value) {
		_questionsAnswers = value;
	}

	private double _regionFullScore ;
	/**
	 * Leaves the region full score at zero and the questions-answers map unset; decimal places
	 * default to 2.
	 */
	public ObjectiveGrade() {
		_answersKey = new ArrayList<String>();
		setDecimalPlace( 2);
	}

	/**
	 * Creates a new instance of the ObjectiveGrade class.
	 * 
	 * @param answerField
	 *            The OmrField to be graded. Cannot be null.
	 * @param pageNumber
	 *            The page number for which you want to grade.
	 * @param correctGrade
	 *            Positive value to increase the grade when the multiple choice is answered
	 *            correctly
	 * @param incorrectGrade
	 *            Positive value to decrease the grade when the multiple choice is answer
	 *            incorrectly
	 * @param noResponseGrade
	 *            Positive value to decrease the grade when the choice is skipped
	 * 
	 */
	public ObjectiveGrade( OmrField answerField, int pageNumber, double correctGrade, double incorrectGrade,
			double noResponseGrade) {
		if (answerField == null) {
			throw new ArgumentNullException( "answerField cannot be null");
		}

		if (answerField.getResult() == null) {
			throw new InvalidOperationException("answerField has not been recognized");
		}

		// Only FAILED is rejected; any other status is accepted as an answer field.
		if (answerField.getResult().getStatus() == FieldStatus.FAILED) {
			throw new InvalidOperationException(
					"Fields used in grading should have field.Result.Status == FieldStatus.Success");
		}

		_correctGrade = correctGrade;
		_incorrectGrade = incorrectGrade;
		_noResponseGrade = noResponseGrade;
		setDecimalPlace( 2);

		setFieldBounds(answerField.getBounds());

		// Calculate the RegionFullScore
		_regionFullScore = 0;
		for (OmrCollection omrCollection : answerField.getFields()) {
			_regionFullScore += omrCollection.getCorrectGrade();
		}

		// Fill the AnswerKey
		_answersKey = new ArrayList<String>();
		for (int i = 0; i < answerField.getFields().size(); i++) {
			_answersKey.add( ((OmrFieldResult) answerField.getResult()).getResults().get(i));

		}

		setFieldName(answerField.getName());

		// Keys are "Page <n> <field> <collection>", the same text gradeField rebuilds, so
		// gradeField must get the same page number for counts to land.
		_questionsAnswers = new HashMap<String, QuestionAnswers>();
		// Fill the QuestionsAnswers
		for (int i = 0; i < answerField.getFields().size(); i++) {
			QuestionAnswers questionAnswers = new QuestionAnswers();
			questionAnswers.setAnswer(answerField.getFields().get(i).getValue());
			questionAnswers
					.setName(String.format("Page %d %s %s", pageNumber, answerField.getName(), answerField.getFields().get(i).getName()));

			questionAnswers.setAnswersCount(new HashMap<String, Integer>());
			// Each bubble value starts at 0; bubbles sharing a value share one key.
			for (int j = 0; j < answerField.getFields().get(i).getFields().size(); j++) {
				questionAnswers.getAnswersCount().put(
						answerField.getFields().get(i).getFields().get(j)
								.getValue(), 0);
			}

			// Every question also gets a BLANK counter, starting at 0.
			questionAnswers.getAnswersCount().put(OmrAnalysisEngine.BLANK, 0);
			
			_questionsAnswers.put(questionAnswers.getName(), questionAnswers);
		}
	}

	@Override
	double getRegionFullScore() {
		return _regionFullScore;
	}

	/**
	 * The implementation of the grading calculation. For Objective grading, the algorithm inspects
	 * the OmrFields OmrCollection Value
	 * property and compares them with the values of the AnswerKey and performs the proper grade
	 * calculation.
	 * In case of OmrCollection.GradePartialAnswer = true, the answer is graded based on the number
	 * of
	 * correct answer selected versus
	 * the complete answer, and regardless if the selected answers are correct and are in the
	 * required order,
	 * so for example if the correct answer is "A|C" and the answer marked is "C|A" then the
	 * correctness is 2/2 or 100%.
	 */
	@Override
	double gradeField( OmrField omrField, int pageNumber) {
		if (omrField == null) {
			throw new ArgumentNullException("omrField");
		}

		// The key must have exactly one entry per collection, in the same order.
		if (_answersKey.size() != omrField.getFields().size()) {
			throw new InvalidOperationException(
					"AnswersKey count does not equal the fields count");
		}

		double correct = 0;
		double inCorrect = 0;
		double noResponse = 0;

		// Branch order matters: a blank mark on a keyed question is caught first, so the partial
		// and exact checks below never see it.
		for (int i = 0; i < omrField.getFields().size(); i++) {
			// Count the skipped question and continue
			if (omrField.getFields().get(i).getValue().isEmpty()
					&& !(getAnswersKey().get(i)).isEmpty()) {
				noResponse += omrField.getFields().get(i).getNoResponseGrade();
				for (Map.Entry<String, QuestionAnswers> entry : _questionsAnswers.entrySet()) {
					if (entry.getKey().equals(String.format("Page %d %s %s", pageNumber,
							omrField.getName(), omrField.getFields().get(i).getName()))) {
						entry.getValue().getAnswersCount().merge(OmrAnalysisEngine.BLANK, 1, Integer::sum);
					}
				}
				continue;
			}

			// Partial credit only when the key holds several answers joined by "|" and the mark is
			// not an exact match; an exact match falls to the full-credit branch.
			if (omrField.getFields().get(i).getGradePartialAnswer()
					&& (getAnswersKey().get(i).contains("|")&&
							!omrField.getFields().get(i).getValue().equals(getAnswersKey().get(i)))) {
				List<String> answers = Arrays.asList(getAnswersKey().get(i).split("\\|"));

				List<String> fieldAnswers = Arrays.asList(omrField.getFields().get(i).getValue()
						.split("\\|"));

				int countCorrect = 0;
				for (String fieldAnswer : fieldAnswers) {
					if (answers.contains(fieldAnswer)) {
						countCorrect++;
						for (Map.Entry<String, QuestionAnswers> entry : _questionsAnswers.entrySet()) {

							if (entry.getKey().equals(String.format("Page %d %s %s", pageNumber,
									omrField.getName(), omrField.getFields().get(i).getName()))) {
								for (Map.Entry<String, Integer> answersCountEntry : entry.getValue()
										.getAnswersCount().entrySet()) {

									if (answersCountEntry.getKey().equals(fieldAnswer)) {
										answersCountEntry.setValue(answersCountEntry.getValue() + 1);
									}
								}
							}
						}
					}
				}

				// Order is ignored and marks outside the key add nothing; key "A|B|C" marked "C|A"
				// earns 2/3 of the correct grade, key "A|B" marked "A|D" earns 1/2.
				correct += ((double) countCorrect / answers.size())
						* omrField.getFields().get(i).getCorrectGrade();
			}

			else if (omrField.getFields().get(i).getValue().isEmpty()
					&& getAnswersKey().get(i).isEmpty()
					|| omrField.getFields().get(i).getValue().equals(getAnswersKey().get(i)))

			{
				correct += omrField.getFields().get(i).getCorrectGrade();
				if (!getAnswersKey().get(i).isEmpty()) {

					for (Map.Entry<String, QuestionAnswers> entry : _questionsAnswers.entrySet()) {
						if (entry.getKey().equals(String.format("Page %d %s %s", pageNumber,
								omrField.getName(), omrField.getFields().get(i).getName()))) {
							entry.getValue().getAnswersCount().merge(omrField.getFields().get(i).getValue(), 1, Integer::sum);
						}
					}
				} else {

					for (Map.Entry<String, QuestionAnswers> entry : _questionsAnswers.entrySet()) {
						if (entry.getKey().equals(String.format("Page %d %s %s", pageNumber,
								omrField.getName(), omrField.getFields().get(i).getName()))) {
							entry.getValue().getAnswersCount().merge(OmrAnalysisEngine.BLANK, 1, Integer::sum);
						}
					}
				}
			}

			else {
				// Anything else is incorrect, including a mark on a question whose key is empty.
				inCorrect += omrField.getFields().get(i).getIncorrectGrade();
				if (!getAnswersKey().get(i).isEmpty()) {

					for (Map.Entry<String, QuestionAnswers> entry : _questionsAnswers.entrySet()) {
						if (entry.getKey().equals(String.format("Page %d %s %s", pageNumber,
								omrField.getName(), omrField.getFields().get(i).getName()))) {
							entry.getValue().getAnswersCount().merge(omrField.getFields().get(i).getValue(), 1, Integer::sum);
						}
						
					}
				}
			}
		}

		// The result can be negative; 8 correct at 1, 2 incorrect at 0.25 and 1 blank at 0.5 give
		// 8 - 0.5 - 0.5 = 7.
		double grade = correct - inCorrect - noResponse;

		// valueOf goes through the double's shortest decimal text, so 2.675 at two places rounds
		// half-up to 2.68.
		return BigDecimal.valueOf(grade).setScale(getDecimalPlace(), RoundingMode.HALF_UP).doubleValue();
	}
}

/*
 * Tests grading of recognized answer sheets. The field of a learned template is marked for grading
 * with scores for correct, incorrect and blank answers. Four drawn sheets are recognized, one of
 * them serving as the answer key, and OmrAnalysisEngine scores the other three and gathers pass
 * and fail counts, grade statistics and per-question answer counts. The test also checks that a
 * second gradeForms call gives the same results, and that grading throws once the key's field is
 * no longer marked for grading.
 */
package belvira.forms.processing.omr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import belvira.InvalidOperationException;
import belvira.RasterSupport;
import belvira.RasterSupportType;
import belvira.forms.processing.omr.fields.OmrField;
import belvira.forms.processing.omr.fields.OmrFieldOptions;

public class GradingTest {

	@BeforeAll
	public static void openOmr() {
		RasterSupport.openForTest(RasterSupportType.OMR);
	}

	private static IRecognitionForm sheet(OmrEngine engine, ITemplateForm template, int[][] filled) {
		// Each sheet is drawn shifted by (3, 2) from the template, so recognition has to align it
		// before reading.
		return OmrFieldTest.recognized(engine, template, new FormDrawing(3, 2).block(filled, null));
	}

	@Test
	public void gradesAnswerSheetsWithStatistics() {
		OmrEngine engine = OmrFieldTest.engine();
		ITemplateForm template = OmrFieldTest.learnedTemplate(engine);
		OmrField field = (OmrField) template.getPages().get(0).getFields().get(0);
		field.setValues(List.of("A", "B", "C", "D"));
		OmrFieldOptions options = field.getOptions();
		options.setGradeThisField(true);
		options.setCorrectGrade(2);
		options.setIncorrectGrade(0.5);
		options.setNoResponseGrade(0.25);
		field.setOptions(options);

		IRecognitionForm answers = sheet(engine, template, new int[][] { { 0 }, { 1 }, { 2 }, { 3 }, { 0 }, { 1 } });
		IRecognitionForm allRight = sheet(engine, template, new int[][] { { 0 }, { 1 }, { 2 }, { 3 }, { 0 }, { 1 } });
		IRecognitionForm twoWrongOneBlank = sheet(engine, template, new int[][] { { 1 }, { 0 }, {}, { 3 }, { 0 }, { 1 } });
		IRecognitionForm allBlank = sheet(engine, template, new int[][] { {}, {}, {}, {}, {}, {} });
		OmrAnalysisEngine analysis = new OmrAnalysisEngine(List.of(allRight, twoWrongOneBlank, allBlank), answers);
		analysis.setPassingScore(40);
		// For row 0, allRight picked A, twoWrongOneBlank picked B and allBlank left it empty,
		// which gives A=1, B=1, blank=1. The key sheet is not counted.
		Map<String, Integer> expectedCounts = Map.of("A", 1, "B", 1, "C", 0, "D", 0, OmrAnalysisEngine.BLANK, 1);
		assertEquals(expectedCounts, analysis.getQuestionsAnswers().get("Page 1 Answers Row 0").getAnswersCount());

		OmrGradesStatistics stats = analysis.gradeForms();
		// Six questions at a correct grade of 2 give a full score of 12.
		assertEquals(12, analysis.getFormFullScore());
		assertEquals(12, allRight.getScore());
		assertEquals(100, allRight.getGrade());
		// Rows 3 to 5 are right, scoring 3 × 2 = 6. Rows 0 and 1 are wrong at 0.5 each, and row 2
		// is blank at 0.25, so the score is 6 - 1 - 0.25 = 4.75.
		assertEquals(6 - 1 - 0.25, twoWrongOneBlank.getScore());
		assertEquals(4.75 / 12 * 100, twoWrongOneBlank.getGrade(), 1e-9);
		// Six blanks at 0.25 each give -1.5, which is -12.5 percent of 12.
		assertEquals(-1.5, allBlank.getScore());
		assertEquals(3, stats.getTotalForms());
		// The passing score is 40, so the grades 100 and 40 pass and -12 fails.
		assertEquals(2, stats.getNumberPass());
		assertEquals(1, stats.getNumberFail());
		// The grades are rounded: 100, 40 and -12.
		assertEquals(-12, stats.getLowestGrade());
		assertEquals(100, stats.getHighestGrade());
		// The mean is (100 + 40 - 12) / 3 = 42.67. The median of -12, 40 and 100 is 40.
		assertEquals(42.67, stats.getMean());
		assertEquals(40, stats.getMedian());
		// Deviations from the mean square to about 3287.1, 7.1 and 2988.4. Their sum divided by 3
		// is about 2094.2, and its square root is 45.76.
		assertEquals(45.76, stats.getStandardDeviation());
		int[] histogram = stats.getGradesHistogram().getData();
		assertEquals(1, histogram[100]);
		assertEquals(1, histogram[40]);
		// The histogram is indexed by grade, and the -12 grade lands in no bin, so the bins sum to
		// 2.
		assertEquals(2, Arrays.stream(histogram).sum());
		assertEquals(expectedCounts, analysis.getQuestionsAnswers().get("Page 1 Answers Row 0").getAnswersCount());
		// A rubric maps the picks' share of the best score, 13 of 24, from the pass mark 0.5 up to 1.
		assertEquals(0.77, new RubricGrade(0.5).gradeField((OmrField) allRight.getPages().get(0).getFields().get(0), 1));

		// Grading a second time must not add to the first pass: the statistics, the histogram
		// total and the answer counts all stay the same.
		OmrGradesStatistics again = analysis.gradeForms();
		assertEquals(stats.getMean(), again.getMean());
		assertEquals(stats.getNumberPass(), again.getNumberPass());
		assertEquals(stats.getStandardDeviation(), again.getStandardDeviation());
		assertEquals(2, Arrays.stream(again.getGradesHistogram().getData()).sum());
		assertEquals(expectedCounts, analysis.getQuestionsAnswers().get("Page 1 Answers Row 0").getAnswersCount());

		options.setGradeThisField(false);
		((OmrField) answers.getPages().get(0).getFields().get(0)).setOptions(options);
		OmrAnalysisEngine ungraded = new OmrAnalysisEngine(List.of(allRight), answers);
		assertThrows(InvalidOperationException.class, () -> ungraded.gradeForms());
	}
}

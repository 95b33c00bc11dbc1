package belvira.forms.processing.omr;

import java.math.BigDecimal;
import java.math.MathContext;

import belvira.ArgumentNullException;
import belvira.forms.processing.omr.fields.OmrCollection;
import belvira.forms.processing.omr.fields.OmrCollectionStatus;
import belvira.forms.processing.omr.fields.OmrField;

/**
 * Grades a rubric field by how far along each row the selected bubble sits, mapped into the range
 * from the pass mark up to 1.
 */
public class RubricGrade extends BaseGrade 
{
	/**
	 * Initializes a new instance of the {@link RubricGrade} class.
	 * @param minPercentPass the pass mark percentage
	 */
	public RubricGrade(double minPercentPass) 
	{
		setMinPercentPass(minPercentPass);
		setDecimalPlace(2); //This sets the decimal places of the grade result

	}
	@Override
	double gradeField(OmrField omrField, int pageNumber) 
	{
		if (omrField == null)
			throw new ArgumentNullException("omrField");

		// The best score assumes every row could pick its last column.
		int maxScore = omrField.getRowsCount() * omrField.getColumnsCount();
		int score = 0;

		for (int i = 0; i < omrField.getFields().size(); i++)
		{
			OmrCollection field = (OmrCollection) omrField.getFields().get(i);

			// Only process the success filled fields
			if (field.getStatus() == OmrCollectionStatus.SUCCESS)
			{
				// The selected index is zero-based, so the first choice scores 1.
				score += field.getSelectedIndex() + 1;
			}
		}

		// score and maxScore are both int, so the ratio is 0 unless every pick is the last one,
		// e.g. 7/12 gives 0.
		double rubricScore = ((score / maxScore) * (1 - getMinPercentPass())) + getMinPercentPass();
        // The value is rounded to a whole number before the precision of getDecimalPlace()
        // significant digits is applied.
        return new BigDecimal(Math.round(rubricScore), new MathContext(getDecimalPlace())).doubleValue();
	}
	
	@Override
	double getRegionFullScore()
	{
		return 100;
	}
}

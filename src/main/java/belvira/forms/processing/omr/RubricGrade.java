package belvira.forms.processing.omr;

import java.math.BigDecimal;
import java.math.RoundingMode;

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
			OmrCollection field = omrField.getFields().get(i);

			// Only process the success filled fields
			if (field.getStatus() == OmrCollectionStatus.SUCCESS)
			{
				// The selected index is zero-based, so the first choice scores 1.
				score += field.getSelectedIndex() + 1;
			}
		}

		// The share of the best score, e.g. 7/12, is mapped into the range from the pass mark up to 1.
		double rubricScore = (((double) score / maxScore) * (1 - getMinPercentPass())) + getMinPercentPass();
        // Rounded half-up to getDecimalPlace() decimal places, as ObjectiveGrade rounds.
        return BigDecimal.valueOf(rubricScore).setScale(getDecimalPlace(), RoundingMode.HALF_UP).doubleValue();
	}
	
	@Override
	double getRegionFullScore()
	{
		return 100;
	}
}

package belvira.forms.processing.omr;

import java.io.Serializable;

import belvira.LeadRect;
import belvira.forms.processing.omr.fields.OmrField;

/**
 * Represents the base class for grading OmrFields.
 */
public abstract class BaseGrade implements Serializable {
    /**
     * Set only by code in this package, such as a subclass constructor.
     */
    private LeadRect _fieldBounds;

    /**
     * Returns the bounds of the field, in which this grade belongs to.
     */
    LeadRect getFieldBounds() {
        return _fieldBounds;
    }

    /**
     * Sets the bounds of the field, in which this grade belongs to.
     */
    void setFieldBounds( LeadRect value) {
        _fieldBounds = value;
    }

    /**
     * Stored only; no grading shown here reads it.
     */
    private double _minPercentPass;

    /**
     * Returns the percentage of the full score to pass the test.
     */
    public double getMinPercentPass() {
        return _minPercentPass;
    }

    /**
     * Sets the percentage of the full score to pass the test.
     */
    public void setMinPercentPass( double value) {
        _minPercentPass = value;
    }

    /**
     * Number of places the result of gradeField is rounded to; ObjectiveGrade sets 2.
     */
    private int _decimalPlace;

    /**
     * Returns the number of decimal places to round the grade to.
     */
    public int getDecimalPlace() {
        return _decimalPlace;
    }

    /**
     * Sets the number of decimal places to round the grade to.
     */
    public void setDecimalPlace( int value) {
        _decimalPlace = value;
    }

    /**
     * Set only within this package, from the graded field's name.
     */
    private String _fieldName;

    /**
     * Returns the name of the field to grade.
     */
    public String getFieldName() {
        return _fieldName;
    }

    /**
     * Sets the name of the field to grade.
     */
    void setFieldName( String value) {
        _fieldName = value;
    }

    /**
     * Grades the OmrField. This is where you implement your custom calculation algorithm.
     * 
     * @param omrField
     *            :The object containing the result of an Omr field.
     * @param pageNumber
     *            : The page number of the form, in which the field resides.
     * @return The grade value for the field.
     */
    abstract double gradeField( OmrField omrField, int pageNumber);

    /**
     * Returns the highest score that can be reached for the graded field.
     */
    abstract double getRegionFullScore();
}

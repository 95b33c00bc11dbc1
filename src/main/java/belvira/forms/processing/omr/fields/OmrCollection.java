package belvira.forms.processing.omr.fields;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import belvira.InvalidOperationException;
import belvira.LeadRect;

/**
 * Represents a collection of {@link OmrBubble} objects.
 */
public class OmrCollection implements Serializable
{
	/**
	 * Adds the property changed.
	 *
	 * @param propertyChangeListener
	 *            the property change listener
	 */
	public void addPropertyChangeListener ( PropertyChangeListener propertyChangeListener )
	{
		_propertyChanged.add(propertyChangeListener);
	}
	
	/**
	 * Removes the property changed.
	 *
	 * @param propertyChangeListener
	 *            the property change listener
	 */
	public void removePropertyChangeListener ( PropertyChangeListener propertyChangeListener )
	{
		_propertyChanged.remove(propertyChangeListener);
	}
	
	/**
	 * Gets the note.
	 *
	 * @return the note
	 */
	public String getNote()
	{
		return _note;
	}
	
	/**
	 * Sets the note.
	 *
	 * @param value
	 *            the note value
	 */
	public void setNote ( String value )
	{
		_note = value;
	}
	
	/**
	 * Gets the ID.
	 *
	 * @return the ID
	 */
	public int getId()
	{
		return _id;
	}
	
	/**
	 * Sets the ID.
	 *
	 * @param value
	 *            the ID value
	 */
	public void setId ( int value )
	{
		_id = value;
	}
	
	/**
	 * Gets a value indicating whether the collection allows partial answers.
	 *
	 * @return true if collection allows partial answers, otherwise false.
	 */
	public boolean getGradePartialAnswer()
	{
		return _gradePartialAnswer;
	}
	
	/**
	 * Sets a value indicating whether the collection allows partial answers.
	 *
	 * @param value
	 *            the GradePartialAnswer value
	 */
	public void setGradePartialAnswer ( boolean value )
	{
		_gradePartialAnswer = value;
	}
	
	/**
	 * A list of all selected bubble indices.
	 *
	 * @return the selected indices
	 */
	public List < Integer > getSelectedIndices()
	{
		return _selectedIndices;
	}
	
	/**
	 * Sets the selected indices.
	 *
	 * @param value
	 *            the selected indices value
	 */
	public void setSelectedIndices ( List < Integer > value )
	{
		_selectedIndices = value;
	}
	
	/**
	 * Gets a collection of all selected {@link OmrBubble} objects.
	 */
	
	public List < OmrBubble > getSelectedItems()
	{
		return _selectedItems;
	}
	
	/**
	 * Sets a collection of all selected {@link OmrBubble} objects.
	 */
	public void setSelectedItems ( List < OmrBubble > value )
	{
		_selectedItems = value;
	}
	
	/**
	 * Gets the parent field.
	 *
	 * @return the parent
	 */
	OmrField getParent()
	{
		return _parent;
	}
	
	/**
	 * Sets the parent field.
	 *
	 * @param value
	 *            the parent value
	 */
	public void setParent ( OmrField value )
	{
		_parent = value;
	}
	
	/**
	 * Gets the (recognized)original value from recognition.
	 *
	 * @return the original value
	 */
	public String getOriginalValue()
	{
		return _originalValue;
	}
	
	/**
	 * Sets the (recognized)original value from recognition.
	 *
	 * @param value
	 *            the Original Value
	 */
	public void setOriginalValue ( String value )
	{
		_originalValue = value;
	}
	
	/**
	 * Gets a value that tells whether the value of object is modified by the user or not.
	 *
	 * @return true if the object modified by the user successfully, otherwise false
	 */
	public boolean getUserModified()
	{
		return _userModified;
	}
	
	/**
	 * Sets a value that tells whether the value of object is modified by the user or not.
	 *
	 * @param value
	 *            the User Modified
	 */
	void setUserModified ( boolean value )
	{
		_userModified = value;
	}
	
	/**
	 * Gets the grade of the correct selected item.
	 *
	 * @return the correct grade
	 */
	public double getCorrectGrade()
	{
		// -1 marks "not overridden" and defers to the parent's options; without a parent the raw
		// -1 is returned.
		if ( _correctGrade == -1 && _parent != null )
		{
			return _parent.getOptions().getCorrectGrade();
		}
		else
		{
			return _correctGrade;
		}
	}
	
	/**
	 * Sets the grade of the correct selected item.
	 *
	 * @param value
	 *            the correct value
	 */
	public void setCorrectGrade ( double value )
	{
		// Setting a value equal to the parent's default stores -1, so later changes to the parent
		// default carry through. Setting -1 itself also means "inherit".
		if ( _parent != null && value == _parent.getOptions().getCorrectGrade() )
		{
			_correctGrade = -1;
		}
		else
		{
			_correctGrade = value;
		}
	}
	
	/**
	 * Gets the grade of the incorrect selected item.
	 *
	 * @return the incorrect grade
	 */
	public double getIncorrectGrade()
	{
		if ( _incorrectGrade == -1 && _parent != null )
		{
			return _parent.getOptions().getIncorrectGrade();
		}
		else
		{
			return _incorrectGrade;
		}
	}
	
	/**
	 * Sets the grade of the incorrect selected item.
	 *
	 * @param value
	 *            the incorrect grade
	 */
	public void setIncorrectGrade ( double value )
	{
		if ( _parent != null && value == _parent.getOptions().getIncorrectGrade() )
		{
			_incorrectGrade = -1;
		}
		else
		{
			_incorrectGrade = value;
		}
	}
	
	/**
	 * Gets the grade of the empty string value.
	 *
	 * @return the no response grade
	 */
	public double getNoResponseGrade()
	{
		if ( _noResponseGrade == -1 && _parent != null )
		{
			return _parent.getOptions().getNoResponseGrade();
		}
		else
		{
			return _noResponseGrade;
		}
	}
	
	/**
	 * Sets the grade of the empty string value.
	 *
	 * @param value
	 *            the no response grade
	 */
	public void setNoResponseGrade ( double value )
	{
		if ( _parent != null && value == _parent.getOptions().getNoResponseGrade() )
		{
			_noResponseGrade = -1;
		}
		else
		{
			_noResponseGrade = value;
		}
	}
	
	/**
	 * Gets the status of the collection after recognition.
	 *
	 * @return the Status
	 */
	public OmrCollectionStatus getStatus()
	{
		return _status;
	}
	
	/**
	 * Sets the status of the collection after recognition.
	 *
	 * @param value
	 *            the Status
	 */
	void setStatus ( OmrCollectionStatus value )
	{
		_status = value;
	}
	
	/**
	 * Gets the list of bubbles.
	 *
	 * @return the Bubbles
	 */
	public List < OmrBubble > getFields()
	{
		return _fields;
	}
	
	/**
	 * Sets the list of bubbles.
	 *
	 * @param value
	 *            the Fields
	 */
	public void setFields ( List < OmrBubble > value )
	{
		_fields = value;
	}
	
	/**
	 * Gets the bounding rectangle for this field.
	 *
	 * @return the bounding rectangle for this field.
	 */
	public LeadRect getBounds()
	{
		return _bounds;
	}
	
	/**
	 * Sets the bounding rectangle for this field.
	 *
	 * @param value
	 *            the rectangle
	 */
	public void setBounds ( LeadRect value )
	{
		_bounds = value;
	}
	
	/**
	 * Gets the name that was assigned to this field.
	 *
	 * @return the OMR collection name.
	 */
	public String getName()
	{
		return _name;
	}
	
	/**
	 * Sets the name that was assigned to this field.
	 *
	 * @param value
	 *            the OMR Collection name.
	 */
	public void setName ( String value )
	{
		_name = value;
	}
	
	/**
	 * Gets the average confidence of the bubbles in the collection.
	 *
	 * @return the Confidence
	 */
	public int getConfidence()
	{
		return myGetConfidence();
	}
	
	/**
	 * Gets whether the field was already processed or not.
	 *
	 * @return true if the field is already processed; otherwise, false.
	 */
	boolean getIsProcessed()
	{
		return _isProcessed;
	}
	
	/**
	 * Sets whether the field was already processed or not.
	 *
	 * @param value
	 *            the IsProcessed
	 */
	void setIsProcessed ( boolean value )
	{
		_isProcessed = value;
	}
	
	/**
	 * Gets user data that can can be set in this field.
	 *
	 * @return user data that can can be set in this field.
	 */
	public Object getTag()
	{
		return _tag;
	}
	
	/**
	 * Sets user data that can can be set in this field.
	 *
	 * @param value
	 *            the tag
	 */
	public void setTag ( Object value )
	{
		_tag = value;
	}
	
	private String _name;
	
	private LeadRect _bounds;
	
	private List < OmrBubble > _fields;
	
	private OmrCollectionStatus _status;
	
	private String _originalValue = "";
	
	private int _id;
	
	private List < Integer > _selectedIndices;
	
	private List < OmrBubble > _selectedItems;
	
	private String _note;
	
	private OmrField _parent;
	
	private Object _tag;
	
	private boolean _gradePartialAnswer;
	
	private boolean _userModified = false;
	private transient ArrayList < PropertyChangeListener > _propertyChanged;
	private String _value = "";
	private int _selectedIndex;
	private boolean _isProcessed;
	private double _correctGrade;
	private double _incorrectGrade;
	private double _noResponseGrade;
	
	public OmrCollection()
	{
		_propertyChanged = new ArrayList < PropertyChangeListener > ( );
		setFields ( new ArrayList < OmrBubble > ( ) );
		setStatus ( OmrCollectionStatus.FAILED );
		_selectedIndex = -1;
		_isProcessed = false;
		_correctGrade = -1;
		_incorrectGrade = -1;
		_noResponseGrade = -1;
	}
	
	/**
	 * Listeners belong to the running program and are not saved, so a loaded collection starts without any.
	 */
	private void readObject ( ObjectInputStream in ) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject ( );
		_propertyChanged = new ArrayList < PropertyChangeListener > ( );
	}
	
	/**
	 * Gets the index of the selected item or -1 if no item selected.
	 *
	 * @return the selected index
	 */
	public int getSelectedIndex()
	{
		// The result is computed once per processing pass: it runs only while no index is cached
		// and the collection is marked processed; setValue resets the cache to -1 so the next call
		// recomputes it.
		if ( _selectedIndex == -1 && _isProcessed )
		{
			int selectedOmrCount = 0;
			int confidence = -1;
			for ( int i = 0; i < getFields().size(); i++ )
			{
				if ( getFields().get ( i ).isChecked() )
				{
					selectedOmrCount++;
					if ( getFields().get ( i ).getConfidence() > confidence )
					{
						confidence = getFields().get ( i ).getConfidence();
						// Among several checked bubbles the one with the highest confidence wins,
						// and ties keep the lowest index because the comparison is strict. For
						// example, checked bubbles at 1 (70) and 3 (70) give index 1.
						_selectedIndex = i;
					}
				}
			}
			// Only a multiple selection fills the selected index and item lists; single and empty
			// selections clear them to null, so callers must handle null here.
			if ( selectedOmrCount > 1 )
			{
				_status = OmrCollectionStatus.MULTIPLE_SELECTIONS;
				_selectedIndices = new ArrayList < Integer > ( );
				_selectedItems = new ArrayList < OmrBubble > ( );
				for ( int i = 0; i < getFields().size(); i++ )
				{
					if ( getFields().get ( i ).isChecked() )
					{
						_selectedIndices.add ( i );
						_selectedItems.add ( getFields().get ( i ) );
					}
				}
			}
			else if ( selectedOmrCount == 0 )
			{
				if ( _selectedItems != null || _selectedIndices != null )
				{
					_selectedItems = null;
					_selectedIndices = null;
				}
				_status = OmrCollectionStatus.NO_SELECTION;
			}
			
			else if ( selectedOmrCount == 1 )
			{
				if ( _selectedItems != null || _selectedIndices != null )
				{
					_selectedItems = null;
					_selectedIndices = null;
				}
				_status = OmrCollectionStatus.SUCCESS;
			}
			// confidence still holds the winning bubble's confidence, or -1 if none was checked.
			// Any selection below 60 overrides SUCCESS or MULTIPLE_SELECTIONS with FAILED, while
			// NO_SELECTION is left as it is.
			if ( confidence < 60 && _status != OmrCollectionStatus.NO_SELECTION )
			{
				_status = OmrCollectionStatus.FAILED;
			}
		}
		
		return _selectedIndex;
	}
	
	/**
	 * Gets the selected item or a new empty bubble if no item selected.
	 *
	 * @return the selected item
	 */
	public OmrBubble getSelectedItem()
	{
		int selectedIndex = getSelectedIndex();
		if ( selectedIndex != -1 )
		{
			return getFields().get ( selectedIndex );
		}
		else
		{
			return new OmrBubble();
		}
	}
	
	public OmrBubble get ( int index )
	{
		// Reads return a clone, so changes to the returned bubble do not reach the collection; use
		// set to replace one.
		return _fields.get ( index ).clone();
	}
	
	public void set ( int index, OmrBubble value )
	{
		_fields.set ( index, value );
	}
	
	/**
	 * Gets the value of the collection as a whole from its bubbles. The values of all selected bubbles will be
	 * returned separated by the '|' character. If no bubbles are selected, an empty string is returned.
	 *
	 * @return the Value
	 */
	public String getValue()
	{
		// The value is built only when empty, so it acts as a cache; an empty result is rebuilt on
		// every call.
		if ( _value.isEmpty() )
		{
			int selectedIndex = getSelectedIndex();
			// A FAILED status leaves the value empty even when a bubble is selected, because none
			// of the branches below handles it.
			if ( getStatus() == OmrCollectionStatus.SUCCESS && selectedIndex != -1 )
			{
				_value = getFields().get ( selectedIndex ).getValue();
				
			}
			else if ( getStatus() == OmrCollectionStatus.MULTIPLE_SELECTIONS )
			{
				StringBuilder builder = new StringBuilder();
				for ( OmrBubble field : _fields )
				{
					if ( field.isChecked() )
					{
						builder.append ( field.getValue() );
						// Every selected value is followed by '|', including the last, so "A" and
						// "C" give "A|C|".
						builder.append ( "|" );
					}
				}
				_value = builder.toString();
			}
			else if ( getStatus() == OmrCollectionStatus.NO_SELECTION )
			{
				_value = "";
			}
			// The first non-empty computed value is kept as the recognized original and is not
			// overwritten later.
			if ( _originalValue.isEmpty() )
			{
				_originalValue = _value;
			}
			
		}
		return _value;
	}
	
	/**
	 * check if string contains only white spaces
	 */
	private static boolean isWhiteSpace ( String s )
	{
		int length = s.length();
		if ( length > 0 )
		{
			for ( int i = 0; i < length; i++ )
			{
				
				if ( !Character.isWhitespace ( s.charAt ( i ) ) )
				{
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Sets the value of the collection.
	 *
	 * @param value
	 *            the Value
	 */
	public void setValue ( String value )
	{
		// The same value again changes nothing. A null value throws here.
		if ( !value.equals ( _value ) )
		{
			// An empty or whitespace-only value unchecks every bubble and skips the validation
			// below.
			if ( value.isEmpty() || isWhiteSpace ( value ) )
			{
				_value = value;
				int i = 0;
				OmrBubble field;
				
				for ( i = 0; i < _fields.size(); i++ )
				{
					field = _fields.get ( i );
					field.setChecked ( false );
					_fields.set ( i, field );
				}
				_selectedIndex = -1;
				_userModified = true;
				notifyPropertyChanged ( "Value" );
				return;
			}
			
			String[] values = { value };
			
			if ( value.contains ( "|" ) )
			{
				// A trailing '|' yields no empty final element because split drops trailing empty
				// strings, so "A|C|" from getValue round-trips.
				values = value.split ( "\\|" );
			}
			List < String > fieldsValues = new ArrayList < String > ( );
			
			for ( OmrBubble field : _fields )
			{
				fieldsValues.add ( field.getValue() );
			}
			String str;
			for ( int i = 0; i < values.length; i++ )
			{
				str = values[ i ];
				
				// Every part must match some bubble value exactly, and the first unknown part is
				// thrown as the message before the value or any bubble is changed.
				if ( !fieldsValues.contains ( str ) )
				{
					throw new InvalidOperationException ( str );
				}
			}
			_value = value;
			int i = 0;
			OmrBubble field;
			
			for ( i = 0; i < _fields.size(); i++ )
			{
				field = _fields.get ( i );
				// Bubbles whose value appears in the parts are checked and all others unchecked;
				// duplicate parts have no extra effect.
				if ( Arrays.asList ( values ).contains ( field.getValue() ) )
				{
					field.setChecked ( true );
				}
				else
					
				{
					field.setChecked ( false );
				}
				_fields.set ( i, field );
				
			}
			// Clearing the cached index forces getSelectedIndex to rescan on its next call if the
			// collection is processed.
			_selectedIndex = -1;
			_userModified = true;
			notifyPropertyChanged ( "Value" );
		}
	}
	
	private void notifyPropertyChanged ( String propertyName )
	{
		if ( _propertyChanged != null )
		{
			for ( PropertyChangeListener listener : _propertyChanged )
			{
				PropertyChangeEvent mChange = new PropertyChangeEvent ( this, propertyName, null, null );
				listener.propertyChange ( mChange );
			}
		}
		
	}
	
	public void setLabelsBounds ( List < LeadRect > bounds )
	{
		// Bounds map to bubbles by position, so the counts must match exactly.
		if ( bounds.size() != getFields().size() )
			throw new InvalidOperationException ( "values count does not equal to this OmrCollection count" );
		
		for ( int i = 0; i < bounds.size(); i++ )
		{
			OmrBubble temp = getFields().get ( i );
			temp.setLabelBounds ( bounds.get ( i ) );
			
			getFields().set ( i, temp );
		}
	}
	
	/**
	 * Sets the value of each bubble in the collection.
	 *
	 * @param values
	 *            the values
	 */
	public void setValues ( List < String > values )
	{
		// Values are assigned to bubbles by position, so the counts must match exactly.
		if ( values.size() != getFields().size() )
			throw new InvalidOperationException ( "values count does not equal to this OmrCollection count" );
		
		for ( int i = 0; i < values.size(); i++ )
		{
			OmrBubble temp = getFields().get ( i );
			temp.setValue ( values.get ( i ) );
			
			getFields().set ( i, temp );
		}
	}
	
	/**
	 * Sets the label of each bubbles in the collection.
	 *
	 * @param values
	 *            the values
	 */
	public void setLabels ( List < String > values )
	{
		// Labels are assigned to bubbles by position, so the counts must match exactly.
		if ( values.size() != getFields().size() )
			throw new InvalidOperationException ( "values count does not equal to this OmrCollection count" );
		
		for ( int i = 0; i < values.size(); i++ )
		{
			OmrBubble temp = getFields().get ( i );
			temp.setLabel ( values.get ( i ) );
			
			getFields().set ( i, temp );
		}
	}
	
	/**
	 * Get the value of each bubble in the collection.
	 *
	 * @return the Values
	 */
	List < String > getValues()
	{
		List < String > ret = new ArrayList < String > ( );
		for ( OmrBubble bubble : getFields() )
		{
			ret.add ( bubble.getValue() );
		}
		return ret;
	}
	
	/**
	 * Average of all fields confidence.
	 *
	 * @return the Confidence
	 */
	int myGetConfidence()
	{
		// An empty collection reports 0 instead of dividing by zero.
		if ( _fields.size() == 0 )
			
			return 0;
		
		int avgConf = 0;
		
		for ( OmrBubble bubble : getFields() )
		{
			avgConf += bubble.getConfidence();
		}
		
		// Integer division truncates, so confidences 70 and 75 average to 72.
		return ( avgConf / getFields().size() );
	}
	
	@Override
	protected Object clone()
	
	{
		// The copy shares the same bubble objects and bounds, and the note, id, tag, value,
		// selection and processed flag are not copied.
		OmrCollection temp = new OmrCollection();
		
		for ( OmrBubble bubble : getFields() )
		{
			temp.getFields().add ( bubble );
		}
		
		temp.setBounds ( getBounds() );
		
		temp.setName ( getName() );
		
		temp.setStatus ( getStatus() );
		
		// The effective grades are copied before the parent is set, so inherited defaults become
		// explicit values on the copy.
		temp.setCorrectGrade ( getCorrectGrade() );
		
		temp.setIncorrectGrade ( getIncorrectGrade() );
		
		temp.setNoResponseGrade ( getNoResponseGrade() );
		
		temp.setGradePartialAnswer ( getGradePartialAnswer() );
		
		temp.setParent ( getParent() );
		
		return temp;
	}
	
}

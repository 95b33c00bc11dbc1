package belvira.forms.processing.omr;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.List;

import belvira.ILeadStream;

/**
 * Named set of per-page grade settings that can be saved to and loaded from a stream with Java
 * serialization.
 */
public class TemplateGrades implements Serializable
{
	/**
	 * Gets the name of the exam template's grade settings
	 */
	public String getName()
	{
		return _name;
	}
	
	/**
	 * Sets the name of the exam template's grade settings
	 * @param value The value to be assigned
	 */
	public void setName(String value)
	{
		_name = value;
	}
	
	/**
	 * Gets the list of grade settings for each page of the exam template
	 */
	public List<BaseGrade> getGrades()
	{
		return _grades;
	}
	
	/**
	 * Sets the list of grade settings for each page of the exam template
	 * @param value The value to be assigned
	 */
	public void setGrades(List<BaseGrade> value)
	{
		_grades = value;
	}
	
	
	private List<BaseGrade> _grades;
    private String _name;
    
    /**
     * Loads the grade settings from a stream
     * @param stream The stream from which the grades object has to be loaded
     */
    public void load(ILeadStream stream) throws Throwable
	{
		// Reads with a class filter so that only grade-setting, core Java language, collection and
		// number types can be created from the stream.
		ObjectInputStream inputStream = new ObjectInputStream(stream.toInputStream())
		{
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
			{
				if (!isGradeSettingsClass(desc.getName()))
					throw new InvalidClassException(desc.getName(), "Unexpected class in grade settings");
				return super.resolveClass(desc);
			}
		};
		// A null object in the stream leaves the current name and grades unchanged.
		TemplateGrades templateGrades = (TemplateGrades)inputStream.readObject();
		if (templateGrades != null)
		{
			setName(templateGrades.getName());
			setGrades(templateGrades.getGrades());
		}
	}

    /**
     * Lets only the classes that isGradeSettingsClass accepts be created from a stream; saved
     * templates and forms are read through it.
     */
    static final ObjectInputFilter CLASS_FILTER = info -> info.serialClass() == null || isGradeSettingsClass(info.serialClass().getName())
    		? ObjectInputFilter.Status.UNDECIDED : ObjectInputFilter.Status.REJECTED;

    /**
     * Strips array dimensions first so that an array is judged by its element type.
     * "[[Ljava.util.List;" is checked as java.util.List.
     */
    static boolean isGradeSettingsClass(String name)
    {
		String elementName = name;
		boolean isArray = false;
		while (elementName.startsWith("["))
		{
			elementName = elementName.substring(1);
			isArray = true;
		}
		if (isArray)
		{
			// A one-letter element name is a primitive array such as "[I", which is always
			// allowed.
			if (elementName.length() == 1)
				return true;
			if (elementName.startsWith("L") && elementName.endsWith(";"))
				elementName = elementName.substring(1, elementName.length() - 1);
		}
		return elementName.startsWith("belvira.")
				|| elementName.startsWith("java.lang.")
				|| elementName.startsWith("java.util.")
				|| elementName.startsWith("java.math.");
    }

    /**
     * Saves the grade settings to a stream
     * @param stream The stream in which to save the grade settings object
     */
	public void save(ILeadStream stream) throws Throwable
	{
		ObjectOutputStream outputStream = new ObjectOutputStream(stream.toOutputStream());
		outputStream.writeObject(this);
		// Closing the object stream also closes the stream it wraps.
		outputStream.close();
	}
}

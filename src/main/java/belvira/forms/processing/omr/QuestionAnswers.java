package belvira.forms.processing.omr;

import java.io.Serializable;
import java.util.Map;

/**
 * Holds a question's name, its answer and a map of counts keyed by answer string.
 */
public class QuestionAnswers implements Serializable
{
	/**
	 * Stores the Question name
	 */
	String _name;
	public String getName()
	{
		return _name;
	}
	void setName(String value)
	{
		this._name = value;
	}

	/**
	 * Stores the Question Code
	 */
	String _answer;
	public String getAnswer()
	{
		return _answer;
	}
	void setAnswer(String value)
	{
		this._answer = value;
	}

	
	/**
	 * Count of questions answered with current question code
	 */
	Map<String, Integer> _dict;
	public Map<String, Integer> getAnswersCount()
	{
		return _dict;
	}
	void setAnswersCount(Map<String, Integer> value)
	{
		this._dict = value;
	}
}

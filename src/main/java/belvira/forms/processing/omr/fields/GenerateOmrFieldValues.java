package belvira.forms.processing.omr.fields;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds lists of candidate labels for the bubbles along one row or column of an OMR field.
 */
public class GenerateOmrFieldValues
{
	/**
	 * This method generates the candidate value lists of an OMR field for a given set of rows and columns and orientation
	 * @param rowCount Number of rows for the field
	 * @param columnCount Number of columns for the field
	 * @param orientation Orientation of the field
	 */
	public static List<List<String>> generate(int rowCount, int columnCount, OmrFieldOrientation orientation)
	{
		List<List<String>> values = new ArrayList<List<String>>();
		// Row-wise fields label across the columns; column-wise fields label down the rows.
		int count = columnCount;
		if (orientation == OmrFieldOrientation.COLUMN_WISE)
			count = rowCount;

		List<String> zeroToCount = new ArrayList<String>();
		List<String> oneToCount = new ArrayList<String>();
		for (int i =0; i < count; i++)
		{
			zeroToCount.add(Integer.toString(i));
			oneToCount.add(Integer.toString(i + 1));
		}
		
		// The ascending lists are copied because they are then reversed in place to build the
		// descending ones.
		values.add(new ArrayList<String>(zeroToCount));
		values.add(new ArrayList<String>(oneToCount));
		Collections.reverse(zeroToCount);
		Collections.reverse(oneToCount);
		values.add(zeroToCount);
		values.add(oneToCount);

		// Ten bubbles also get the layout 1 to 9 followed by 0.
		if (count == 10)
		{
			List<String> oneToZero = new ArrayList<String>();
			for(int i = 0; i < count; i++)
			{
				oneToZero.add(Integer.toString((i + 1) % count));
			}
			values.add(oneToZero);
		}
		// Letter labels only exist when there are no more bubbles than the 26 letters A to Z.
		if (count < 27)
		{
			List<String> list = generateCharactersList(count);
			values.add(new ArrayList<String>(list));
			Collections.reverse(list);
			values.add(new ArrayList<String>(list));		
		}

		
		return values;
		
	}
	
	private static List<String> generateCharactersList(int count)
	{
		List<String> list = new ArrayList<String>();
		int j = 0;
		for (char c = 'A'; c <= 'Z' && j < count; c++, j++)
		{
			list.add(Character.toString(c));
		}
		return list;
	}
}

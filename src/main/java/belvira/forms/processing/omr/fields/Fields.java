package belvira.forms.processing.omr.fields;

import java.util.ArrayList;
import java.util.Collection;

import belvira.InvalidOperationException;

/**
 * List of fields that rejects duplicate names and gives each added field a unique ID.
 */
public class Fields  extends ArrayList<Field>
{
	private static final long serialVersionUID = 1L;
	/**
	 * Adds a new field to Fields collection.
	 * @param newItem The new item to be added to the collection.
	 */
	@Override
	public void add(int index, Field newItem) 
	{
		for (Field listField : this)
		{
			// A null name on any listed field or on the new one throws NullPointerException here.
			if (listField.getName().equals(newItem.getName()))
				throw new InvalidOperationException("Field name " + newItem.getName() + " already in list!");
		}
		
		boolean idInList = false;
		for(Field listField : this)
		{
			if (newItem.getId() == listField.getId())
			{
				idInList = true;
				break;
			}
		}
		
		// The new field's ID is changed in place to one more than the highest listed ID, so IDs 0,
		// 3 and 5 give 6.
		if (newItem.getId() == -1 || idInList)
		{
			// This field has invalid (-1) or duplicate ID. Lets find a valid Id: maximum Id + 1
			int maxId = -1;
			for (int i = 0; i < super.size(); i++)
			{
				if (super.get(i).getId() > maxId)
					maxId = super.get(i).getId();
			}
			maxId++;
			newItem.setId(maxId);		
		}

		super.add(index, newItem);
	}

	/**
	 * Adds a new field at the end of the collection, with the checks of {@link #add(int, Field)}.
	 */
	@Override
	public boolean add(Field newItem)
	{
		add(size(), newItem);
		return true;
	}

	/**
	 * Adds the new fields at the end of the collection, each with the checks of {@link #add(int, Field)}.
	 */
	@Override
	public boolean addAll(Collection<? extends Field> newItems)
	{
		for (Field newItem : newItems)
			add(newItem);
		return !newItems.isEmpty();
	}
}

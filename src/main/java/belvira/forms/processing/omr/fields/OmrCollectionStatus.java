package belvira.forms.processing.omr.fields;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Possible output values of the {@link OmrCollection#getStatus()} property.
 */
public enum OmrCollectionStatus
{
	/**
	 * The OMR collection failed to process.
	 */
	FAILED ( 0, "Failed" ),
	/**
	 * The OMR collection was processed successfully.
	 */
	SUCCESS ( 1, "Success" ),
	/**
	 * The OMR collection has no choice selected.
	 */
	NO_SELECTION ( 2, "NoSelection" ),
	
	/**
	 * The OMR collection has multiple choices selected.
	 */
	MULTIPLE_SELECTIONS ( 3, "MultipleSelections" );
	
	private final String _name;
	
	private final int _value;
	
	/**
	 * Filled by each constant's constructor as the constants are created; the map is built lazily
	 * because static field initializers run only after all enum constants are constructed.
	 */
	private static HashMap < Integer, OmrCollectionStatus > mappings;
	
	private static HashMap < Integer, OmrCollectionStatus > getMappings()
	{
		if ( mappings == null )
		{
			synchronized ( OmrCollectionStatus.class )
			{
				if ( mappings == null )
				{
					mappings = new HashMap < Integer, OmrCollectionStatus > ( );
				}
			}
		}
		return mappings;
	}
	
	OmrCollectionStatus ( int value, String name )
	{
		this._value = value;
		this._name = name;
		getMappings().put ( value, this );
	}
	
	/**
	 * Gets the constant value of the enum type.
	 *
	 * @return the internal value
	 */
	public int getValue()
	{
		return this._value;
	}
	
	/**
	 * For value.
	 *
	 * @param value
	 *            the value
	 * @return the selected choices status
	 */
	public static OmrCollectionStatus forValue ( int value )
	{
		// Returns null for any number without a constant.
		return getMappings().get ( value );
	}
	
	@Override
	public String toString()
	{
		return this._name;
	}
	
	/**
	 * Valueof string.
	 *
	 * @param value
	 *            the value
	 * @return the status
	 */
	static OmrCollectionStatus valueofString ( String value )
	{
		try
		{
			Iterator < Map.Entry < Integer, OmrCollectionStatus >> i = getMappings().entrySet().iterator();
			Map.Entry < Integer, OmrCollectionStatus > item;
			while ( i.hasNext() )
			{
				item = i.next();
				if ( item.getValue()._name.compareTo ( value ) == 0 )
				{
					return item.getValue();
				}
			}
			// An unmatched name falls back to FAILED (value 0). The match is exact and
			// case-sensitive against the display names, such as "NoSelection".
			return OmrCollectionStatus.forValue ( 0 );
		}
		catch ( NumberFormatException ex )
		{
			// Falls back to the built-in valueOf on the constant identifier, which throws for an
			// unknown name.
			return OmrCollectionStatus.valueOf ( value );
		}
	}
}

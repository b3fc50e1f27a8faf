/*
 * Checked exception that TimePeriod's parsing throws when an encoded day or time section has the
 * wrong layout.
 */
package mellano.uamsimpl.shared.utils.timechk;

import mellano.uams.UamsException;

import java.io.Serializable;

public class UamsTimeRestrictionFormatException extends UamsException implements Serializable
{

	public UamsTimeRestrictionFormatException()
	{
	}
	
	public UamsTimeRestrictionFormatException(String str)
	{
		super(str);
	}

}

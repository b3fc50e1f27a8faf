package mellano.uams.log;

/**
 * Description of one attribute. Its index in the bundle's attribute map is its ID.
 */
public class UamsLogAttributeInfo
{
	// the name of the attribute
	public final String name;

	// the type of the attribute (as defined in UamsLogEventBundle)
	public final byte type;

	public final String msg;

	public UamsLogAttributeInfo( String aName, byte aType, String aMsg )
	{
		name = aName;
		type = aType;
		msg = aMsg;
	}
}

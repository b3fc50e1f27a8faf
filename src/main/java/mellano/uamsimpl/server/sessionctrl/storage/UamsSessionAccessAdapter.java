/*
 * Maps a filter key to the matching value of one session, so that filters can match session
 * objects by key. Each recognised key yields a one-element enumeration, and any other key raises
 * UamsException.
 */
package mellano.uamsimpl.server.sessionctrl.storage;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uamsimpl.shared.filter.UamsObjectAccessAdapter;

import java.util.Enumeration;
import java.util.Vector;

public class UamsSessionAccessAdapter
	implements UamsObjectAccessAdapter
{
	// specific filter keys
	// x == filter key, p == related property in UamsSession
	// * sid = name
	// * uid = userName
	// * expiration = expiration
	// * idle = expiration
	//
	// Non filter keys:
	// * clientHost = properties[clientHost]
	// * accessHost = properties[accessHost]
	public Enumeration getAttributeByName(UamsObject object, String keyName)
		throws UamsException
	{
		Object v		= null;
		Vector vec		= null;
		// The cast assumes callers pass only UamsSession objects; anything else throws
		// ClassCastException before any key is checked.
		UamsSession ses	= (UamsSession)object;


		if (keyName.equals("sid"))
		{
			vec = new Vector(1, 1);
			vec.addElement(ses.getName());
			return	vec.elements();
		}

		if (keyName.equals("uid"))
		{
			vec = new Vector(1, 1);
			vec.addElement(ses.getUserName());
			return	vec.elements();
		}

		if (keyName.equals("expiration"))
		{
			// The expiration is boxed as a Long so it fits the Object-typed enumeration returned
			// for every key.
			v = new Long(ses.getExpiration());
			vec = new Vector(1, 1);
			vec.addElement(v);
			return	vec.elements();
		}

		if (keyName.equals("idle"))
		{
			v = new Long(ses.getExpiration());
			vec = new Vector(1, 1);
			vec.addElement(v);
			return	vec.elements();
		}
		
		if (keyName.equals("clientHost"))
		{
			v = (String)ses.getProperty("clientHost");
			// A missing host property becomes an empty string, so the enumeration still holds
			// exactly one element rather than a null.
			if (v == null)
				v = "";

			vec = new Vector(1, 1);
			vec.addElement(v);
			return	vec.elements();
		}
		
		if (keyName.equals("accessHost"))
		{
			v = (String)ses.getProperty("accessHost");
			if (v == null)
				v = "";

			vec = new Vector(1, 1);
			vec.addElement(v);
			return	vec.elements();
		}

		throw	new UamsException("Irrelevant query :: " + keyName +
			":: for adapted class " + ses.getClass().getName());
	}
}

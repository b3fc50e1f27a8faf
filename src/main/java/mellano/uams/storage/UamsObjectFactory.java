/*
 * Creates UamsObject instances by type name within a caller context, using object flags. Four
 * overloads optionally add a UamsObjectSpec, a UamsObjectView, or both. Because it extends
 * UamsObjectType, every factory also answers type counts and type ids.
 */
package mellano.uams.storage;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.UamsService;

public interface UamsObjectFactory extends UamsService, UamsObjectType {
	
	UamsObject newObject(Object context, String typeName, int objFlags)
		throws UamsIllegalArgumentException, UamsException;

	UamsObject newObject(Object context, String typeName, UamsObjectSpec spec, int objFlags)
		throws UamsIllegalArgumentException, UamsException;

	UamsObject newObject(Object context, String typeName, int objFlags, UamsObjectView objectView)
		throws UamsIllegalArgumentException, UamsException;

	UamsObject newObject(Object context, String typeName, UamsObjectSpec spec, int objFlags, UamsObjectView objectView)
		throws UamsIllegalArgumentException, UamsException;
}

/*
 * A UamsObject whose get works from a source object and whose set works on a target object, and
 * which exposes its UamsObjectSpec.
 */
package mellano.uams.storage;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;

public interface UamsObjectView extends UamsObject {

	UamsObject get(UamsObject sourceObject)
		throws UamsIllegalArgumentException, UamsException;
	
	UamsObject set(UamsObject targetObject)
		throws UamsIllegalArgumentException, UamsException;
		
	UamsObjectSpec getSpec()
		throws UamsException;
}

/*
 * Builds a UamsObject of a named type from a UamsObjectSpec, rejecting bad arguments with
 * UamsIllegalArgumentException.
 */
package mellano.uams.storage;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.UamsService;

public interface UamsObjectConstructor extends UamsService {
	
	UamsObject newObject(String objtype, UamsObjectSpec spec)
		throws UamsIllegalArgumentException, UamsException;
}

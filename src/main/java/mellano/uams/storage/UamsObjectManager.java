/*
 * Offers the same add, remove, get, set and listing calls as UamsDataManager, but without flags or
 * view arguments and without object construction. Each call takes a context object, and listings
 * filter by type name and a long attribute mask.
 */
package mellano.uams.storage;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;

public interface UamsObjectManager extends UamsService {
	
	/**
	 * Besides UamsNotActiveException, this may report a name clash or a failed check of the
	 * object's content.
	 */
	void addObject(Object context, UamsObject object)
		throws UamsDuplicationException, UamsVerificationException, 
		UamsNotActiveException, UamsException;
	
	void removeObject(Object context, String name)
		throws UamsNotFoundException, UamsNotActiveException, UamsException;
		
	UamsObject getObject(Object context, String name)
		throws UamsNotFoundException, UamsNotActiveException, UamsException;
		
	void setObject(Object context, UamsObject object)
		throws UamsNotFoundException, UamsVerificationException,
		UamsNotActiveException, UamsException;	
		
	UamsEnumeration getObjects(Object context, String type, long attrMask)
		throws UamsNotActiveException, UamsException;

	UamsEnumeration getNames(Object context, String type, long attrMask)
		throws UamsNotActiveException, UamsException;
}

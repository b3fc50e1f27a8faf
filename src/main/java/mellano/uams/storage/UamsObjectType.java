/*
 * Answers how many object types exist and maps a type name to an int id, throwing
 * UamsNotFoundException for unknown names.
 */
package mellano.uams.storage;

import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsService;

public interface UamsObjectType extends UamsService {

	int getTypeCount()
		throws UamsException;
		
	int getTypeId(String typename)
		throws UamsNotFoundException, UamsException;
}

package mellano.uamsimpl.server.obj.storage.policy;

import mellano.uams.UamsObject;
import mellano.uams.UamsObjectPolicy;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsVerificationException;

/**
 * Helper class for policies that want to be launched by specific management 
 * events.
 */

public abstract class AbstractObjectPolicy implements UamsObjectPolicy
{
    /**
     * Returns the events associated with the policy.
     * Subclasses should override the 'onXxx()' functions that handle
     * the relevant events.
     * 
     * @see UamsObjectPolicy#getPolicyEvents()
     */
    public int getPolicyEvents() 
    { return 126; }
    
    public UamsObject verify(Object caller,
							 UamsObject newObject,
							 UamsObject oldObject,
							 int event) 
    			throws UamsVerificationException, UamsOperationException 
    {
        switch(event)
        {
        	case ADD_OBJ_EVENT:      return onAddObject(caller, newObject);	
        	case SET_OBJ_EVENT:      return onSetObject(caller, newObject, oldObject);
        	case REM_OBJ_EVENT:     return onRemoveObject(caller, oldObject);
        	case GET_OBJ_EVENT:      return onGetObject(caller, oldObject);
        	case ENUM_OBJ_EVENT:     return onEnumObjects(caller);
        	case ENUM_NAME_EVENT:     return onEnumNames(caller);
            
            default: throw new UamsOperationException("Unexpected policy event");
        }
    }

    /**
     * Handles 'get names' operation
     * Returns null by default.
     * @return processed object
     */
    protected UamsObject onEnumNames(Object caller)
    { return null; }
    
    /**
     * Handles 'get objects' operation
     * Returns null by default.
     * @return processed object
     */
    protected UamsObject onEnumObjects(Object caller)
    { return null; }
    
    /**
     * Handles 'add' operation
     * Returns newObject by default.
     * @return processed object
     */
    protected UamsObject onAddObject(Object caller, UamsObject newObject)
    		throws UamsVerificationException, UamsOperationException 
    { return newObject; }
    
    /**
     * Handles 'set' operation
     * Returns newObject by default.
     * @return processed object
     */
    protected UamsObject onSetObject(Object caller, UamsObject newObject, UamsObject oldObject)
    		throws UamsVerificationException, UamsOperationException 
    { return newObject; }
    
    /**
     * Handles remove operation
     * Returns oldObject by default.
     * @return processed object
     */
    protected UamsObject onRemoveObject(Object caller, UamsObject oldObject)
    		throws UamsVerificationException, UamsOperationException 
    { return oldObject; }
    
    /**
     * Handles get operation
     * Returns oldObject by default.
     * @return processed object
     */
    protected UamsObject onGetObject(Object caller, UamsObject oldObject)
    		throws UamsVerificationException, UamsOperationException 
    { return oldObject; }
}

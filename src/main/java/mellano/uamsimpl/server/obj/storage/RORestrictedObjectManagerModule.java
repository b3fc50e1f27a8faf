/*
 * Makes the object store read-only for callers. addObject, removeObject and setObject always throw
 * UamsSecurityException without reaching the delegate, while getObject, getObjects and getNames
 * are inherited and forwarded unchanged.
 */
package mellano.uamsimpl.server.obj.storage;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;

public class RORestrictedObjectManagerModule extends DelegationObjectManagerModule
{
    protected UamsService createService()
    {
        return new RORestrictedObjectManager();
    }

    protected class RORestrictedObjectManager extends DelegationObjectManagerModule.DelegationManagerService 
    {
        protected RORestrictedObjectManager()
        { 
            super(); 
        }

		public void addObject(Object session,UamsObject object) throws UamsException
		{
            // The rejection ignores the session and object, so even null arguments get this same
            // exception.
            throw new UamsSecurityException("RORestrictedObjectManager allow only read only access.");
		}

		public void removeObject(Object session,String name) throws UamsException
		{
            throw new UamsSecurityException("RORestrictedObjectManager allow only read only access.");
		}

		public void setObject(Object sessId,UamsObject object) throws UamsException
		{
            throw new UamsSecurityException("RORestrictedObjectManager allow only read only access.");
		}
    }
}

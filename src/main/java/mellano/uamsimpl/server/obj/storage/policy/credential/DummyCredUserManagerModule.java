/*
 * Wraps a delegating object manager so that user credentials do not pass through it. Reads replace
 * the returned user's credentials with a UamsDummyCredential, and writes keep whatever credentials
 * the delegate already stores.
 */
package mellano.uamsimpl.server.obj.storage.policy.credential;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uamsimpl.server.obj.storage.DelegationObjectManagerModule;
import mellano.uamsimpl.shared.credentials.UamsDummyCredential;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

public class DummyCredUserManagerModule extends DelegationObjectManagerModule 
{
	protected UamsService createService() 
	{ return new DummyCredUserManager(); }

	protected class DummyCredUserManager extends DelegationManagerService 
	{
        protected DummyCredUserManager() { super(); }
        
		public UamsObject getObject(Object caller, String objectName)
					throws UamsException 
		{
			UamsUser tempUser = (UamsUser)super.getObject(caller, objectName);
			tempUser.setCredentials(new UamsDummyCredential());
			return tempUser;
		}
		public void setObject(Object caller, UamsObject object) 
					throws UamsException 
		{ 
		    UamsUser tempUser = null;
			try
			{	    
				// The credentials are swapped on a clone, not on the object the caller passed in.
				tempUser = (UamsUser)object.clone();
			}
			catch(CloneNotSupportedException exc)
			{
				String errMsg = UamsException.getNestedMessage(exc);
				DebugLog.log("N/A", exc);
				throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, errMsg);
			}
			// keep the stored credentials, not the ones passed in
			UamsObject storedUser = super.getObject(caller, object.getName());
			tempUser.setCredentials(((UamsUser)storedUser).getCredentials());
			// The delegate receives every other field from the caller and only the credentials
			// from storage.
			super.setObject(caller, tempUser);
		}
		
	}
}

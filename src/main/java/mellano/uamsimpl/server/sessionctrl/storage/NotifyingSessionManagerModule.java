/*
 * Notifying object manager extended for sessions; idle-time resets go straight to the wrapped
 * manager.
 */
package mellano.uamsimpl.server.sessionctrl.storage;

import mellano.uams.UamsException;
import mellano.uams.UamsService;
import mellano.uams.sessionctrl.UamsSessionStorageService;
import mellano.uamsimpl.server.obj.storage.notif.NotifyingObjectManagerModule;

public class NotifyingSessionManagerModule 
    extends NotifyingObjectManagerModule
{
    protected UamsService createService()
    {
        return new NotifyingSessionManagerService();
    }


    protected class NotifyingSessionManagerService 
        extends NotifyingObjectManager
        implements UamsSessionStorageService
    {
        protected NotifyingSessionManagerService()
        {
            super();
        }
        
        
        /**
         * delegateManager must be a UamsSessionStorageService for this cast to succeed; the call
         * goes straight to it, with nothing added along the way.
         */
        public void resetIdleTime(Object caller, String ticket)
            throws UamsException
        {
            ((UamsSessionStorageService)delegateManager).resetIdleTime(caller, ticket);
        }
    }
}

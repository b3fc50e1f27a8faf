/*
 * Hashtable-backed object storage extended with the session idle-time reset. The reset fetches the
 * stored object through the inherited getObject and calls resetIdleTime on it in place.
 */
package mellano.uamsimpl.server.sessionctrl.storage;

import mellano.uams.UamsException;
import mellano.uams.UamsService;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionStorageService;
import mellano.uamsimpl.server.obj.storage.hashtable.HashtableStorageModule;

public class HashtableSessionStorageModule 
    extends HashtableStorageModule
{

    protected UamsService createService()
    {
        return new HashtableSessionStorage();
    }
    

    /**
     * Session Store service implementation.
     */
    protected class HashtableSessionStorage
        extends HashtableStorageService
        implements UamsSessionStorageService
    {
        protected HashtableSessionStorage()
        {
            super();
        }
    

        /**
         * Any lookup exception from getObject propagates; an object stored under this ticket that
         * is not a UamsSession fails with ClassCastException.
         */
        public void resetIdleTime(Object caller, String ticket)
            throws UamsException
        {
            ((UamsSession)getObject(caller, ticket)).resetIdleTime();
        }
    }
}

/*
 * Session storage with a cache in front of it, built on the caching object manager. After the
 * parent init, the same underlying storage is also held as a session storage so that idle-time
 * resets can reach it directly. Reads come through the parent cache, and any cached object is
 * checked with verify() before it is returned. If the check fails, that entry is dropped and the
 * object is read again from the underlying storage.
 */
package mellano.uamsimpl.server.sessionctrl.storage;

import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSessionStorageService;
import mellano.uamsimpl.server.obj.storage.cache.CachingObjectManagerModule;


public class BaseSessionCacheModule extends CachingObjectManagerModule
{
    protected UamsSessionStorageService session_storage = null;
    
    public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props)
        throws UamsOperationException
    {
        super.init(ctx, props);
        // The cast needs the underlying storage set up by super.init to be a
        // UamsSessionStorageService, or init fails with a ClassCastException; it must run after
        // super.init so it sees the configured storage.
        this.session_storage = (UamsSessionStorageService)m_storage;
    }
    

    protected UamsService createService()
    {
        return new BaseSessionCacheService();
    }


    
    protected class BaseSessionCacheService
        extends ObjectCachingService    
        implements UamsSessionStorageService
    {
        protected BaseSessionCacheService()
        {
            super();
        }
    

        public UamsObject getObject(Object caller, String key)
            throws UamsNotFoundException, UamsNotActiveException, UamsException
        {
            UamsObject o = super.getObject(caller, key);
            try
            {
                // A null result from the parent is returned as is, without verification.
                if (o != null)
                {
                    o.verify();
                }
            }
            catch (Exception ex)
            {
                // Evicting first stops the copy that failed from being served again; the object
                // read next is returned without a second verify().
                m_cache.remove(key);
                // the cached copy failed verification, so read it
                // again from the underlying storage.
                o = m_storage.getObject(caller, key);
            }
            return o;
        }
    
        
        
        
        public void resetIdleTime(Object caller, String key)
            throws UamsException
        {
            // Idle-time resets skip the cache and always go to the underlying session storage.
            session_storage.resetIdleTime(caller, key);
        }
    }

}

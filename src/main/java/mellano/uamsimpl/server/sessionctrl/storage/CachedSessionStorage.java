/*
 * Session storage that builds its LRU cache lazily, on the first call to getCache(). Creation uses
 * double-checked locking, and the lock is the class object, which every instance shares.
 */
package mellano.uamsimpl.server.sessionctrl.storage;

import mellano.uams.UamsException;
import mellano.uams.UamsSystem;
import mellano.uamsimpl.shared.utils.LRUTable;

public class CachedSessionStorage 
extends BaseCachedSessionStorage
{
	
	

	public CachedSessionStorage() throws UamsException
	{
	}

	/** 
	 * Returns the cache, creating it on first use.
	 */
	protected LRUTable getCache()
	{
		if (this.sessionCache == null)
		{
			// The Class object is looked up by name once, then reused as the monitor; the second
			// null check inside stops two threads from each building a cache.
			synchronized (cachedSessionStorageClass == null ? (cachedSessionStorageClass = classForName("mellano.uamsimpl.server.sessionctrl.storage.CachedSessionStorage")) : cachedSessionStorageClass) 
			{
				if (this.sessionCache == null)
				{
					// The size comes from the system property sessions.basecache.size, or
					// DEFAULT_MAX_SESSIONS_NUMBER when that property is not set.
					int cacheMaxSize = UamsSystem.getPropertyInt("sessions.basecache.size", DEFAULT_MAX_SESSIONS_NUMBER);
					sessionCache = new AutoSynchedCache(cacheMaxSize, 0,  postExpirationTimeout, storage);
				}
			}
		}
		return this.sessionCache;
	}
	

	static Class cachedSessionStorageClass;
		static Class classForName(String s) {
			try {
				return Class.forName(s);
			}
			catch (ClassNotFoundException ex) {
				// A missing class becomes an Error instead of a checked exception, so callers of
				// getCache() need no throws clause.
				throw new NoClassDefFoundError(ex.getMessage());
			}
		}

}

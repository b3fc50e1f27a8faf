/*
 * Fronts a permanent session storage, chosen by class name from a property, with an LRU cache
 * keyed by session id. Writes go to storage first and then refresh the cache. Reads are served
 * from the cache and fall back to storage. A null entry is cached for ids that storage lacks, so
 * repeated misses skip the storage query. Sessions are cloned on add, set and get, while results
 * of getSessions and getSessionByUID are cached and returned as the same instances.
 */
package mellano.uamsimpl.server.sessionctrl.storage;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uamsimpl.server.sessionctrl.PermanentSessionStorage;
import mellano.uamsimpl.shared.utils.CacheResult;
import mellano.uamsimpl.shared.utils.LRUTable;
import mellano.uamsimpl.shared.utils.UamsSerializableEnumeration;

import java.util.Vector;

public class BaseCachedSessionStorage  implements PermanentSessionStorage {
	public static final String PN_PERMANENT_STORAGE="session.basecache."+
																"storage";
	public static String DEFAULT_PERMANENT_STORAGE=
					"mellano.uamsimpl.server.sessionctrl.storage.RdbmsSessionStorage";
	protected final PermanentSessionStorage storage;

	public static final String PN_MAX_SESSIONS_NUMBER="sessions.basecache.size";
	public static int DEFAULT_MAX_SESSIONS_NUMBER=400;

	protected LRUTable sessionCache=null;
	/**
	 * Added to each session's expiration to give its cache expiry; with -1, an entry expires one
	 * unit before the session does.
	 */
	protected long  postExpirationTimeout=-1;
	
	public BaseCachedSessionStorage() throws UamsException {
		String className=UamsSystem.getProperty(
				PN_PERMANENT_STORAGE,DEFAULT_PERMANENT_STORAGE);
		try {
			// The class needs a public no-argument constructor; any reflection or construction
			// failure becomes a UamsOperationException carrying the nested message.
			storage=(PermanentSessionStorage)Class.forName(className).newInstance();
		} catch (Exception ex) {
			String mes="Failed to create storage.";
			mes= UamsException.getNestedMessage(mes, ex);
			System.out.println(mes);
			throw new UamsOperationException(mes);
		}
		// sessionCache is still null at this point, so getCache() builds the table.
		sessionCache=getCache();
	}
	
	public void addSession(UamsSession session) throws UamsException {
		UamsSession sess=null;
		try {
			sess=(UamsSession) session.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,e.getMessage());
		}

		// Storage is written before the cache, so a failed add leaves nothing cached.
		storage.addSession(sess);
		sessionCache.put(sess.getName(), sess,sess.getExpiration()+postExpirationTimeout);
	}

	protected UamsSession getStoredSession(String sid) throws UamsException {
		CacheResult result=sessionCache.get(sid);
		UamsSession sess=(UamsSession)((result!=null) ? result.getObject() : null);
		// A cache entry holding a null object marks an id already known to be missing.
		if(result!=null && sess==null)
			throw new UamsNotFoundException();
		if(result==null) {
			try {
				sess=storage.getSession(sid);
				// Other UamsExceptions from storage propagate without caching anything.
				sessionCache.put(sid,sess,sess.getExpiration()+postExpirationTimeout);
			} catch (UamsNotFoundException unf) {
				// Records the miss, so the next lookup of this sid throws without querying
				// storage.
				sessionCache.put(sid,null);
				sess=null;
			}
		} else
			sess=(UamsSession)result.getObject();
		if(sess==null)
			throw new UamsNotFoundException(sid);

		return sess;
	}
	
	public UamsSession getSession(String sid) throws UamsException {
		UamsObject obj=getStoredSession(sid);
		try {
			// A clone is returned, so changes by the caller do not reach the cached copy until
			// setSession.
			return (UamsSession) obj.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,e.getMessage());
		}
	}

	public UamsEnumeration getSessionByUID(String uid) throws UamsException {
		UamsEnumeration retval=storage.getSessionByUID(uid);
		// Only a non-empty result is drained and cached; an empty one is returned as is.
		return retval.hasMore() ? keepEnum(retval) : retval;
	}

	public void setSession(UamsSession session) throws UamsException {
		UamsSession sess=null;
		try {
			sess=(UamsSession) session.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,e.getMessage());
		}
		storage.setSession(sess);
		sessionCache.put(sess.getName(), sess,
												sess.getExpiration()+postExpirationTimeout);
	}

	
	/**
	 * Not cloned. After a successful conditional write, the cache gets the row read back from
	 * storage, so it holds the stored version. A false result leaves the cache unchanged.
	 */
	public boolean setSession(UamsSession session,String condition) throws UamsException {
		boolean result = false;
		result = (storage.setSession(session,condition)); // write it down
		if (result == true) { // write succeeded
			UamsSession refreshSession = storage.getSession(session.getName());
			sessionCache.put(session.getName(), refreshSession,refreshSession.getExpiration()+postExpirationTimeout);
		}
		return result;
	}
	
	public void removeSession(UamsSession session) throws UamsException {
		removeSession(session.getName());
	}

	public void removeSession(String sid) throws UamsException {
		// Storage is called first; if it throws, the cache entry stays.
		storage.removeSession(sid);
		sessionCache.remove(sid);
	}

	public UamsEnumeration getSessions(String filter,int maxCount) throws UamsException {
		UamsEnumeration retval=storage.getSessions(filter,maxCount);
		return retval.hasMore() ? keepEnum(retval) : retval;
	}

	public void resetIdleTime(String sid) throws UamsException {
		// Changes only the cached instance and writes nothing to storage here; an uncached id is
		// first loaded and cached, or raises UamsNotFoundException.
		getStoredSession(sid).resetIdleTime();
	}

	public void resetIdleTime(UamsSession session) throws UamsException {
		resetIdleTime(session.getName());
	}

	/**
	 * Drains the enumeration into a Vector, caches every session with its derived expiry, and
	 * returns a new enumeration over the same objects.
	 */
	protected UamsEnumeration keepEnum(UamsEnumeration enumeration) throws UamsException{
     Vector cache=new Vector();
     UamsSession session=null;
    while(enumeration.hasMore()){
    cache.addElement(enumeration.next());
    }
    int cacheLen=cache.size();
    for(int i=0;i<cacheLen;i++){
     session=(UamsSession)cache.elementAt(i);
    sessionCache.put(session.getName(),session,
    		session.getExpiration()+postExpirationTimeout);
    }
    return new UamsSerializableEnumeration(cache.elements());
	}
	
	static Class baseCachedSessionStorageClass;
	protected LRUTable getCache(){
		// Double-checked creation under a lock on this class's Class object, obtained once through
		// classLiteral, so threads racing on one instance build a single table.
		if(sessionCache==null)
			synchronized (baseCachedSessionStorageClass==null ?
			(baseCachedSessionStorageClass = classLiteral("mellano.uamsimpl.server.sessionctrl.storage.BaseCachedSessionStorage")) : baseCachedSessionStorageClass) {
			if(sessionCache==null){
			int maxSessNum=
				UamsSystem.getPropertyInt(PN_MAX_SESSIONS_NUMBER,DEFAULT_MAX_SESSIONS_NUMBER);
			// Capacity comes from sessions.basecache.size (default 400); granularity is 0.
			sessionCache=new LRUTable(maxSessNum,0);
			}
		}
		return sessionCache;
	}
	
	static Class classLiteral(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException e) {
			// Turns a missing class into an Error, as a class literal would fail at link time.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}

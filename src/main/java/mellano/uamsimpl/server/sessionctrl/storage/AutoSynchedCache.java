/*
 * Keeps sessions in an LRU table and queues each cached session for a background write-back to
 * permanent storage. The constructor creates the shared SchedulledQ and then starts refreshersNum
 * daemon threads. Each thread runs a BaseCacheSynchronizer over that queue, this cache and the
 * storage. Every non-null put then schedules the session through refreshRunner before storing it.
 */
package mellano.uamsimpl.server.sessionctrl.storage;

import mellano.uams.UamsSystem;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uamsimpl.server.sessionctrl.PermanentSessionStorage;
import mellano.uamsimpl.shared.utils.CacheResult;
import mellano.uamsimpl.shared.utils.LRUTable;
import mellano.uamsimpl.shared.utils.SchedulledQ;

class AutoSynchedCache extends LRUTable {
	public static final String PN_REFRESHER_THREADS="session.cache.refresh.threads";
	public static int DEFAULT_REFRESHER_THREADS=1;
	/**
	 * Instance field initializers run before the constructor body, so this count is already read
	 * when the constructor calls init().
	 */
	int refreshersNum=UamsSystem.getPropertyInt(PN_REFRESHER_THREADS,
			DEFAULT_REFRESHER_THREADS);
	SchedulledQ q2Refresh=null;
	long postExpirationTimeout=-1;
	PermanentSessionStorage stor=null;
	BaseCacheSynchronizer refreshRunner=null;
	AutoSynchedCache(int size,int granuality,long postExpTimeOut,
			PermanentSessionStorage psStorage){
		super(size,granuality);
		postExpirationTimeout=postExpTimeOut;
		stor=psStorage;
		// Must be created before init(), because getRunner() passes this queue and stor to every
		// runner.
		q2Refresh=new SchedulledQ();
		init();
	}

	void init(){
	     for(int i=0;i<refreshersNum;i++){
	     	// Each pass overwrites refreshRunner, so puts register through the last runner
	     	// created; all runners pop from the same queue, so any thread may handle a given
	     	// entry.
	     	refreshRunner=getRunner();
	     	Thread refResher=new Thread(refreshRunner);
	     	// Daemon threads do not keep the JVM alive, since run() never returns.
	     	refResher.setDaemon(true);
	     	refResher.start();
	     }
	}
			
	public CacheResult put(Object key, Object value) {
		// A null value marks a cached miss and is stored without casting or scheduling.
		if(value==null)
			return super.put(key,value);
		UamsSession session=(UamsSession)value;
		refreshRunner.registrateToRefresh(session);
		// The cache entry outlives the session's own expiration by postExpirationTimeout.
		return super.put(key,value,session.getExpiration()+postExpirationTimeout);
	}
	
	public CacheResult put(Object key, Object value, long expiration) {
		if(value==null)
			return super.put(key,value,expiration);
		UamsSession session=(UamsSession)value;
		refreshRunner.registrateToRefresh(session);
		return super.put(key,value,expiration);
	}

	protected BaseCacheSynchronizer getRunner(){
		return new BaseCacheSynchronizer(q2Refresh,this,stor);
	}
	
}

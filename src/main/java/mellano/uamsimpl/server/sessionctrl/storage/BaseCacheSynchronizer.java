/*
 * Takes due sessions from the shared queue in an endless loop and writes each one back to
 * permanent storage while it is still cached. A successful conditional write leads to cache.put,
 * which registers the session again when the cache is an AutoSynchedCache. A refused write evicts
 * the session from the cache. An exception reschedules it precheck milliseconds later.
 */
package mellano.uamsimpl.server.sessionctrl.storage;

import mellano.uams.UamsSystem;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uamsimpl.server.sessionctrl.ConstantsAccessor;
import mellano.uamsimpl.server.sessionctrl.PermanentSessionStorage;
import mellano.uamsimpl.shared.utils.Clock;
import mellano.uamsimpl.shared.utils.LRUTable;
import mellano.uamsimpl.shared.utils.SchedulledQ;

public class BaseCacheSynchronizer implements Runnable {
	public static final String PN_IDLE_PRECHECK=
							"session.cache.refresh.idletimeout.precheck";
	public static int DEFAULT_IDLE_PRECHECK=60;
	/**
	 * The property is in seconds, so the default 60 gives 60000 ms.
	 */
	protected static long precheck=1000*UamsSystem.getPropertyInt(
			PN_IDLE_PRECHECK,DEFAULT_IDLE_PRECHECK);
	protected static long idleTimeout=ConstantsAccessor.getIdleTimeOut();

	SchedulledQ queueToRefresh=null;
	LRUTable cache=null;
	PermanentSessionStorage stor=null;
    
	BaseCacheSynchronizer(SchedulledQ tRrefresh, LRUTable cch,
												PermanentSessionStorage psStorage){
     queueToRefresh=tRrefresh;
     cache=cch;
     stor=psStorage;
	}
	
	public void registrateToRefresh(UamsSession session){
		// Due precheck before the session would reach idleTimeout. With idleTimeout 600000, idle
		// time 100000 and precheck 60000, the entry is due at now + 440000.
		long time=Clock.getTimeMillis()+(idleTimeout-session.getIdleTime())
																		-precheck;
		queueToRefresh.push(session,0,0,time);
	}
    
	public void run(){
		while (true) {
			UamsSession sess=(UamsSession)queueToRefresh.pop();
			// A session already gone from the cache is dropped and not scheduled again.
			if(cache.get(sess.getName())==null)
				continue; //expired
			// Sent with the write as a condition such as "idle > 5000"; BaseRdbmsSessionStorage
			// appends it to its update's WHERE clause.
			String idleInfo="idle > "+sess.getIdleTime();
			boolean result=false;
			try {
				result=  stor.setSession(sess,idleInfo);
			} catch (Exception exc) {
				System.out.println("Error: "+exc);
				exc.printStackTrace();
				System.out.println("Keeping to try..");
				// Retries the same instance after precheck instead of dropping it.
				queueToRefresh.push(sess,0,0,Clock.getTimeMillis()+precheck);
				continue;
			} 
			if (result == false) { // write failed
				cache.remove(sess.getName());
			} else {
				cache.put(sess.getName(), sess); // will reregister itself !!
			}
		}
	}
}

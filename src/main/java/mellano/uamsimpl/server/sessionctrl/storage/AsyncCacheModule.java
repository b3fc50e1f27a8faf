package mellano.uamsimpl.server.sessionctrl.storage;

import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Session cache whose resetIdleTime only records the name; a background thread later forwards the
 * reset to the session storage.
 */
public class AsyncCacheModule extends BaseSessionCacheModule {

    public static final String PN_REFRESH_TIME = "idle.refresh.time";
    protected static int DEFAULT_REFRESH_TIME = 5; // in seconds.
    
    protected int refreshTime;
    
    protected Object m_secret = null;

	protected UamsService createService() {
		return new AsyncSessionCacheService();
	}

	public void init(UamsModuleManagmentContext context, UamsConfigProperties configProperties) throws UamsOperationException {
		super.init(context, configProperties);

        refreshTime = configProperties.getInt(PN_REFRESH_TIME,DEFAULT_REFRESH_TIME);
        // Seconds to milliseconds, so the default of 5 becomes 5000.
        this.refreshTime *= 1000;
	}

	public void activate() throws UamsOperationException {
		super.activate();
		((AsyncSessionCacheService)(this.m_service)).startRun();
	}

	protected class AsyncSessionCacheService extends BaseSessionCacheService {
		
	    /**
	     * A synchronized set lets callers and the runner add and remove concurrently. Each name is
	     * held once, however many resets arrive.
	     */
	    Set toReset = Collections.synchronizedSet(new HashSet());

	    public void resetIdleTime(Object secret, String sessionName) throws UamsException {
	        m_secret = secret;
	        // firstly check this session in the list of the Sesssion which are in the process of reseting
			if (toReset.contains(sessionName))
			    return; // already in the list.
			
		    toReset.add(sessionName);
	    }

	    protected void startRun() {
			Thread thr = new Thread(createRunner()); // create a thread for asynchronous reseting a Sessions
			thr.setDaemon(true);
			thr.start();
	    }
	    
	    protected Runnable createRunner() {
			return new AsyncUpdateRunner();
	    }
	    
		protected class AsyncUpdateRunner implements Runnable {

			public void run() {
			    while (m_active) {
		            // The loop works on a snapshot, so callers can keep adding while it runs.
		            Object[] names = toReset.toArray().clone(); // m_active can be set to false
					int sessionSize = names.length;
					
					for (int i=0; (m_active) && (i < sessionSize); i++) {
					    String sessionName = (String)names[i];
					    try {
							session_storage.resetIdleTime(m_secret,sessionName);
							// A name is removed after its reset succeeds or its session is gone.
							// Any other failure keeps it for the next pass.
							toReset.remove(sessionName);
					    }
					    catch (UamsNotFoundException nfe) {
					        // A session the storage no longer has is dropped from the queue
					        // instead of being retried on every pass.
					        toReset.remove(sessionName);
					    }
					    catch (Exception e1) {
					        System.out.println(":::: Session reset idle failed : "+e1.getMessage());
					        e1.printStackTrace();
					    }
					}

					try {
						// Sleeps the full interval after every pass, even an empty one.
						Thread.sleep(refreshTime);
					} catch (InterruptedException e1) {
					}

			    }
			    // Pending resets are dropped once the module is no longer active.
			    toReset.clear();
			}
		}
	}
}

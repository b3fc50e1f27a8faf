/*
 * Wraps another session storage service found by name and forwards every storage call to it
 * unchanged, except resetIdleTime, which only records the session name. A daemon thread started by
 * activate wakes every refresh interval and forwards each recorded name to the delegate's
 * resetIdleTime. A name is removed on success or when the delegate reports it not found; other
 * failures leave it for the next pass. init must run before activate because it creates the
 * service and resolves the delegate.
 */
package mellano.uamsimpl.server.sessionctrl.storage;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSessionStorageService;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Session storage delegating to another session storage service,
 * with asynchronous ResetIdle functionality.
 */
public class AsyncSessionResetModule extends UamsAbstractModule {

    public static final String PN_DELEGATE_STORAGE = "delegate.session.storage";
    protected UamsSessionStorageService delegate = null;
    protected UamsService service = null;
    
    public static final String PN_REFRESH_TIME = "idle.refresh.time";
    protected static int DEFAULT_REFRESH_TIME = 5; // in seconds.
    
    protected int refreshTime;
    
    /**
     * Holds the secret from the latest resetIdleTime call; the worker uses it for every forwarded
     * reset, so each pass carries only the last caller's secret.
     */
    protected Object m_secret = null;

	public UamsModuleDescriptor introduce() {
		return null;
	}

	public void init(UamsModuleManagmentContext context, UamsConfigProperties configProperties) throws UamsOperationException {
		String del_name = configProperties.getString(PN_DELEGATE_STORAGE,null);
		if (del_name==null)
			throw new UamsConfigurationException("Not configured: "+PN_DELEGATE_STORAGE);

		// The delegate is resolved once, at init; an unknown name makes init fail.
		delegate = (UamsSessionStorageService)context.lookup(del_name);
		if (delegate == null)
			throw new UamsOperationException(new StringBuffer().append("Session storage service ").append(del_name).append(" was not found.").toString());

        refreshTime = configProperties.getInt(PN_REFRESH_TIME,DEFAULT_REFRESH_TIME);
        // Seconds from configuration become milliseconds for Thread.sleep, so the default 5
        // becomes 5000.
        this.refreshTime *= 1000;

		service = createService();
	}
	
	protected UamsService createService() {
	    return new AsyncSessionResetService();
	}

	/**
	 * Drops the references to the delegate and the service.
	 */
	public void terminate() throws UamsOperationException {
	    delegate = null;
	    service = null;
	}

	public void activate() throws UamsOperationException {
		super.activate();
		((AsyncSessionResetService)(this.service)).startRun();
	}

	public UamsService getService() {
		return service;
	}

	protected class AsyncSessionResetService implements UamsSessionStorageService {
		
	    /**
	     * A synchronized set, so callers and the worker can add and remove names concurrently; a
	     * name queued twice is held once.
	     */
	    Set toReset = Collections.synchronizedSet(new HashSet());

	    public void resetIdleTime(Object secret, String sessionName) throws UamsException {
	        // Overwritten on every call, not just the first.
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
		            // Copies the set into an array so names added or removed during the pass do
		            // not disturb the iteration; names added now wait for the next pass.
		            Object[] names = toReset.toArray().clone(); // m_active can be set to false
					int sessionSize = names.length;
					
					// Stops mid-pass as soon as m_active turns false.
					for (int i=0; (m_active) && (i < sessionSize); i++) {
					    String sessionName = (String)names[i];
					    try {
							delegate.resetIdleTime(m_secret,sessionName);
							toReset.remove(sessionName);
					    }
					    catch (UamsNotFoundException nfe) {
					        // A name the delegate no longer has is dropped rather than retried on
					        // every pass.
					        toReset.remove(sessionName);
					    }
					    catch (Exception e1) {
					        // Any other failure is printed and the name stays queued for the next
					        // pass.
					        System.out.println(":::: Session reset idle failed : "+e1.getMessage());
					        e1.printStackTrace();
					    }
					}

					try {
						// Sleeps the full interval after every pass, even an empty one, so a reset
						// can reach the delegate up to refreshTime after it was queued.
						Thread.sleep(refreshTime);
					} catch (InterruptedException e1) {
					}

			    }
			    // Pending names are discarded when the worker stops.
			    toReset.clear();
			}
		
		}

		/**
		 * This and the remaining methods pass each call straight to the delegate with the caller's
		 * own secret.
		 */
		public UamsObject getObject(Object secret, String objectName) throws UamsNotFoundException, UamsNotActiveException, UamsException {
			return delegate.getObject(secret,objectName);
		}

		public UamsEnumeration getNames(Object secret, String filter, long limit) throws UamsNotActiveException, UamsException {
			return delegate.getNames(secret,filter,limit);
		}

		public void addObject(Object secret, UamsObject object) throws UamsDuplicationException, UamsVerificationException, UamsNotActiveException, UamsException {
			delegate.addObject(secret,object);
		}

		public void removeObject(Object secret, String objectName) throws UamsNotFoundException, UamsNotActiveException, UamsException {
			delegate.removeObject(secret,objectName);
		}

		public void setObject(Object secret, UamsObject object) throws UamsNotFoundException, UamsVerificationException, UamsNotActiveException, UamsException {
			delegate.setObject(secret,object);
		}

		public UamsEnumeration getObjects(Object secret, String filter, long limit) throws UamsNotActiveException, UamsException {
			return delegate.getObjects(secret,filter,limit);
		}

	}

}

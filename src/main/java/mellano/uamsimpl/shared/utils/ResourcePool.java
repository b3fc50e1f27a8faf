package mellano.uamsimpl.shared.utils;

import mellano.uams.UamsSystem;

import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

/**
 *  This class is a general purpose, configuration driven, resource
 *	pooling engine. It is also responsible for expiring resources that have not
 *	been used for some time.
 *
 */
public abstract class ResourcePool {
	protected Vector store = null;

	public static final String PN_CONNECTION_POOL_RESOURCE_LIMIT = "connection.pool.resource.limit";
	public static final String PN_CONNECTION_POOL_EXPIRATION_TIME = "connection.pool.expiration.time"; 
	public static final String PN_CONNECTION_POOL_WAIT_TIME = "connection.pool.wait.time";
	public static final String PN_CONNECTION_POOL_IDLE_TIME = "connection.pool.idle.time";
	public static final String PN_CONNECTION_POOL_USED_TIME = "connection.pool.used.time";
	public static final String PN_CONNECTION_POOL_ACTION_TIME = "connection.pool.action.time";
	public static final String PN_CONNECTION_POOL_CLEANER_SLEEP_TIME =
	"connection.pool.cleaner.sleep.time";
	public static final String PN_CONNECTION_POOL_GRANTED_FREE =
	"connection.pool.granted.free";
	public static final String PN_CONNECTION_POOL_TRACK_RESOURCE =
	"connection.pool.track.resource";
	public static final String PN_CONNECTION_POOL_PRINT_THREAD_STACK =
	"connection.pool.print.thread.stack";
	public static final String PN_CONNECTION_POOL_QUIET =
	"connection.pool.quiet";
	public static final String PN_SYNCHRONIZED_OBJECT = "syncObject";
	public static final String PN_POOL_NAME = "connection.pool.name";


	protected static final int UNLIMITED = -1;
	protected static final long UNEXPIRED = -1;
	protected static final long NOWAIT = 0;

	public static final int DEFAULT_CONNECTION_POOL_RESOURCE_LIMIT = UNLIMITED;
	public static final int DEFAULT_CONNECTION_POOL_EXPIRATION_TIME = 10 * 60;
	public static final int DEFAULT_CONNECTION_POOL_WAIT_TIME = 0;
	public static final int DEFAULT_CONNECTION_POOL_IDLE_TIME = 30 * 60;
	public static final int DEFAULT_CONNECTION_POOL_USED_TIME = 100;
	public static final int DEFAULT_CONNECTION_POOL_ACTION_TIME = 3000;
	public static final int DEFAULT_CONNECTION_POOL_GRANTED_FREE = 5;
	public static final int DEFAULT_CONNECTION_POOL_CLEANER_SLEEP_TIME = 300;
	public static final String DEFAULT_POOL_NAME = "";

	public static final String DEFAULT_CONNECTION_POOL_QUIET = (new Boolean(false)).toString();
	public static final String DEFAULT_CONNECTION_POOL_TRACK_RESOURCE = "false";
	public static final String DEFAULT_CONNECTION_POOL_PRINT_THREAD_STACK = "false";

	protected int m_resourceLimit;
	protected long m_expirationTime;
	protected long m_waitTime;
	protected long m_idleTime;
	protected long m_usedTime;
	protected long m_actionTime;
	protected int m_grantedFree;
	protected boolean m_trackRes;
	protected boolean trackStack;
	protected long m_cleanerSleepTime;
	protected boolean checkConnection = false;

	// Monitor
	private ResourcePoolMonitor rpm = null;

	// Prefix for printing messages.
	private static final String headerBase = "<< UAMS >> ResourcePool: ";
	protected String header;
	protected Object syncObject = null;

	// Quiet run causes the pool suppress any messages in
	// waiting state.
	protected boolean runQuiet;
	protected String m_poolName;
	protected int resInUse = 0;
	SimpleDateFormat dataFormatter = new SimpleDateFormat("H:mm:ss:SSS ");
	protected void init() {
		init(new Properties());
	}

	protected String getPropVal(Properties props, String propName) {
		// A value in props overrides the UamsSystem property of the same name. With null props
		// only the UamsSystem property is used.
		return props != null ? props.getProperty(propName, UamsSystem.getProperty(propName, null)) :
		UamsSystem.getProperty(propName, null);
	}

	protected void init(Properties props) {
		if (store == null) {
			store = new Vector();
		}

		String s = getPropVal(props, PN_CONNECTION_POOL_RESOURCE_LIMIT);
		m_resourceLimit = (s != null ? Integer.parseInt(s) :
		DEFAULT_CONNECTION_POOL_RESOURCE_LIMIT);

		s = getPropVal(props, PN_CONNECTION_POOL_EXPIRATION_TIME);
		// Expiration, wait, idle, used and cleaner times are configured in seconds and stored in
		// milliseconds. Action time below stays as given.
		m_expirationTime = 1000L *
		(s != null ? Integer.parseInt(s) :
		DEFAULT_CONNECTION_POOL_EXPIRATION_TIME);

		s = getPropVal(props, PN_CONNECTION_POOL_WAIT_TIME);
		m_waitTime = 1000L *
		(s != null ? Integer.parseInt(s) :
		DEFAULT_CONNECTION_POOL_WAIT_TIME);

		s = getPropVal(props, PN_CONNECTION_POOL_IDLE_TIME);
		m_idleTime = 1000L *
		(s != null ? Integer.parseInt(s) :
		DEFAULT_CONNECTION_POOL_IDLE_TIME);

		s = getPropVal(props, PN_CONNECTION_POOL_USED_TIME);
		m_usedTime = 1000L *
		(s != null ? Integer.parseInt(s) :
		DEFAULT_CONNECTION_POOL_USED_TIME);

		s = getPropVal(props, PN_CONNECTION_POOL_ACTION_TIME);
		m_actionTime = (s != null ? Integer.parseInt(s) :
		DEFAULT_CONNECTION_POOL_ACTION_TIME);

		s = getPropVal(props, PN_CONNECTION_POOL_CLEANER_SLEEP_TIME);
		m_cleanerSleepTime = 1000L *
		(s != null ? Integer.parseInt(s) :
		DEFAULT_CONNECTION_POOL_CLEANER_SLEEP_TIME);

		s = getPropVal(props, PN_CONNECTION_POOL_GRANTED_FREE);
		m_grantedFree = (s != null ? Integer.parseInt(s) :
		DEFAULT_CONNECTION_POOL_GRANTED_FREE);

		s = getPropVal(props, PN_CONNECTION_POOL_TRACK_RESOURCE);
		s = s != null ? s : DEFAULT_CONNECTION_POOL_TRACK_RESOURCE;
		m_trackRes = s.equalsIgnoreCase("true");
		s = getPropVal(props, PN_CONNECTION_POOL_PRINT_THREAD_STACK);
		s = s != null ? s : DEFAULT_CONNECTION_POOL_PRINT_THREAD_STACK;
		trackStack = s.equalsIgnoreCase("true");

		// The number created up front is capped at the limit: with limit 3 and granted free 5,
		// only 3 are created.
		if (m_resourceLimit != UNLIMITED && m_resourceLimit < m_grantedFree) {
			m_grantedFree = m_resourceLimit;
		}

		// The cleaner never runs more often than the expiration time. With the defaults, 600 s
		// exceeds 300 s, so it becomes 600000 ms.
		if (m_expirationTime != UNEXPIRED && m_expirationTime > m_cleanerSleepTime) {
			m_cleanerSleepTime = m_expirationTime;
		}

		// If sync object is defined in props, get it, otherwise
		// use common class for synchronization.
		syncObject = props.get(PN_SYNCHRONIZED_OBJECT);
		if (syncObject == null) {
			// Without an explicit sync object, every pool of the same subclass shares its Class
			// object as the lock. Waiters and notifiers then span all those pools.
			syncObject = getClass();
		}

		// Check if quiet run is defined in the props.
		String q = getPropVal(props, PN_CONNECTION_POOL_QUIET);
		// Any value other than "true", ignoring case, turns quiet mode off.
		runQuiet = new Boolean(q == null ? DEFAULT_CONNECTION_POOL_QUIET : q).
				   booleanValue();
		// Check if the pool name was defined in props.
		m_poolName = getPropVal(props, PN_POOL_NAME);
		if (m_poolName == null)
			header = headerBase;
		else
			header = headerBase + m_poolName + " : ";

		// A failure here is only logged and the pool still starts. getFreeResource tries to create
		// resources again on demand.
		try {
			createResources(m_grantedFree);
		} catch (Exception e) {
			System.out.println(header +
							   "Failed to initialize connection pool: " +
							   e.getMessage());
		}

		// The monitor is started once per pool, as a daemon so it does not keep the JVM alive.
		if (rpm == null) {
			rpm = new ResourcePoolMonitor(this);
			rpm.setDaemon(true);
			rpm.start();
		}

	}

	/**
	 * Expires resources in the pool.
	 */
	protected void finalize() throws Throwable {
		closeAll();
		super.finalize();
	} // finalize

	/**
	 * Tear down the pool. Expire resources and release the
	 * storage.
	 */
	public synchronized void closeAll() {
		Object res = null;

		if (rpm != null) {
			rpm.stop();
			rpm = null;
		}

		if (store == null)
			return;

		int size;
		if ((size = store.size()) <= 0)
			return;
		int i;
		ConnectionRes cres;
		for (i = 0; i < size; i++) {
			cres = (ConnectionRes) store.elementAt(i);
			// Locked entries belong to their current holders and are not expired. All entries are
			// still removed from the store below.
			synchronized (syncObject) {
				if (cres.isLocked()) {
					continue;
				}
				expireResource(cres.getResource());
			}
			if (m_trackRes) {
				String m = "Resource disabled. Hash: " +
						   System.identityHashCode(cres) + " Count: " +
						   store.size() + " In use: " + resInUse + " Time: " +
						   dataFormatter.format(new Date()) + ".";
				System.out.println(header + m);
			}
			res = null;
		}
		store.removeAllElements();
		store = null;
	} // closeAll

	/**
	 *  Returns resource from the pool and locks it.
	 *
	 *@exception  RemoteException if no resource could be obtained
	 *	within the wait time
	 */
	public Object getIndividualResource() throws RemoteException {
		Object res = null;
		ConnectionRes cres = null;
		long now = System.currentTimeMillis();
		long initWait = now;
		String m = "";

		synchronized (syncObject) {
			// Callers block on syncObject until an entry is free or created, or the wait time has
			// passed.
			while ((cres = getFreeResource()) == null) {
				// With NOWAIT the call fails at once when nothing is free. Otherwise it fails once
				// the elapsed time reaches m_waitTime.
				if (m_waitTime == NOWAIT || m_waitTime <= now - initWait) {
					throw new RemoteException(
						"Failed to obtain a locked resource. Actual wait time is " +
						(now - initWait) / 1000 + " sec." +
						" Time: " + System.currentTimeMillis());
				}
				try {
					if (!runQuiet) {
					String pn = Thread.currentThread().getName();
					String tm = "Waiting for resource. Connections opened: " +
						store.size() + " Connections in use: " + resInUse +
						" Thread: " + pn;
						System.out.println(header + tm);
					}
					// Waits only for the time left: with a 10000 ms wait and 4000 ms elapsed, it
					// waits 6000 ms. Interrupts are swallowed and the loop re-checks.
					syncObject.wait(initWait + m_waitTime - now);
					if (!runQuiet) {
					String pn = Thread.currentThread().getName();
					String tm = "Total wait time: " + (System.currentTimeMillis() - initWait)/1000 +
						" sec. Connections opened: " +
						store.size() + " Connections in use: " + resInUse +
						" Thread: " + pn;
						System.out.println(header + tm);
					}
				} catch (Exception e) {
				}
				now = System.currentTimeMillis();
			}
			// The entry is locked while syncObject is still held, so no other thread can receive
			// the same entry.
			cres.setLocked(); //Lock "in process" resource.
			if (cres != null)
				resInUse++;
		}
		if (cres != null) {
			res = cres.getResource();
			// This starts the clock that checkResources compares against m_usedTime for held
			// entries.
			cres.setLastUsed();
			if (m_trackRes) {
				m = "Resource received. Hash: " +
					System.identityHashCode(cres);
				String pn = Thread.currentThread().getName();
				System.out.println(header + m + " Count: " + store.size() +
								   " In use : " + resInUse + " Time: " +
								   dataFormatter.format(new Date()) +
								   " Thread: " + pn + ".");
				if (trackStack) {
					Thread.dumpStack();
				}
			}
		}
		else {
			res = null;
			if (m_trackRes) {
				System.out.println(header + "Failed to get resource." +
								   " Count: " +
								   store.size() + " In use: " + resInUse +
								   " Time: " +
								   dataFormatter.format(new Date()) + ".");
			}
		}
		return res;
	} // getIndividualResource

	/**
	 *  Returns a locked resource to the pool, or expires and removes it
	 *	from the pool if disable is set.
	 *
	 *@param  o        the resource being released
	 *@param  disable  whether the resource should be expired
	 */
	public void releaseResource(Object o, boolean disable) {
		Object res = null;
		ConnectionRes cres;
		long now = System.currentTimeMillis();
		String m = "";
		synchronized (syncObject) {
			// The lookup uses equals() on the wrapped resource. A resource not in the pool is
			// ignored, and only logged when tracking.
			if (store == null) {
				return;
			}
			cres = getUsedResource(o);
			if (cres == null) {
				m = "Resource being released was never locked. Ignoring...";
			}
			else if (disable) {
				expireResource(cres.getResource());
				if (m_trackRes) {
					m = "Resource disabled. Hash: " +
						System.identityHashCode(cres);

				}
				store.removeElement(cres);
				resInUse--;
				cres = null;
				// After a disable, the next free entry handed out is validated first, whatever its
				// check time.
				checkConnection = true;
				syncObject.notifyAll();
			}
			else {
				if (m_trackRes) {
					m = "Resource released. Hash: " +
						System.identityHashCode(cres);
				}
				cres.setUnlocked();
				resInUse--;
			}
			if (cres != null) {
				// Wakes the threads blocked in getIndividualResource.
				syncObject.notifyAll();
			}
		}
		if (m_trackRes) {
			String pn = Thread.currentThread().getName();
			m += " Count: " + store.size() + " In use: " + resInUse +
				" Time: " + dataFormatter.format(new Date()) +
				" Thread: " + pn + ".";
			System.out.println(header + m);
		}
		res = null;
		return;
	} // releaseResource

	/**
	 *  Returns a locked resource to the pool.
	 *
	 *@param  o  the resource being released
	 */
	public void releaseResource(Object o) {
		releaseResource(o, false);
	} // releaseResource

	/**
	 *  Finds an unlocked, valid resource in the pool, creating new
	 *	resources if none is available and the limit allows.
	 *
	 *@return    The freeResource value
	 */
	private ConnectionRes getFreeResource() throws RemoteException {
		ConnectionRes res = null;

		if (!store.isEmpty()) {
			int size = store.size();
			for (int i = 0; i < size; i++) {

				res = (ConnectionRes) store.elementAt(i);
				if (res.isLocked()) {
					res = null;
					continue;
				}
				// An unlocked entry is validated when checkConnection is set or when
				// validateTime() returns false. Otherwise it is returned without a check.
				if (checkConnection || !res.validateTime()) {
					if (validateResource(res.getResource())) {
						res.setlastChecked();
						if (checkConnection) {
							checkConnection = false;
						}
					}
					else {
						expireResource(res.getResource());
						if (m_trackRes) {
							System.out.println(header +
											   "Resource disabled." +
											   " Hash: " +
											   System.identityHashCode(res) +
											   " Count: " + store.size() +
											   " In use: " + resInUse +
											   " Time: " +
											   dataFormatter.format(new Date()) +
											   ".");
						}
						store.removeElement(res);
						// The element after the removed one now sits at index i. Stepping back
						// keeps it from being skipped.
						size--;
						i--;
						res = null;
						continue;
					}
				}
				break;
			}
		}
		// The growth step is min(limit - size, granted free), or just granted free when unlimited.
		// With limit 10, size 8 and granted 5, it creates 2.
		if (res == null) {
			int size = store.size();
			int i;
			if (m_resourceLimit == UNLIMITED)
				i = m_grantedFree;
			else
				i = (m_resourceLimit - size < m_grantedFree ?
					 m_resourceLimit - size :
					 m_grantedFree);

			try {
				// At the limit nothing is created and null is returned, so the caller waits.
				if (i > 0) {
					createResources(i);
					// The first newly created entry sits at the old size index and is returned.
					res = (ConnectionRes) store.elementAt(size);
					if (checkConnection) {
						checkConnection = false;
					}
				}
			}
			catch (Exception e) {
				System.out.println("Failed to create resources: " +
								   e.getMessage());
				res = null;
			}
		}
		return res;
	} // getFreeResource

	// Check status of resources and remove/add resources until
	// limits are reached.
	protected synchronized void checkResources() {
		Object o = null;
		ConnectionRes r = null;
		if (!store.isEmpty()) {
			// Walking backwards lets removals happen without shifting entries not yet visited.
			for (int i = store.size() - 1; i >= 0; i--) {
				//check resource
				r = (ConnectionRes) store.elementAt(i);
				synchronized (syncObject) {
					if (r.isLocked()) {
						// An entry held longer than m_usedTime (default 100 s) is expired and dropped
						// from the pool, and the in-use count drops with it.
						if (r.getLastUsed() + m_usedTime < System.currentTimeMillis()) {
							expireResource(r.getResource());
							store.removeElement(r);
							resInUse--;
							if (m_trackRes) {
								System.out.println(header +
									"Check resources :: Locked resource disabled." +
									" Hash: " + System.identityHashCode(r) +
									" Count: " + store.size() + " In use: " +
									resInUse + " Time: " +
									dataFormatter.format(new Date()) + ".");
							}
							continue;
						}
						if (m_trackRes) {
							System.out.println(header +
											   "Check resources :: Resource is locked. " +
											   "Hash: " +
											   System.identityHashCode(r) +
											   " Count:" + store.size() +
											   " In use: " + resInUse +
											   " Time: " +
											   dataFormatter.format(new Date()));
						}
						continue;
					}
					// Locking the entry keeps getFreeResource from handing it out while it is
					// checked outside syncObject.
					r.setLocked();
				}

				// Entries unused for longer than m_idleTime (default 30 min) are expired and
				// removed.
				if (System.currentTimeMillis() - r.getLastUsed() > m_idleTime) {
					expireResource(r.getResource());
					synchronized (syncObject) {
						store.removeElement(r);
					}
					if (m_trackRes) {
						System.out.println(header +
										   "Check resources :: Resource disabled." +
										   " Hash: " +
										   System.identityHashCode(r) +
										   " Count: " + store.size() +
										   " In use: " + resInUse +
										   " Time: " +
										   dataFormatter.format(new Date()) +
										   ".");
					}
				}
				else {
					if (r.validateTime()) {
						r.setUnlocked();
						continue;
					}
					if (validateResource(r.getResource())) {
						r.setlastChecked();
					}
					else {
						expireResource(r.getResource());
						synchronized (syncObject) {
							store.removeElement(r);
						}
						if (m_trackRes) {
							System.out.println(header +
											   "Check resources :: Resource disabled." +
											   " Hash: " +
											   System.identityHashCode(r) +
											   " Count: " + store.size() +
											   " In use: " + resInUse +
											   " Time: " +
											   dataFormatter.format(new Date()) +
											   ".");
						}
					}
					r.setUnlocked();
				}
			}
		}
		// Refills the pool up to granted free. Since granted free was capped at the limit in init,
		// this stays within the limit.
		int size = store.size();
		if (size < m_grantedFree) {
			try {
				createResources(m_grantedFree - size);
			}
			catch (Exception e) {
				System.out.println("Failed to create resources: " +
								   e.getMessage());
			}
		}
	} //checkResources

	/**
	 *  Finds the pool entry that wraps the given resource.
	 *
	 *@param  res  the resource to look up
	 *@return      The usedResource value
	 */
	private ConnectionRes getUsedResource(Object res) {
		ConnectionRes c = null;
		Object o = null;
		// A null resource never matches any entry.
		if (res != null) {
			for (int i = 0; i < store.size(); i++) {
				ConnectionRes r = (ConnectionRes) store.elementAt(i);
				if (r.getResource().equals(res)) {
					c = r;
					break;
				}
			}
		}
		return c;
	}

	/**
	 *  Creates the given number of resources and adds them to the pool.
	 */
	private void createResources(int cnt) throws RemoteException {
		ConnectionRes cres = null;
		Object res = null;
		for (int i = 0; i < cnt; i++) {
			res = createResource();
			cres = new ConnectionRes(res, m_expirationTime);
			store.addElement(cres);
			if (m_trackRes) {
				String m = "Resource created. Hash: " +
					System.identityHashCode(cres) + ". Count:" + store.size() +
					" Time: " + new Date() + ".";
				System.out.println(header + m);
			}
		}
	}

	/**
	 * Check if run quiet.
	 * @return Boolean
	 */
	public boolean isRunQuiet() {
		return runQuiet;
	}

	/**
	 * Set runQuiet
	 * @param runQuiet boolean
	 */
	public void setRunQuiet(boolean runQuiet) {
		this.runQuiet = runQuiet;
	}

	/**
	 * Check if track resouces.
	 * @return boolean
	 */
	public boolean isTrackResources() {
		return m_trackRes;
	}

	/**
	 * Set track resources.
	 * @param trackResources boolean
	 */
	public void setTrackResources(boolean trackResources) {
		m_trackRes = trackResources;
	}

	/**
	 * Check if track stack on get.
	 * @return boolean
	 */
	public boolean isTrackStack() {
		return trackStack;
	}

	/**
	 * Set track stack.
	 * @param trackStack boolean
	 */
	public void setTrackStack(boolean trackStack) {
		this.trackStack = trackStack;
	}

	/**
	 * This method should check for invalid resources.
	 * must be redifined in extending classes
	 * @param resource Object
	 * @return boolean
	 */
	abstract protected boolean validateResource(Object resource);

	/**
	 * This method must create the resource and return it.
	 * Must be redifined in extending classes.
	 * @return Object
	 */
	abstract protected Object createResource() throws RemoteException;

	/**
	 * This method should expire the given resource.
	 * @param resource Object
	 */
	abstract protected void expireResource(Object resource);
} // ResourcePool

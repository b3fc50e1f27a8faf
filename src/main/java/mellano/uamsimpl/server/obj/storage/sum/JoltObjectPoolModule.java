/*
 * Creates and owns a JOLT connection pool and publishes the pool object itself as this module's
 * service. init chooses the thread-based or plain pool, copies each configured module property
 * into a Properties object under the key the pool expects, and passes that to the pool's init.
 * terminate closes the pool's connections through closeAll and drops the reference. The two inner
 * classes only add the UamsService interface to the pool types, which lets getService return the
 * pool directly.
 */
package mellano.uamsimpl.server.obj.storage.sum;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.JoltConnectionPool;
import mellano.uamsimpl.shared.utils.ThreadJoltConnectionPool;

import java.util.Properties;

/**
 * The object pool service module class.
 */
public class JoltObjectPoolModule extends UamsAbstractModule
{
	/**
	 * JOLT URL property.
	 */
	public static final String PN_JOLT_URL = "url";
	/**
	 * Standard JOLT user property.
	 */
	public static final String PN_JOLT_USER = "user";
	/**
	 * Standard JOLT password property.
	 */
	public static final String PN_JOLT_PASSWORD = "password";
	/**
	 * JOLT resource limit property.
	 */
	public static final String PN_RESOURCE_LIMIT = "resource.limit";
	/**
	 * JOLT expiration time property.
	 */
	public static final String PN_EXPIRATION_TIME = "expiration.time";
	/**
	 * JOLT wait time property.
	 */
	public static final String PN_WAIT_TIME = "wait.time";
	/**
	 * JOLT idle time property.
	 */
	public static final String PN_IDLE_TIME = "idle.time";
	/**
	 * JOLT used time property.
	 */
	public static final String PN_USED_TIME = "used.time";
	/**
	 * JOLT action time property.
	 */
	public static final String PN_ACTION_TIME = "action.time";
	/**
	 * JOLT cleaner sleep time property.
	 */
	public static final String PN_CLEANER_SLEEP_TIME = "cleaner.sleep.time";
	/**
	 * JOLT granted free property.
	 */
	public static final String PN_GRANTED_FREE = "granted.free";
	/**
	 * JOLT track resource property.
	 */
	public static final String PN_TRACK_RESOURCE = "track.resource";
	/**
	 * JOLT pool name property.
	 */
	public static final String PN_POOL_NAME = "connection.pool.name";
	/**
	 * Use threads property.
	 */
	public static final String PN_USE_THREADS = "use.threads";
	/**
	 * Default use threads.
	 */
	public static final boolean DEFAULT_USE_THREADS = false;
    
	/**
	 * Set in init and cleared in terminate; the cast in getService holds because both inner pool
	 * classes implement UamsService.
	 */
	protected JoltConnectionPool m_pool = null;

	public UamsModuleDescriptor introduce()
	{
		return null;
	}

	/**
	 * Uses the thread-based pool only when use.threads is true, and the plain pool otherwise,
	 * including when the property is unset.
	 */
	public void init(UamsModuleManagmentContext mContext, UamsConfigProperties initProps) throws UamsOperationException
	{
		// Init pool:
                if (initProps.getBoolean(PN_USE_THREADS, DEFAULT_USE_THREADS))
                  m_pool = new ThreadPool();
                else                 
		  m_pool = new Pool();

		// Init pool.
		Properties props = new Properties();
		// Each setting below is copied only when present, so the pool's own defaults apply to
		// anything left out; values stay strings, and parsing is left to the pool.
		String attr = null;

                // User, URL and password are renamed to joltUser, joltUrl and joltPwd, while the
                // remaining settings gain a connection.pool. prefix, e.g. resource.limit becomes
                // connection.pool.resource.limit.
                if ((attr=initProps.getString(PN_JOLT_USER,null))!=null)
                 props.put ("joltUser", attr);

                if ((attr=initProps.getString(PN_JOLT_URL,null))!=null)
                 props.put ("joltUrl", attr);

                if ((attr=initProps.getString(PN_JOLT_PASSWORD,null))!=null)
                 props.put ("joltPwd", attr);

 				if ((attr=initProps.getString(PN_RESOURCE_LIMIT,null))!=null)
					props.put ("connection.pool.resource.limit", attr);
				
				if ((attr=initProps.getString(PN_CLEANER_SLEEP_TIME,null))!=null)
					props.put ("connection.pool.cleaner.sleep.time", attr);
				
				if ((attr=initProps.getString(PN_EXPIRATION_TIME,null))!=null)
					props.put ("connection.pool.expiration.time", attr);

 				if ((attr=initProps.getString(PN_GRANTED_FREE,null))!=null)
					props.put ("connection.pool.granted.free", attr);

 				if ((attr=initProps.getString(PN_IDLE_TIME,null))!=null)
					props.put ("connection.pool.idle.time", attr);

 				if ((attr=initProps.getString(PN_USED_TIME,null))!=null)
					props.put ("connection.pool.used.time", attr);

 				if ((attr=initProps.getString(PN_ACTION_TIME,null))!=null)
					props.put ("connection.pool.action.time", attr);

 				if ((attr=initProps.getString(PN_WAIT_TIME,null))!=null)
					props.put ("connection.pool.wait.time", attr);

 				if ((attr=initProps.getString(PN_TRACK_RESOURCE,null))!=null)
					props.put ("connection.pool.track.resource", attr);

 				if ((attr=initProps.getString(PN_POOL_NAME,null))!=null)
					props.put ("connection.pool.name", attr);

		// The pool receives all collected settings in one call, after it was constructed above.
		m_pool.init(props);
	}

	/**
     * Terminate the module.
     *
     * @throws               UamsOperationException on error
     */
	public void terminate() throws UamsOperationException
	{
		// Closes the pool's connections, then releases the module's reference.
		m_pool.closeAll();
		m_pool = null;
	}

	public UamsService getService()
	{
		return (UamsService)m_pool;
	}
	
	/**
	 * Adds UamsService to the pool type without declaring any members of its own.
	 */
	protected class ThreadPool extends ThreadJoltConnectionPool implements UamsService
	{
	}
	
	protected class Pool extends JoltConnectionPool implements UamsService
	{
	}
}

package mellano.uamsimpl.server.obj.storage.rdbms;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.storage.rdbms.JDBCObjectPool;

import java.util.Properties;

/**
 * The JDBCObjectPoolModule module provides a pool for JDBC
 * connections to an RDBMS. The pool is exposed as the module's service.
 * <p>
 * The module presents the UamsService interface.<p>
 *
 * The configuration properties for this module are:
 * <br>The name of the JDBC driver class.
 * <blockquote><pre>
 *      driverClassName
 * </pre></blockquote>
 * <br>The URL string to connect to JDBC.
 * <blockquote><pre>
 *      url
 * </pre></blockquote>
 * <br>The name of the pool used for that connection factory.
 * <blockquote><pre>
 *      connection.pool.name
 * </pre></blockquote>
 * <br>The name of the user who want to work with JDBC.
 * <blockquote><pre>
 *      user
 * </pre></blockquote>
 * <br>The password of the user who want to work with JDBC.
 * <blockquote><pre>
 *      password
 * </pre></blockquote>
 * <br>The Key Duplication Code that used at JDBC exception.
 * <blockquote><pre>
 *      duplication.code
 * </pre></blockquote>
 * <br>Connection Resource Limit.
 * <blockquote><pre>
 *      resource.limit
 * </pre></blockquote>
 * <br>Period of activation for resource cleaning thread.
 * <blockquote><pre>
 *      cleaner.sleep.time
 * </pre></blockquote>
 * <br>Time after which returned connections should be closed.
 * <blockquote><pre>
 *      expiration.time
 * </pre></blockquote>
 * <br>Granted free connections.
 * <blockquote><pre>
 *      granted.free
 * </pre></blockquote>
 * <br>Connection idle time after which it can be closed.
 * <blockquote><pre>
 *      idle.time
 * </pre></blockquote>
 * <br>Connection age after which it should be closed.
 * <blockquote><pre>
 *      used.time
 * </pre></blockquote>
 * <br>The time to wait for a connection.
 * <blockquote><pre>
 *      wait.time
 * </pre></blockquote>
 * <br>Field to control connection's tracking.
 * <blockquote><pre>
 *      track.resource
 * </pre></blockquote>
 */

public class JDBCObjectPoolModule extends UamsAbstractModule {

    // getting the SQL error code that signals a key duplication
    public static final String PN_KEY_DUPLICATION_CODE= "duplication.code";

    //getting the resource limit of the pool
    public static final String PN_RESOURCE_LIMIT = "resource.limit";

    //getting the expiration time for pool free connections
    public static final String PN_EXPIRATION_TIME = "expiration.time";

    //getting the wait time for the pool request
    public static final String PN_WAIT_TIME = "wait.time";

    //getting the time of the socket idleness to close it
    public static final String PN_IDLE_TIME = "idle.time";

    //getting the time limit on the socket
    public static final String PN_USED_TIME = "used.time";

    //getting the inactivity period for the cleaner of the pool
    public static final String PN_CLEANER_SLEEP_TIME = "cleaner.sleep.time";

    //getting the granting free oscket
    public static final String PN_GRANTED_FREE = "granted.free";

    //getting the tracking parameter for the pool resources
    public static final String PN_TRACK_RESOURCE = "track.resource";

    //getting the name of the connection pool
    public static final String PN_POOL_NAME = "connection.pool.name";

    protected final static int      SQL_SERVER_KEY_DUPLICATION_CODE    = 2627;    // duplication
    protected final static int      ORACLE_KEY_DUPLICATION_CODE        = 1;      // duplication

    protected int keyDuplicationCode;

    /**
     * holds a reference to a connection pool instance
     */
    protected Pool  m_pool = null;

    public UamsModuleDescriptor introduce() {
        return null;
    }

    public void init(final UamsModuleManagmentContext mgr,
                     final UamsConfigProperties cfg)
        throws UamsOperationException {

        m_pool = new Pool();
        keyDuplicationCode = cfg.getInt(PN_KEY_DUPLICATION_CODE,ORACLE_KEY_DUPLICATION_CODE);
        m_pool.setKey(keyDuplicationCode);

        Properties p = new Properties();
        String tmp = null;
        String url = null;
        if ((url = cfg.getString("url",
			         null)) != null) {
            p.put("url", url);
        }
        String user = null;
        if ((user = cfg.getString("user",
			          null)) != null) {
            p.put("user", user);
        }
        String password = null;
        if ((password = cfg.getString("password",
			              null)) != null) {
            p.put("password", password);
        }
        String className = null;
        if ((className = cfg.getString("driverClassName",
			               null)) != null) {
            p.put("driverClassName", className);
        }
        String trace = null;
	    if ((trace = cfg.getString(
                           "ora.trace", null)) != null) {
            p.put("ora.trace", trace);
        }

        String resource = null;
	    if ((resource = cfg.getString(
                           PN_RESOURCE_LIMIT, null)) != null) {
            p.put("connection.pool.resource.limit", resource);
        }

        String period = null;
	    if ((period = cfg.getString(
                           PN_CLEANER_SLEEP_TIME, null)) != null) {
            p.put("connection.pool.cleaner.sleep.time", period);
        }

        String expire = null;
	    if ((expire = cfg.getString(
                           PN_EXPIRATION_TIME, null)) != null) {
            p.put("connection.pool.expiration.time", expire);
        }

        String grantedFree = null;
	    if ((grantedFree = cfg.getString(
                           PN_GRANTED_FREE, null)) != null) {
            p.put("connection.pool.granted.free", grantedFree);
        }

        String idle = null;
	    if ((idle = cfg.getString(
                           PN_IDLE_TIME, null)) != null) {
            p.put("connection.pool.idle.time", idle);
        }

        String used = null;
	    if ((used = cfg.getString(
                           PN_USED_TIME, null)) != null) {
            p.put("connection.pool.used.time", used);
        }

        String wait = null;
	    if ((wait = cfg.getString(
                           PN_WAIT_TIME, null)) != null) {
            p.put("connection.pool.wait.time", wait);
        }

        String track = null;
	    if ((track = cfg.getString(
                           PN_TRACK_RESOURCE, null)) != null) {
            p.put("connection.pool.track.resource", track);
        }

        String poolName = null;
	    if ((poolName  = cfg.getString(
                           PN_POOL_NAME , null)) != null) {
            p.put("connection.pool.name" , poolName);
        }

        m_pool.init(p);

    }

    public void terminate()
        throws UamsOperationException {
        m_pool = null;
    }

    public UamsService getService() {
        return m_pool;
    }

    protected class Pool
        extends JDBCObjectPool
        implements UamsService {

        public void setKey(int key){
          m_keyDuplicationCode = key;
        }

    }
}

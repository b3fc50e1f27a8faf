/*
 * Tests the limits of JDBCObjectPoolModule and MultiJDBCPoolModule on the test H2 database. boot
 * appends three module definitions to the rdbms test home. They are two pools of one connection
 * each, one that waits up to a second for a free connection and one that checks connections idle
 * for more than a second, plus a multi-pool over both. Each test looks the pools up by bind name
 * and releases every connection it takes, so the next test starts with free pools.
 */
package mellano.uamsimpl.server.obj.storage.rdbms;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.rmi.RemoteException;
import java.sql.Connection;

import mellano.uams.UamsSystem;
import mellano.uamsimpl.server.storage.rdbms.JDBCObjectPool;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * JDBCObjectPoolModule limits: at most resource.limit connections, a caller waits up to
 * wait.time seconds for one, and a free connection older than expiration.time seconds is
 * checked before it is handed out again; MultiJDBCPoolModule over two such pools.
 */
class JDBCObjectPoolModuleTest
{
    /**
     * Returns the lines of one module definition, every key prefixed by id. SHIPPED_URL is written
     * here because RdbmsTestHome.use rewrites it to the test database. settings must end with "\n"
     * because it sits between two lines; pool("limitpool", "LimitPool",
     * "limitpool.property.wait.time=1\n") gives a one-connection pool with a one-second wait.
     */
    static String pool(String id, String bind, String settings)
    {
        return id + ".mcid=" + id + "\n" + id + ".class=" + JDBCObjectPoolModule.class.getName() + "\n"
            + id + ".property.driverClassName=org.h2.Driver\n"
            + id + ".property.url=" + RdbmsTestHome.SHIPPED_URL + "\n"
            + id + ".property.user=uams\n" + id + ".property.password=uams\n"
            + id + ".property.resource.limit=1\n" + id + ".property.granted.free=1\n" + settings
            + id + ".access=public\n" + id + ".bindname.0=" + bind + "\n";
    }

    @BeforeAll
    static void boot() throws Exception
    {
        // pool.list names limitpool first, and the multi-pool test expects that order; both pools
        // are also declared as dependencies of multipool.
        RdbmsTestHome.use(pool("limitpool", "LimitPool", "limitpool.property.wait.time=1\n")
            + pool("expirepool", "ExpirePool", "expirepool.property.expiration.time=1\n")
            + "multipool.mcid=multipool\nmultipool.class=" + MultiJDBCPoolModule.class.getName() + "\n"
            + "multipool.dependency.0=limitpool\nmultipool.dependency.1=expirepool\n"
            + "multipool.property.pool.list=limitpool, expirepool\n"
            + "multipool.access=public\nmultipool.bindname.0=MultiPool\n");
    }

    @Test
    void oneConnectionAndABoundedWait() throws Exception
    {
        final JDBCObjectPool pool = (JDBCObjectPool)UamsSystem.getService(null, "LimitPool");
        final Connection c = pool.getConnection();
        long start = System.currentTimeMillis();
        // With the only connection held, the second request waits wait.time (1 s) and then throws
        // RemoteException; 900 ms rather than 1000 leaves room for timer imprecision.
        assertThrows(RemoteException.class, () -> pool.getConnection());
        assertTrue(System.currentTimeMillis() - start >= 900);

        // a caller that waits gets the connection another one releases
        new Thread()
        {
            public void run()
            {
                try
                {
                    Thread.sleep(200);
                }
                catch (InterruptedException e)
                {
                }
                // Released after about 200 ms, well inside the one-second wait, so the blocked
                // getConnection below receives this same connection.
                pool.releaseResource(c);
            }
        }.start();
        assertSame(c, pool.getConnection());
        pool.releaseResource(c);
    }

    @Test
    void deadConnectionIsReplacedAfterExpirationTime() throws Exception
    {
        JDBCObjectPool pool = (JDBCObjectPool)UamsSystem.getService(null, "ExpirePool");
        Connection c = pool.getConnection();
        pool.releaseResource(c);
        // The connection is closed after it is back in the pool, so the pool holds a dead one;
        // 1200 ms passes expiration.time (1 s), and the next request must check it and hand out a
        // new one.
        c.close();
        Thread.sleep(1200);
        Connection fresh = pool.getConnection();
        assertNotSame(c, fresh);
        // DUAL is available because the URL runs H2 in Oracle mode; a row back proves the
        // replacement works.
        assertTrue(fresh.createStatement().executeQuery("select count(*) from DUAL").next());
        pool.releaseResource(fresh);
    }

    @Test
    void multiPoolTakesTheNextPoolWhenOneIsExhausted() throws Exception
    {
        final JDBCObjectPool limit = (JDBCObjectPool)UamsSystem.getService(null, "LimitPool");
        final JDBCObjectPool expire = (JDBCObjectPool)UamsSystem.getService(null, "ExpirePool");
        JDBCObjectPool multi = (JDBCObjectPool)UamsSystem.getService(null, "MultiPool");
        // limitpool's only connection is held, so the multi-pool has to serve this request from
        // expirepool.
        Connection held = limit.getConnection();
        Connection other = multi.getConnection();
        assertNotSame(held, other);
        // it is the one connection of the second pool (which does not wait)
        assertThrows(RemoteException.class, () -> expire.getConnection());
        multi.releaseResource(other);
        // With both pools free again, the multi-pool returns limitpool's connection, because that
        // pool is tried first.
        limit.releaseResource(held);
        assertSame(held, multi.getConnection());
        multi.releaseResource(held);
    }
}

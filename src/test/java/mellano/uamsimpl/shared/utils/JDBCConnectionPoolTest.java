package mellano.uamsimpl.shared.utils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.util.Properties;

import mellano.uams.TestHome;

import org.junit.jupiter.api.Test;

/**
 * The pool's check of its resources (what its monitor thread runs): a connection held past the
 * used time is closed when the pool drops it.
 */
class JDBCConnectionPoolTest
{
    @Test
    void connectionHeldPastTheUsedTimeIsClosedWhenDropped() throws Exception
    {
        TestHome.use("server");
        Properties props = new Properties();
        props.setProperty(JDBCConnectionPool.URL, "jdbc:h2:mem:pooltest");
        props.setProperty(JDBCConnectionPool.USER, "sa");
        props.setProperty(JDBCConnectionPool.PASSWORD, "");
        props.setProperty(ResourcePool.PN_CONNECTION_POOL_USED_TIME, "0");
        JDBCConnectionPool pool = new JDBCConnectionPool();
        pool.init(props);
        Connection held = pool.getConnection();
        Thread.sleep(20);
        pool.checkResources();
        assertTrue(held.isClosed());
    }
}

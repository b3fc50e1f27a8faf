/*
 * Checks that sessions kept in table UAMS_SESSION can be opened, read, listed, updated, idle-reset
 * and removed through several storage modules over one database. Each test goes through a service
 * bound by name in the module text written once in boot: UamsSessionControl from the shipped
 * setup, and MultiSessions, AsyncSessions, CachedSessions and MonthSessionFactory added there. The
 * effect of each call is read back with SQL through RdbmsTestHome, or with the service's own
 * getters. The asynchronous cases poll with a five-second limit, since their writes land only
 * after the call has returned.
 */
package mellano.uamsimpl.server.sessionctrl.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uams.sessionctrl.UamsSessionStorageService;
import mellano.uams.storage.UamsDataManager;
import mellano.uamsimpl.server.sessionctrl.BaseSessionSpec;
import mellano.uamsimpl.server.sessionctrl.UamsSessionFactory;
import mellano.uamsimpl.server.obj.storage.rdbms.RdbmsTestHome;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Sessions in table UAMS_SESSION: BaseRdbmsSessionStorageModule behind UamsSessionControl (conf/rdbms),
 * RdbmsSessionStorageModule (statement pools of its own), AsyncBaseRdbmsSessionStorageModule
 * (idle resets written by a background thread) and AsyncCacheModule in front of the first (idle
 * resets queued for a background thread).
 */
class RdbmsSessionStorageTest
{
    /**
     * Set once in boot and shared by every test; each test uses its own session ids (s1, m1, a1,
     * c1, mo1), so the tests do not depend on one another's rows.
     */
    static UamsSessionCtrlService s_ctrl;
    static UamsUser s_root;

    /**
     * Runs once before all tests, so all four added modules and the shipped session control share
     * one configured home.
     */
    @BeforeAll
    static void boot() throws Exception
    {
        // Template for the lines each added storage module needs: the caller puts the module name
        // in front, and replaceAll puts it in place of each %s, so "multi" + the result begins
        // "multi.dependency.0=pool\nmulti.dependency.1=sessfactory\n".
        String common = ".dependency.0=pool\n%s.dependency.1=sessfactory\n%s.property.jdbc.pool=pool\n"
            + "%s.property.session.factory=sessfactory\n%s.property.serdata.type=1\n%s.access=public\n";
        // Adds four modules: multi with its own url, user and password, async with
        // queue.max.timeout 1, month as a session factory with a 2592000-second expiration, and
        // cached in front of sessstorage with idle.refresh.time 1.
        RdbmsTestHome.use(
            "multi.mcid=multi\nmulti.class=mellano.uamsimpl.server.sessionctrl.storage.RdbmsSessionStorageModule\n"
            + "multi" + common.replaceAll("%s", "multi") + "multi.bindname.0=MultiSessions\n"
            + "multi.property.url=" + RdbmsTestHome.SHIPPED_URL + "\nmulti.property.user=uams\nmulti.property.password=uams\n"
            + "async.mcid=async\nasync.class=mellano.uamsimpl.server.sessionctrl.storage.AsyncBaseRdbmsSessionStorageModule\n"
            + "async" + common.replaceAll("%s", "async") + "async.bindname.0=AsyncSessions\n"
            + "async.property.queue.max.timeout=1\n"
            + "month.mcid=month\nmonth.class=mellano.uamsimpl.server.sessionctrl.UamsSessionFactoryModule\n"
            + "month.property.session.expiration.timeout=2592000\nmonth.bindname.0=MonthSessionFactory\nmonth.access=public\n"
            + "cached.mcid=cached\ncached.class=mellano.uamsimpl.server.sessionctrl.storage.AsyncCacheModule\n"
            + "cached.dependency.0=sessstorage\ncached.property.cache.storage.class=sessstorage\n"
            + "cached.property.idle.refresh.time=1\ncached.access=public\ncached.bindname.0=CachedSessions\n");
        s_ctrl = (UamsSessionCtrlService)UamsSystem.getService(null, "UamsSessionControl");
        UamsDataManager dm = (UamsDataManager)UamsSystem.getService(null, "UamsDataManager");
        // The root user is read from the data manager by type id, so the sessions below belong to
        // a stored user.
        s_root = (UamsUser)dm.getObject(null, "root", dm.getTypeId("mellano.uams.UamsUser"));
    }

    static long idle(String sid) throws Exception
    {
        // Goes through Number because the driver decides the Java type of the IDLE column, and
        // longValue works for any of them.
        return ((Number)RdbmsTestHome.query("select IDLE from UAMS_SESSION where UAMS_SID = '" + sid + "'")).longValue();
    }

    @Test
    void sessionControlKeepsSessionsInTheTable() throws Exception
    {
        s_ctrl.openSession(null, "s1", s_root, null);
        assertEquals("root", RdbmsTestHome.query("select UAMS_UID from UAMS_SESSION where UAMS_SID = 's1'"));
        assertEquals("root", s_ctrl.getSession(null, "s1").getUserName());
        // A second open under an id that is already in the table must throw, not replace the row.
        assertThrows(UamsDuplicationException.class, () -> s_ctrl.openSession(null, "s1", s_root, null));

        UamsEnumeration names = s_ctrl.getSessions(null, "(&(uid=root)(sid=s*))", 10);
        assertEquals("s1", names.next());
        // A filter that matches no user yields an empty enumeration, not an exception.
        assertFalse(s_ctrl.getSessions(null, "(uid=nobody)", 10).hasMore());

        s_ctrl.closeSession(null, "s1");
        assertNull(RdbmsTestHome.query("select UAMS_SID from UAMS_SESSION where UAMS_SID = 's1'"));
        assertThrows(UamsNotFoundException.class, () -> s_ctrl.getSession(null, "s1"));
    }

    @Test
    void multiPoolStorageStoresAndReadsBack() throws Exception
    {
        UamsSessionStorageService multi = (UamsSessionStorageService)UamsSystem.getService(null, "MultiSessions");
        UamsSession s = s_ctrl.openSession(null, "m1", s_root, null);
        s_ctrl.closeSession(null, "m1");

        // m1 was closed just above, so its row is gone and addObject writes it again through
        // multi's own pool.
        multi.addObject(null, s);
        assertEquals("root", ((UamsSession)multi.getObject(null, "m1")).getUserName());
        s.setFlags(4L);
        multi.setObject(null, s);
        assertTrue(((UamsSession)multi.getObject(null, "m1")).getFlags(4L));
        // Sets IDLE to 1000 so that the reset can be seen as a larger value.
        RdbmsTestHome.update("update UAMS_SESSION set IDLE = 1000 where UAMS_SID = 'm1'");
        multi.resetIdleTime(null, "m1");
        assertTrue(idle("m1") > 1000);
        multi.removeObject(null, "m1");
        assertThrows(UamsNotFoundException.class, () -> multi.getObject(null, "m1"));
    }

    @Test
    void asyncStorageResetsIdleInTheBackground() throws Exception
    {
        UamsSessionStorageService async = (UamsSessionStorageService)UamsSystem.getService(null, "AsyncSessions");
        UamsSession s = s_ctrl.openSession(null, "a1", s_root, null);
        long before = System.currentTimeMillis() - 60000;
        RdbmsTestHome.update("update UAMS_SESSION set IDLE = " + before + " where UAMS_SID = 'a1'");

        async.resetIdleTime(null, "a1");
        // The asynchronous reset has not been written when the call returns, so the row still
        // holds the value from a minute ago.
        assertEquals(before, idle("a1"));
        long end = System.currentTimeMillis() + 5000;
        while (idle("a1") == before && System.currentTimeMillis() < end)
        {
            Thread.sleep(100);
        }
        assertTrue(idle("a1") > before);
        s_ctrl.closeSession(null, "a1");
    }

    @Test
    void asyncCacheDropsTheResetOfAClosedSession() throws Exception
    {
        AsyncCacheModule.AsyncSessionCacheService cached =
            (AsyncCacheModule.AsyncSessionCacheService)UamsSystem.getService(null, "CachedSessions");
        s_ctrl.openSession(null, "c1", s_root, null);
        s_ctrl.closeSession(null, "c1");

        // c1 is already closed; the reset goes into the queue toReset, and the loop waits until
        // the background thread has taken it out without writing it.
        cached.resetIdleTime(null, "c1");
        long end = System.currentTimeMillis() + 5000;
        while (cached.toReset.contains("c1") && System.currentTimeMillis() < end)
        {
            Thread.sleep(100);
        }
        assertFalse(cached.toReset.contains("c1"));
    }

    @Test
    void sessionOfAMonthDoesNotExpireAtOnce() throws Exception
    {
        UamsSessionFactory month = (UamsSessionFactory)UamsSystem.getService(null, "MonthSessionFactory");
        UamsSession s = month.createInstance(new BaseSessionSpec("mo1", s_root));
        // 2592000 s is 2,592,000,000 ms, above Integer.MAX_VALUE (2,147,483,647), so this holds
        // only if the expiry is computed without int overflow; the 1,000,000 ms margin covers the
        // time between creation and the check.
        assertTrue(s.getExpiration() > System.currentTimeMillis() + 2591000000L);
    }
}

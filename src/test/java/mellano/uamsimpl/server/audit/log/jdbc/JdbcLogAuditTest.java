/*
 * Checks audit reading over the conf/rdbms database. boot makes one successful and one failed root
 * login so that UAMS_LOG holds their rows. The tests then read those rows through UamsAuditService
 * and compare them with plain SQL on the same tables. Two further tests use the database directly:
 * one makes the log table unreachable for a write, and one fills the event filter table.
 */
package mellano.uamsimpl.server.audit.log.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.audit.UamsAuditService;
import mellano.uams.log.UamsLogEvent;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.log.UamsLogService;
import mellano.uamsimpl.client.login.direct.DirectLoginServiceWrapper;
import mellano.uamsimpl.server.log.jdbc.LogGlobalFilterDBImpl;
import mellano.uamsimpl.server.obj.storage.rdbms.RdbmsTestHome;
import mellano.uamsimpl.shared.log.UamsEvents;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * conf/rdbms: login events written by JdbcLogModule into UAMS_LOG and read back, filtered, by
 * JdbcLogAuditModule (UamsAuditService); the database global filter LogGlobalFilterDBImpl.
 */
class JdbcLogAuditTest
{
    static UamsAuditService s_audit;

    @BeforeAll
    static void boot() throws Exception
    {
        RdbmsTestHome.use(null);
        DirectLoginServiceWrapper login = (DirectLoginServiceWrapper)UamsSystem.getService(null, "UamsDirectLogin");
        // The two logins give the two root rows counted in the first test.
        assertEquals(1, login.login("root", "root").getStatus());
        assertEquals(4, login.login("root", "wrong").getStatus());
        s_audit = (UamsAuditService)UamsSystem.getService(null, "UamsAuditService");
    }

    @Test
    void loginEventsAreRowsReadBackByFilter() throws Exception
    {
        // Exactly two rows, one per login made in boot.
        assertEquals(2, ((Number)RdbmsTestHome.query("select count(*) from UAMS_LOG where USER_ID = 'root'")).intValue());

        // The filter combines the bundle's class name with event id 1; the failed login is the
        // only match.
        UamsEnumeration failures = s_audit.getAuditEvents(null, "(&(bundle=" + UamsEvents.class.getName() + ")(event=1))", 0);
        UamsLogEvent e = (UamsLogEvent)failures.next();
        assertFalse(failures.hasMore());
        assertEquals("LOGIN_FAILURE", e.getSource().getEventInfo(e.getEventID()).name);
        assertEquals("root", e.getString(UamsEvents.ATTR_USER_ID_ID));
        // Facility and severity read through the audit service equal the stored columns, so both
        // round-trip through the table.
        assertEquals(RdbmsTestHome.query("select FACILITY from UAMS_LOG where EVENT_ID = 1"), Integer.valueOf(e.getFacility()));
        assertEquals(RdbmsTestHome.query("select SEVERITY from UAMS_LOG where EVENT_ID = 1"), Integer.valueOf(e.getSeverity()));
        assertEquals(InetAddress.getLocalHost().getHostName(), e.getHost());
        assertEquals("main", e.getProcess());
        assertTrue(e.getTimestamp() > System.currentTimeMillis() - 60000);

        UamsLogEvent ok = (UamsLogEvent)s_audit.getAuditEvents(null, "(event=0)", 0).next();
        // The success event carries the same session id as root's row in UAMS_SESSION.
        assertEquals(ok.getSessionID(), RdbmsTestHome.query("select UAMS_SID from UAMS_SESSION where UAMS_UID = 'root'"));
        // the limit counts events
        UamsEnumeration one = s_audit.getAuditEvents(null, null, 1);
        one.next();
        assertFalse(one.hasMore());
    }

    @Test
    void rowThatCannotBeStoredIsAFailureOfTheReport() throws Exception
    {
        UamsEvents events = (UamsEvents)UamsLogEventBundle.getBundle(UamsEvents.class.getName());
        UamsLogService log = (UamsLogService)UamsSystem.getService(null, "UamsLog");
        // With the table renamed the insert cannot succeed, and the report throws. The finally
        // block restores the name, so later tests still find the table.
        RdbmsTestHome.update("alter table UAMS_LOG rename to UAMS_LOG_HELD");
        try {
            assertThrows(UamsOperationException.class, () -> events.reportLOGIN_FAILUREEvent("UAMS", "N/A", "UAMS", "here", "here", "APP", 0, "root", log));
        }
        finally {
            RdbmsTestHome.update("alter table UAMS_LOG_HELD rename to UAMS_LOG");
        }
    }

    @Test
    void globalFilterReadsTheEventTable() throws Exception
    {
        String bundle = UamsEvents.class.getName();
        // Each row keys a bundle-qualified event name to a flag: 1 is loggable, 0 is not. An event
        // with no row, like LOGIN_FAILURE below, is not loggable either.
        RdbmsTestHome.update("insert into UAMS_LOG_EVENT_FILTER values ('" + bundle + ".LOGIN_SUCCESS', 1)");
        RdbmsTestHome.update("insert into UAMS_LOG_EVENT_FILTER values ('" + bundle + ".LOGOUT', 0)");
        // Created after the rows are inserted.
        LogGlobalFilterDBImpl filter = new LogGlobalFilterDBImpl();
        UamsLogEventBundle events = UamsLogEventBundle.getBundle(bundle);
        assertTrue(filter.isLoggable(events, "LOGIN_SUCCESS"));
        assertFalse(filter.isLoggable(events, "LOGOUT"));
        assertFalse(filter.isLoggable(events, "LOGIN_FAILURE"));
    }
}

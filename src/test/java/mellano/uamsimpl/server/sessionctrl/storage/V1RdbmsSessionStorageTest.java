/*
 * Checks that the session control obtained from UamsSessionCtrl, in a home whose uams.modules has
 * no module lines, stores sessions in V1.UAMS_SESSION. boot replaces the module list before any
 * test runs, and each test opens a session, checks its row or times through SQL and the service,
 * and closes it again.
 */
package mellano.uamsimpl.server.sessionctrl.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrl;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.server.obj.storage.rdbms.RdbmsTestHome;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Without a UamsSessionControl module (here: no modules at all), UamsSessionCtrl falls back to the v1
 * UamsSessionCtrlServiceImpl, whose default storage is RdbmsSessionStorage on the
 * session.storage.rdbms.* settings (table V1.UAMS_SESSION).
 */
class V1RdbmsSessionStorageTest
{
    @BeforeAll
    static void boot() throws Exception
    {
        // Files.write truncates, so the shipped module list is replaced by a single comment line.
        File home = RdbmsTestHome.use(null);
        // no modules, so no UamsSessionControl either
        Files.write(new File(home, "uams.modules").toPath(), "# none\n".getBytes(StandardCharsets.ISO_8859_1));
    }

    @Test
    void v1SessionsLiveInSchemaV1() throws Exception
    {
        // The user is built in memory rather than read from a store.
        UamsUser root = new UamsUserImpl("root");
        UamsSessionCtrlService ctrl = UamsSessionCtrl.getSessionCtrlService();

        UamsSession s = ctrl.openSession(null, "v1", root, null);
        // The queries below use the name the session reports, not the requested "v1".
        String sid = s.getName();
        assertEquals("root", RdbmsTestHome.query("select UAMS_UID from V1.UAMS_SESSION where UAMS_SID = '" + sid + "'"));
        assertEquals("root", ctrl.getSession(null, sid).getUserName());
        // The v1 service takes a filter without outer parentheses.
        assertEquals(sid, ((UamsSession)ctrl.getSessions(null, "uid=root", 10).next()).getName());

        ctrl.closeSession(null, sid);
        assertNull(RdbmsTestHome.query("select UAMS_SID from V1.UAMS_SESSION where UAMS_SID = '" + sid + "'"));
        assertThrows(UamsNotFoundException.class, () -> ctrl.getSession(null, sid));
    }

    @Test
    void v1SessionHasItsStartTime() throws Exception
    {
        UamsSession s = UamsSessionCtrl.getSessionCtrlService().openSession(null, "v1start", new UamsUserImpl("root"), null);
        // The start time is set and not later than the expiration.
        assertTrue(s.getStartTime() > 0 && s.getStartTime() <= s.getExpiration());
        UamsSessionCtrl.getSessionCtrlService().closeSession(null, s.getName());
    }
}

/*
 * Boots conf/acm with the sample data and sets quiet-collector properties that log alice into
 * E2LE. It gives alice an E2LE admin role and fetches the direct-login wrapper once for all tests.
 * Each test first writes alice's WorkingHours itself, so none depends on what another test left in
 * the shared store. The tests cover an interactive login and the refused second E2 session. They
 * also cover the application stored in an ext-ticket login's ticket and a login refused outside
 * working hours. Each test logs out the sessions it opened, so no E2 session is left over for the
 * next one.
 */
package mellano.uamsx.acm.server.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.Collections;
import java.util.Hashtable;

import mellano.uams.UamsSystem;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsUser;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.direct.DirectLoginService;
import mellano.uams.login.direct.UamsDirectLoginContext;
import mellano.uams.login.interactive.InteractiveLoginService;
import mellano.uams.storage.UamsDataManager;
import mellano.uams.ticket.UamsTicketAttrHelper;
import mellano.uamsx.acm.AcmTestHome;
import mellano.uamsx.acm.client.login.direct.DirectLoginServiceWraper;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * conf/acm with uams.login.collector=quietcollector (user, password and logical environment from
 * -D options), and UamsDirectLogin: the rules of environment E2 (TimeRestricted, one session per
 * user) refuse a login when they should.
 */
class QuietLoginTest
{
    static UamsDataManager s_dm;
    static int s_userType;
    static DirectLoginServiceWraper s_direct;

    @BeforeAll
    static void boot() throws Exception
    {
        AcmTestHome.use(true);
        System.setProperty("uams.login.collector", "quietcollector");
        System.setProperty("user", "alice");
        System.setProperty("password", "alice-pw1");
        // environment names the logical environment the quiet collector picks, here E2LE rather
        // than E1LE.
        System.setProperty("environment", "E2LE");
        s_dm = (UamsDataManager) UamsSystem.getService(null, "UamsDataManager");
        s_userType = s_dm.getTypeId("mellano.uams.UamsUser");
        UamsUser alice = (UamsUser) s_dm.getObject(null, "alice", s_userType);
        alice.addRole("E2LE@admin");
        s_dm.setObject(null, alice, s_userType);
        // The cast gives access to the wrapper's four-argument login of user, password, logical
        // environment and application.
        s_direct = (DirectLoginServiceWraper) UamsSystem.getService(null, "UamsDirectLogin");
    }

    /**
     * Reads the stored user, sets one property and stores it back, so the next login sees the new
     * hours. A value like (1-7)00:00-23:59 names days 1 to 7 and a whole-day span.
     */
    static void setWorkingHours(String user, String hours) throws Exception
    {
        UamsUser u = (UamsUser) s_dm.getObject(null, user, s_userType);
        u.setProperty("WorkingHours", hours);
        s_dm.setObject(null, u, s_userType);
    }

    @Test
    void quietCollectorChoosesTheConfiguredEnvironment() throws Exception
    {
        setWorkingHours("alice", "(1-7)00:00-23:59");
        InteractiveLoginService login = (InteractiveLoginService) UamsSystem.getService(null, "UamsLogin");
        UamsLoginContext ctx = login.login();
        assertEquals(1, ctx.getStatus());
        assertEquals("E2Env", ctx.getProfile().get("Env"));
        // The list's text form is compared, so exactly one item, E2DB, must be present.
        assertEquals(Collections.list(((Hashtable) ctx.getProfile().get("ENV_ITEMS")).keys()).toString(), "[E2DB]");
        login.logout(ctx.getTicket());
    }

    @Test
    void oneSessionPerUserInASingleSessionEnvironment() throws Exception
    {
        setWorkingHours("alice", "(1-7)00:00-23:59");
        UamsLoginContext first = s_direct.login("alice", "alice-pw1", "E2LE", "APP1");
        assertEquals(1, first.getStatus());
        UamsDirectLoginContext second = (UamsDirectLoginContext) s_direct.login("alice", "alice-pw1", "E2LE", "APP1");
        // Status 4 is a refused login; the message says why.
        assertEquals(4, second.getStatus());
        assertEquals("There is an opened user session for this single-session environment", second.getErrorMessage());
        // E1 allows several
        UamsLoginContext e1 = s_direct.login("alice", "alice-pw1", "E1LE", "APP1");
        UamsLoginContext e1again = s_direct.login("alice", "alice-pw1", "E1LE", "APP1");
        assertEquals(1, e1.getStatus());
        assertEquals(1, e1again.getStatus());
        // Once the first E2 session is logged out, a new E2 login succeeds again.
        s_direct.logout(first.getTicket());
        UamsLoginContext third = s_direct.login("alice", "alice-pw1", "E2LE", "APP1");
        assertEquals(1, third.getStatus());
        s_direct.logout(third.getTicket());
        s_direct.logout(e1.getTicket());
        s_direct.logout(e1again.getTicket());
    }

    @Test
    void extTicketDirectLoginPutsTheApplicationIntoTheTicket() throws Exception
    {
        setWorkingHours("alice", "(1-7)00:00-23:59");
        DirectLoginService ext = (DirectLoginService) UamsSystem.getService(null, "UamsExtTicketDirectLogin");
        // The application and logical environment travel in this table rather than as separate
        // login arguments.
        Hashtable indata = new Hashtable();
        indata.put("appId", "APP1");
        indata.put("environment", "E2LE");
        UamsLoginContext ctx = ext.login(null, "alice", new UamsPasswordCredential("alice-pw1"), null, 0, "here", "here", indata);
        assertEquals(1, ctx.getStatus());
        UamsTicketAttrHelper attrs = (UamsTicketAttrHelper) UamsSystem.getService(null, "UamsTicketAttrHelper");
        assertEquals("APP1", attrs.getAttribute(null, ctx.getTicket(), "appId").get());
        // The logout uses the initial ticket the helper maps this ticket to.
        assertTrue(ext.logout(attrs.getInitTicket(null, ctx.getTicket())));
    }

    @Test
    void loginOutsideTheWorkingHoursIsRefused() throws Exception
    {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Saturday gives 7 % 7 + 1 = 1 and
        // Monday gives 2 % 7 + 1 = 3, so the only allowed day is never today.
        int tomorrow = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7 + 1;
        setWorkingHours("alice", "(" + tomorrow + ")00:00-23:59");
        UamsDirectLoginContext ctx = (UamsDirectLoginContext) s_direct.login("alice", "alice-pw1", "E2LE", "APP1");
        assertEquals(4, ctx.getStatus());
        assertEquals("login time restricted to working hours only", ctx.getErrorMessage());
        // E1 has no time restriction
        UamsLoginContext e1 = s_direct.login("alice", "alice-pw1", "E1LE", "APP1");
        assertEquals(1, e1.getStatus());
        s_direct.logout(e1.getTicket());
        // a wrong environment
        UamsDirectLoginContext none = (UamsDirectLoginContext) s_direct.login("bob", "bob-pw1", "E1LE", "APP1");
        assertEquals(4, none.getStatus());
        // Only a non-null message is checked for this refusal, not its text.
        assertTrue(none.getErrorMessage() != null);
    }
}

/*
 * Boots conf/acm with the sample data and installs scripted console input before the first
 * UamsSystem lookup. It then gives alice an E2LE admin role and runs an interactive login while
 * capturing its output. The checks cover the numbered list of logical environments and the profile
 * built for the chosen E1LE. They also cover the session's roles and Env property, and ticket
 * validity before and after logout.
 */
package mellano.uamsx.acm.server.login;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.interactive.InteractiveLoginService;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uams.storage.UamsDataManager;
import mellano.uamsx.acm.AcmTestHome;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * UamsLogin of conf/acm with the console collector: a user with roles in two logical environments
 * is asked to choose one and gets its profile.
 */
class PromptLoginTest
{
    static UamsDataManager s_dm;

    @BeforeAll
    static void boot() throws Exception
    {
        AcmTestHome.use(true);
        // the console collector reads the standard input it finds at start-up: user, password,
        // no target, then environment 0 of the list
        System.setIn(new ByteArrayInputStream("alice\nalice-pw1\n\n0\n".getBytes()));
        s_dm = (UamsDataManager) UamsSystem.getService(null, "UamsDataManager");
        int userType = s_dm.getTypeId("mellano.uams.UamsUser");
        UamsUser alice = (UamsUser) s_dm.getObject(null, "alice", userType);
        alice.addRole("E2LE@admin");
        s_dm.setObject(null, alice, userType);
    }

    @Test
    void asksForTheLogicalEnvironmentAndGivesItsProfile() throws Exception
    {
        final InteractiveLoginService login = (InteractiveLoginService) UamsSystem.getService(null, "UamsLogin");
        // A one-element array lets the anonymous Runnable hand back the login context, since
        // captured locals must be effectively final.
        final UamsLoginContext[] ctx = new UamsLoginContext[1];
        String out = AcmTestHome.run(new Runnable()
        {
            public void run()
            {
                ctx[0] = login.login();
            }
        }, "");
        // Choices are numbered from 0, so the scripted 0 picks E1LE.
        assertTrue(out.contains("0) E1LE") && out.contains("1) E2LE"), out);
        assertEquals(1, ctx[0].getStatus());

        Hashtable profile = ctx[0].getProfile();
        assertEquals("E1Env", profile.get("Env"));
        assertEquals("BE1", profile.get("BE"));
        assertEquals("APP1", profile.get("appId"));
        assertEquals("alice", profile.get("userId"));
        // the items of E1Env for APP1 (E1MQ is APP2's)
        List items = Collections.list(((Hashtable) profile.get("ENV_ITEMS")).keys());
        // Hashtable key order is unspecified, so the keys are sorted before comparing.
        Collections.sort(items);
        assertEquals(Arrays.asList(new String[] {"E1DB", "LOG1"}), items);
        // from PB:APP1:viewer, an inner role of admin
        Hashtable secItems = (Hashtable) profile.get("SECURITY_ITEMS");
        // Each security item maps to an array of values.
        assertArrayEquals(new Object[] {"all"}, (Object[]) secItems.get("menu"));

        UamsSessionCtrlService sessions = (UamsSessionCtrlService) UamsSystem.getService(null, "UamsSessionControl");
        UamsSession session = sessions.getSession(null, ctx[0].getTicket());
        // The session role is the bare role admin, without the E2LE@ prefix used on the user.
        assertEquals(Arrays.asList(new String[] {"admin"}), Collections.list(session.getRoles()));
        assertEquals("E1LE", session.getProperty("Env"));
        assertTrue(login.isValidTicket(ctx[0].getTicket()));
        assertTrue(login.logout(ctx[0].getTicket()));
        // After logout the same ticket is no longer valid.
        assertFalse(login.isValidTicket(ctx[0].getTicket()));
    }
}

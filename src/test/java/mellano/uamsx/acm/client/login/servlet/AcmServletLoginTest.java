/*
 * Boots conf/acm in this JVM with the sample data and gives alice an extra E2LE admin role, so she
 * holds roles in two logical environments. It then starts an embedded Tomcat with conf/web/webapp.
 * A Browser walks the protected path, the login form, the environment choice form and the guarded
 * page. Tomcat is stopped and destroyed after all tests.
 */
package mellano.uamsx.acm.client.login.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import mellano.uams.ServerProcess;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.storage.UamsDataManager;
import mellano.uamsimpl.client.login.servlet.Browser;
import mellano.uamstools.startup.web.UamsWebStartup;
import mellano.uamsx.acm.AcmTestHome;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The web application conf/web/webapp on conf/acm (UamsWebStartup): the login form, then
 * ChooseEnvForm.jsp for a user with roles in two logical environments, then the guarded page.
 */
class AcmServletLoginTest
{
    static Tomcat s_tomcat;
    static String s_base;

    @BeforeAll
    static void boot() throws Exception
    {
        AcmTestHome.use(true);
        UamsDataManager dm = (UamsDataManager) UamsSystem.getService(null, "UamsDataManager");
        int userType = dm.getTypeId("mellano.uams.UamsUser");
        UamsUser alice = (UamsUser) dm.getObject(null, "alice", userType);
        // The added role is saved with setObject so the login checks see it.
        alice.addRole("E2LE@admin");
        dm.setObject(null, alice, userType);
        int port = ServerProcess.freePort();
        s_tomcat = UamsWebStartup.start(port, "conf/web/webapp");
        s_base = "http://127.0.0.1:" + port + "/uams";
    }

    @AfterAll
    static void stop() throws Exception
    {
        // s_tomcat is null if boot failed before Tomcat started.
        if (s_tomcat != null)
        {
            s_tomcat.stop();
            s_tomcat.destroy();
        }
    }

    @Test
    void theUserChoosesTheLogicalEnvironmentOnTheForm() throws Exception
    {
        Browser b = new Browser();
        String form = b.open(s_base + "/protected/", "APP_ID=APP1&USERNAME=alice&PASSWORD=alice-pw1");
        // The choice form's URL carries the application and the logical environments, each
        // followed by $.
        assertTrue(b.m_url.contains("/UamsForms/ChooseEnvForm.jsp?APP_ID=APP1&") && b.m_url.endsWith("&envs=E1LE$E2LE$"), b.m_url);
        assertTrue(form.contains("<option value=\"E2LE\">"), form);
        // APP_ID rides in a hidden field so the choice submission keeps the application.
        assertEquals("APP1", b.hidden().get("APP_ID"));

        // Choosing E1LE leads to the guarded page showing E1Env's profile, and a ticket cookie is
        // set.
        String page = b.submit("env=E1LE");
        assertTrue(page.contains("Protected page") && page.contains("E1Env") && page.contains("SECURITY_ITEMS"), page);
        assertTrue(b.m_cookies.get("ticket") != null);
    }
}

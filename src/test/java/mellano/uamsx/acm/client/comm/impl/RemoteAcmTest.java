/*
 * Starts UamsTomcatStartup in another JVM on a free port with a copied conf/acm home whose H2
 * databases are loaded and the environment generator enabled. It polls until the port accepts
 * connections. This JVM then becomes a conf/acm-client client that logs in quietly as carol
 * against that server's TransportServlet. The test checks the login profile, reads and writes
 * session attributes by ticket, and changes a configuration parameter remotely. It confirms the
 * change in the server home's uams.properties, then logs out. stop ends the server after all
 * tests.
 */
package mellano.uamsx.acm.client.comm.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Properties;

import mellano.uams.ServerProcess;
import mellano.uams.TestHome;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsSystem;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.interactive.InteractiveLoginService;
import mellano.uamsx.acm.AcmTestHome;
import mellano.uamsx.acm.client.admin.ACMConfigAdmin;
import mellano.uamsx.acm.client.admin.ACMConfigContext;
import mellano.uamsx.acm.client.admin.ACMConfigParameter;
import mellano.uamsx.acm.shared.services.SessionAttributesService;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * conf/acm in Tomcat (UamsTomcatStartup, another JVM, the environment generator on) and this JVM a
 * client on conf/acm-client: the ACM login, session attributes and the configuration admin over
 * HTTP.
 */
class RemoteAcmTest
{
    static ServerProcess s_server;
    static File s_serverHome;

    @BeforeAll
    static void boot() throws Exception
    {
        int port = ServerProcess.freePort();
        s_serverHome = Files.createTempDirectory("uams-acm-server").toFile();
        // The three returned options (system home and both database URLs) are passed first on the
        // server's command line.
        String[] db = AcmTestHome.serverHome(s_serverHome);
        File tomcat = TestHome.tomcatHome(s_serverHome, port);
        // The generator fills the server's store from the sample XML, which supplies E1Env and
        // E1LE for the assertions.
        s_server = new ServerProcess(null, new String[] {db[0], db[1], db[2], "-Dacm.envgen=enabled",
                "-Dmellano.uams.staticstart=false"}, "mellano.uamstools.startup.tomcat.UamsTomcatStartup",
                new String[] {"-home", tomcat.getAbsolutePath()});
        // The constructor does not wait for Tomcat to listen, so the client setup must not start
        // before this poll succeeds.
        waitFor(port);

        // Client properties are set after the server is up and before UamsSystem is first used in
        // this JVM.
        TestHome.use("acm-client");
        System.setProperty("acm.server.url", "http://127.0.0.1:" + port + "/UamsWebApp/TransportServlet");
        System.setProperty("uams.login.collector", "quietcollector");
        System.setProperty("user", "carol");
        System.setProperty("password", "carol-pw1");
    }

    @AfterAll
    static void stop() throws Exception
    {
        // s_server is null if boot failed before the process was created.
        if (s_server != null) s_server.stop();
    }

    @Test
    void logsInAndUsesSessionAttributesAndConfigAdminRemotely() throws Exception
    {
        InteractiveLoginService login = (InteractiveLoginService) UamsSystem.getService(null, "UamsLogin");
        UamsLoginContext ctx = login.login();
        // Status 1 is a successful login; the server's output is the failure message, so
        // server-side errors show up here.
        assertEquals(1, ctx.getStatus(), s_server.output());
        // The profile's Env holds the environment E1Env, while the session attribute Env below
        // holds the logical environment E1LE.
        assertEquals("E1Env", ctx.getProfile().get("Env"));

        final String ticket = ctx.getTicket();
        final SessionAttributesService attrs = (SessionAttributesService) UamsSystem.getService(null, "UamsSessionAttributes");
        assertEquals("E1LE", attrs.getProperty(ticket, "Env"));
        attrs.setProperty(ticket, "color", "blue");
        assertEquals("blue", attrs.getProperty(ticket, "color"));
        // origBE cannot be set through the service, unlike a free attribute such as color.
        assertThrows(UamsIllegalArgumentException.class, () -> attrs.setProperty(ticket, "origBE", "x"));

        ACMConfigAdmin admin = (ACMConfigAdmin) UamsSystem.getService(null, "ACMConfigAdmin");
        ACMConfigContext config = admin.getConfigContext(null);
        ACMConfigParameter[] params = config.getConfigParameters("GEN");
        assertEquals("policy.account.lockout.count", params[0].getKey());
        params[0].setValue("4");
        admin.setConfigContext(null, config);
        Properties stored = new Properties();
        // The file read is in the server's home, not the client's, so the change went over HTTP to
        // the server.
        stored.load(new FileInputStream(new File(s_serverHome, "uams.properties")));
        assertEquals("4", stored.getProperty("policy.account.lockout.count"));
        login.logout(ticket);
    }

    /**
     * Tries up to 600 connections 100 ms apart, about 60 seconds, closing each socket at once. It
     * reads s_server for the failure message, so s_server must be set before this is called.
     */
    static void waitFor(int port) throws Exception
    {
        for (int i = 0; i < 600; i++)
        {
            try
            {
                new Socket("127.0.0.1", port).close();
                return;
            }
            catch (IOException e)
            {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("the server did not start:\n" + s_server.output());
    }
}

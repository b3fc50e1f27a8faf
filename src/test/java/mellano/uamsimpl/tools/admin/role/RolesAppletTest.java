package mellano.uamsimpl.tools.admin.role;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.Principal;

import javax.tools.ToolProvider;

import mellano.uams.ServerProcess;
import mellano.uams.TestHome;
import mellano.uams.UamsPrincipalImpl;
import mellano.uams.UamsRoleImpl;
import mellano.uamsimpl.client.manager.http.HTTPUamsManager;
import mellano.uamsimpl.tools.admin.Gui;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The applet example (examples/applet/RolesAppletDemo, which does a browser's part for
 * UamsRolesAdminApplet) against the server of conf/server in Tomcat, in its own JVM: its role list
 * shows the server's roles, read through HTTPUamsManager and UamsObjectManagerServlet. The applet
 * needs a display, so the example runs on an Xvfb server; skipped where Xvfb is missing.
 */
class RolesAppletTest
{
  static Process s_server;
  static String s_url;

  @BeforeAll
  static void server() throws Exception
  {
    int port = ServerProcess.freePort();
    s_url = "http://127.0.0.1:" + port + "/UamsWebApp/UamsObjectManagerServlet";
    s_server = TestHome.tomcat(port);
  }

  @AfterAll
  static void stop() throws Exception
  {
    s_server.destroy();
    s_server.waitFor();
  }

  @Test
  void exampleListsTheServersRoles() throws Exception
  {
    String display = Gui.display();
    assumeTrue(display != null, "no Xvfb");
    Principal ticket = new UamsPrincipalImpl("");
    new HTTPUamsManager(s_url).addRole(ticket, new UamsRoleImpl("auditor"));

    File classes = Files.createTempDirectory("applet-example").toFile();
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-nowarn", "-XDsuppressNotes", "-cp",
        System.getProperty("java.class.path"), "-d", classes.getPath(), "examples/applet/RolesAppletDemo.java"));
    String out = Gui.run(display, null, classes.getPath(), RolesAppletScenario.class.getName(), new String[] {s_url});
    assertTrue(out.contains("roles: admin, auditor\n"), out);
  }
}

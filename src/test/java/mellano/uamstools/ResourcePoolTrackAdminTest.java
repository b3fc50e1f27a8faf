package mellano.uamstools;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import mellano.uams.ServerProcess;
import mellano.uams.TestHome;
import mellano.uamsimpl.tools.admin.Gui;

import org.junit.jupiter.api.Test;

/**
 * ResourcePoolTrackAdmin with typed commands, in a JVM of its own: on the shipped conf/server it
 * reaches the trace flags of the JDBC and Jolt pools in that JVM (JdbcTraceAdminService,
 * JoltTraceAdminService); on conf/client it reaches those of the server in Tomcat through the
 * UamsPoolTraceHelper proxies, and a second client sees what the first one set.
 */
class ResourcePoolTrackAdminTest
{
  static final String INFO = "The quiet mode is %s\nThe track resources flag is %s\nThe track thread stack flag is %s\n";

  static String info(String pool, boolean quiet, boolean res, boolean stack)
  {
    return "Pool type " + pool + "\n" + String.format(INFO, quiet, res, stack);
  }

  @Test
  void setsTheFlagsOfTheLocalPools() throws Exception
  {
    File home = TestHome.use("server");
    String out = Gui.launch(null, home, null, new String[0],
        "info\nsetQuietT\nsetTrackResT\njolt\nsetTrackStackT\ninfo\njdbc\ninfo\nsetTrackResF\ninfo\nquit\n",
        ResourcePoolTrackAdmin.class.getName(), new String[0]);
    assertTrue(out.contains("Typed command info\n" + info("JDBC", false, false, false)), out);
    assertTrue(out.contains("Typed command info\n" + info("JOLT", false, false, true)), out);
    assertTrue(out.contains("Typed command jdbc\nTyped command info\n" + info("JDBC", true, true, false)), out);
    assertTrue(out.contains("Typed command setTrackResF\nTyped command info\n" + info("JDBC", true, false, false)), out);
    assertTrue(out.endsWith("Typed command quit\nexit 0\n"), out);
  }

  @Test
  void setsTheFlagsOfTheServersPools() throws Exception
  {
    int port = ServerProcess.freePort();
    Process server = TestHome.tomcat(port);
    try
    {
      File home = TestHome.use("client");
      String[] url = {"-Duams.server.url=http://127.0.0.1:" + port + "/UamsWebApp/TransportServlet"};
      String out = Gui.launch(null, home, null, url, "jolt\nsetQuietT\nsetTrackResT\ninfo\nquit\n",
          ResourcePoolTrackAdmin.class.getName(), new String[0]);
      assertTrue(out.contains(info("JOLT", true, true, false)), out);
      out = Gui.launch(null, home, null, url, "info\njolt\ninfo\nquit\n", ResourcePoolTrackAdmin.class.getName(), new String[0]);
      assertTrue(out.contains(info("JDBC", false, false, false) + "Typed command jolt\nTyped command info\n"
          + info("JOLT", true, true, false)), out);
    }
    finally
    {
      server.destroy();
      server.waitFor();
    }
  }
}

package mellano.uamsimpl.client.ejb.admin;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;

import mellano.uams.TestHome;
import mellano.uamsimpl.tools.admin.Gui;

import org.junit.jupiter.api.Test;

/**
 * WAdmin (the Swing "UAMS Console") on the shipped conf/server: logged in through UamsGuiLogin,
 * a user created, saved, searched, opened, given a new date alone and saved, deleted, then Exit.
 * Its windows need a display, so it runs on an Xvfb server in a JVM of its own (WAdminScenario);
 * skipped where Xvfb is missing.
 */
class WAdminTest
{
  @Test
  void createSaveSearchOpenDeleteExit() throws Exception
  {
    String display = Gui.display();
    assumeTrue(display != null, "no Xvfb");
    File home = TestHome.use("server");
    String out = Gui.run(display, home, null, WAdminScenario.class.getName(), new String[0]);
    assertTrue(out.contains("saved alice roles [admin] active true\n"), out);
    assertTrue(out.contains("alice login 1\n"), out);
    assertTrue(out.contains("search lists alice\n"), out);
    assertTrue(out.contains("open lists alice\n"), out);
    // the password fields left empty: her password kept, the new date stored
    assertTrue(out.contains("alice expires 30/06/2031 login 1\n"), out);
    assertTrue(out.contains("deleted alice\n"), out);
    assertTrue(out.endsWith("exit 0\n"), out);
  }
}

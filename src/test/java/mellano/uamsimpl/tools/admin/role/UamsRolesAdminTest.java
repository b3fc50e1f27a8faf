package mellano.uamsimpl.tools.admin.role;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;

import mellano.uams.TestHome;
import mellano.uamsimpl.tools.admin.Gui;

import org.junit.jupiter.api.Test;

/**
 * UamsRolesAdmin (AWT) on the shipped conf/server: its main opens the window, a role is created,
 * edited and saved, a stored role edited and saved. An AWT Frame needs a display, so it runs on an
 * Xvfb server in a JVM of its own (UamsRolesAdminScenario); skipped where Xvfb is missing.
 */
class UamsRolesAdminTest
{
  @Test
  void createEditSaveRoles() throws Exception
  {
    String out = scenario(new String[0]);
    assertTrue(out.contains("saved auditor {dept=audit}\n"), out);
    assertTrue(out.contains("saved admin roles [auditor]\n"), out);
    assertTrue(out.endsWith("exit 0\n"), out);
  }

  /** A property value of two words, opened for editing and confirmed, is saved whole. */
  @Test
  void editedPropertyKeepsItsWholeValue() throws Exception
  {
    String out = scenario(new String[] {"edit"});
    assertTrue(out.contains("saved clerk {dept=audit team}\n"), out);
  }

  /** A role whose save fails (its name is taken in the store) keeps its changed mark. */
  @Test
  void failedSaveKeepsTheRoleChanged() throws Exception
  {
    String out = scenario(new String[] {"failed"});
    assertTrue(out.contains("row admin *\n"), out);
  }

  /** Runs UamsRolesAdminScenario with the arguments on conf/server and an Xvfb display; its output. */
  private static String scenario(String[] args) throws Exception
  {
    String display = Gui.display();
    assumeTrue(display != null, "no Xvfb");
    File home = TestHome.use("server");
    return Gui.run(display, home, null, UamsRolesAdminScenario.class.getName(), args);
  }
}

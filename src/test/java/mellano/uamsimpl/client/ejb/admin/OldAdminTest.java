package mellano.uamsimpl.client.ejb.admin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import mellano.uams.TestHome;
import mellano.uamsimpl.tools.admin.Gui;

import org.junit.jupiter.api.Test;

/**
 * OldAdmin (user and password on its command line, UamsAuthentication, then UamsManager and the
 * command loop CmdLoop) on the shipped conf/server, in a JVM of its own with typed commands.
 */
class OldAdminTest
{
  static String oldAdmin(File home, String input, String user, String password) throws Exception
  {
    return Gui.launch(null, home, null, new String[0], input, OldAdmin.class.getName(), new String[] {user, password});
  }

  @Test
  void manageUsersAndRolesThenLogIn() throws Exception
  {
    File home = TestHome.use("server");
    String out = oldAdmin(home, "user bob\npwd Orchid31q\naddr admin\nsetp dept sales\n+A\nadd\n"
        + "role ops\nadd\nrem\nsearch user 10 (name=bob)\nsearch role 10 (name=*)\nquit\n", "root", "root");
    assertTrue(out.contains("name = bob\nFlags:\n ACCOUNT_ACTIVE\n"), out);
    assertTrue(out.contains("roles = [admin]") && out.contains("dept=sales"), out);
    // ops was added, then removed again
    assertTrue(out.contains("role:ops>name = admin\n") && !out.contains("name = ops"), out);
    assertFalse(out.contains("Exception"), out);
    assertTrue(out.endsWith("exit 0\n"), out);

    out = oldAdmin(home, "quit\n", "bob", "Orchid31q");
    assertFalse(out.contains("Authentication failed"), out);
    out = oldAdmin(home, "quit\n", "bob", "wrong");
    assertTrue(out.contains("Authentication failed.\n Code: 4"), out);
  }
}

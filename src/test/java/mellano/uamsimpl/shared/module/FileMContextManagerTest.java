package mellano.uamsimpl.shared.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.Properties;

import mellano.uams.TestHome;
import mellano.uams.UamsCredential;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.UamsVerificationException;
import mellano.uams.storage.UamsObjectManager;

import org.junit.jupiter.api.Test;

/**
 * UamsAdminManager (FileMContextManagerImpl) on a copy of conf/server: a module configuration without
 * an mbean class, changed through it, is written to uams.modules, and the next start of the system
 * on the same home runs the module with the change.
 */
class FileMContextManagerTest
{
  @Test
  void changedModuleIsWrittenAndUsedByTheNextStart() throws Exception
  {
    File home = TestHome.use("server");
    // the test starts and stops the system itself, with its own credential
    System.setProperty("mellano.uams.staticstart", "false");
    UamsCredential cred = new UamsPasswordCredential("test-system");
    UamsSystem.start(cred);

    UamsObjectManager modules = (UamsObjectManager) UamsSystem.getService(null, "UamsAdminManager");
    UamsModuleContext policy = (UamsModuleContext) modules.getObject(null, "userpolicy");
    assertNull(policy.getMBeanClassName());
    policy.getProperties().put("policy.password.length.min", "8");
    modules.setObject(null, policy);

    // uams.modules holds the changed module at once
    Properties file = new Properties();
    FileInputStream in = new FileInputStream(new File(home, "uams.modules"));
    file.load(in);
    in.close();
    assertEquals("8", file.getProperty("userpolicy.property.policy.password.length.min"));

    // the next start reads uams.modules again
    UamsSystem.stop(cred);
    UamsSystem.start(cred);
    modules = (UamsObjectManager) UamsSystem.getService(null, "UamsAdminManager");
    policy = (UamsModuleContext) modules.getObject(null, "userpolicy");
    assertEquals("8", policy.getProperties().get("policy.password.length.min"));
    assertNull(policy.getMBeanClassName());

    // the restarted password policy refuses a password of 7 characters
    UamsManager manager = UamsSystem.getUamsManager();
    manager.openUamsSession(null);
    UamsUser bob = new UamsUserImpl();
    bob.setName("bob");
    bob.setCredentials(new UamsPasswordCredential("Tulip7x"));
    try
    {
      manager.addUser(null, bob);
      fail("a password of 7 characters was taken");
    }
    catch (UamsVerificationException e)
    {
      assertTrue(e.getMessage().contains("at least 8 characters"), e.getMessage());
    }
  }

  @Test
  void optionalModuleThatCannotBeLoadedIsSkipped() throws Exception
  {
    File home = TestHome.use("server");
    System.setProperty("mellano.uams.staticstart", "false");
    UamsCredential cred = new UamsPasswordCredential("test-system");
    // a system left running by the other case is stopped; the next start reads this home
    try
    {
      UamsSystem.getService(null, "UamsAdminManager");
      UamsSystem.stop(cred);
    }
    catch (UamsNotFoundException e)
    {
    }
    FileWriter out = new FileWriter(new File(home, "uams.modules"), true);
    out.write("\nabsent.mcid=absent\nabsent.class=mellano.uamsimpl.NoSuchModule\nabsent.type=optional\n"
        + "absent.access=public\nabsent.bindname.0=NoSuchService\n");
    out.close();

    UamsSystem.start(cred);
    assertNotNull(UamsSystem.getService(null, "UamsAdminManager"));
    assertThrows(UamsNotFoundException.class, () -> UamsSystem.getService(null, "NoSuchService"));
    UamsSystem.stop(cred);
  }
}

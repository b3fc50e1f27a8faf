package mellano.uamsimpl.server.sessionctrl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileWriter;

import mellano.uams.ServerProcess;
import mellano.uams.TestHome;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.sessionctrl.UamsSessionCtrl;
import mellano.uams.sessionctrl.UamsSessionCtrlService;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The stand-alone cleaners (sessionctrl.storage.StorageCleaner and the older sessionctrl.StorageCleaner)
 * started beside a running conf/cluster server: they remove the expired sessions of the shared
 * store and leave the live ones.
 */
class StandaloneStorageCleanerTest
{
  /** session lifetime in this test, seconds: longer than the test may run (Surefire stops it after 600) */
  static final int LIFE = 3600;

  static File s_home;
  static UamsSessionCtrlService s_sessions;
  static UamsUser s_root;

  @BeforeAll
  static void boot() throws Exception
  {
    s_home = TestHome.use("cluster");
    new File(s_home, "cluster.mv.db").delete();
    FileWriter w = new FileWriter(new File(s_home, "uams.modules"), true);
    w.write("\nsessfactory.property.session.expiration.timeout=" + LIFE + "\n"
        + "groupcomm.property.event.domain=test-" + System.nanoTime() + "\n"
        + "groupcomm.property.event.port=" + ServerProcess.freePort() + "\n");
    w.close();
    UamsManager manager = UamsSystem.getUamsManager();
    manager.openUamsSession(null);
    s_root = manager.getUser(null, "root");
    s_sessions = UamsSessionCtrl.getSessionCtrlService();
  }

  /**
   * Opens a session that expired a second ago and one that lives on, runs the cleaner, and checks
   * that only the first is gone.
   */
  static void cleans(String cleaner) throws Exception
  {
    UamsSessFactorySession old = (UamsSessFactorySession) s_sessions.openSession(null, cleaner + "-old", s_root, null);
    old.expirationTime = System.currentTimeMillis() - 1000;
    s_sessions.setSession(null, old);
    s_sessions.openSession(null, cleaner + "-live", s_root, null);

    ServerProcess p = new ServerProcess(s_home, new String[] { "-Dsession.cleaner.sleep=3600" }, cleaner, new String[0]);
    try
    {
      for (int i = 0; i < 900 && exists(cleaner + "-old"); i++) Thread.sleep(50);
      assertThrows(UamsNotFoundException.class, () -> s_sessions.getSession(null, cleaner + "-old"), p.output());
      assertEquals(cleaner + "-live", s_sessions.getSession(null, cleaner + "-live").getName());
    }
    finally
    {
      p.stop();
    }
  }

  static boolean exists(String name) throws Exception
  {
    try
    {
      s_sessions.getSession(null, name);
      return true;
    }
    catch (UamsNotFoundException e)
    {
      return false;
    }
  }

  @Test
  void cleanerRemovesExpiredSessionsOnly() throws Exception
  {
    cleans(mellano.uamsimpl.server.sessionctrl.storage.StorageCleaner.class.getName());
  }

  @Test
  void olderCleanerRemovesExpiredSessionsOnly() throws Exception
  {
    cleans(StorageCleaner.class.getName());
  }
}

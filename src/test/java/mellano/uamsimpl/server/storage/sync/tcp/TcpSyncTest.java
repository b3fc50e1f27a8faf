/*
 * Runs this JVM and a second server process on the same H2 file, with changes reported through a
 * separate coordinator process. boot copies the shared system properties into this JVM, starts the
 * coordinator, opens the local manager and then starts the other node, waiting for each to print
 * its start line. Tests change root here and poll the other node through its text commands, stop
 * and restart the coordinator, or remove users and roles whose cached copies were dropped.
 */
package mellano.uamsimpl.server.storage.sync.tcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import mellano.uams.ServerProcess;
import mellano.uams.TestHome;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsRole;
import mellano.uams.UamsRoleImpl;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uamsimpl.server.storage.cache.SyncCachingManagerImpl;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * conf/cluster-tcp: this JVM and a second server run the v1 SyncCachingManagerImpl over one H2
 * store; changes go by CacheSyncTCPMessanger through the coordinator process TCPSyncCoordinator.
 */
class TcpSyncTest
{
  static File s_home;
  static String[] s_options;
  static UamsManager s_manager;
  static ServerProcess s_coordinator;
  static ServerProcess s_other;

  @BeforeAll
  static void boot() throws Exception
  {
    s_home = TestHome.use("cluster-tcp");
    new File(s_home, "cluster-v1.mv.db").delete();
    // One H2 file in the home with AUTO_SERVER, so both processes can open it, and two free ports
    // for sending and receiving.
    s_options = new String[] {
        "-Drdbms.manager.url=jdbc:h2:" + s_home + "/cluster-v1;MODE=Oracle;AUTO_SERVER=TRUE;INIT=RUNSCRIPT FROM '"
            + s_home + "/cluster-v1.sql'",
        "-Dcache.syncronization.messanger.send.port=" + ServerProcess.freePort(),
        "-Dcache.syncronization.messanger.receive.port=" + ServerProcess.freePort() };
    for (int i = 0; i < s_options.length; i++)
    {
      // substring(2) drops "-D" and the split stops at the first "=", so
      // "-Drdbms.manager.url=jdbc:h2:...;MODE=Oracle..." gives the key rdbms.manager.url and the
      // whole URL as its value.
      String[] kv = s_options[i].substring(2).split("=", 2);
      System.setProperty(kv[0], kv[1]);
    }
    // The coordinator is started before this JVM's manager and the other node.
    s_coordinator = startCoordinator();
    s_manager = UamsSystem.getUamsManager();
    s_manager.openUamsSession(null);
    s_other = new ServerProcess(s_home, s_options, ServerProcess.Node.class.getName(), new String[0]);
    s_other.await("ready", 0, 60000);
  }

  static ServerProcess startCoordinator() throws Exception
  {
    ServerProcess p = new ServerProcess(s_home, s_options, TCPSyncCoordinator.class.getName(), new String[0]);
    p.await("= Sync Coordinator Server starting", 0, 60000);
    return p;
  }

  @AfterAll
  static void stop() throws Exception
  {
    // Null checks cover a boot that failed before a process was started.
    if (s_other != null) s_other.stop();
    if (s_coordinator != null) s_coordinator.stop();
  }

  /**
   * Sets dept of root here, until the other server reads it (at most tries times).
   */
  static boolean changeIsSeen(String value, int tries) throws Exception
  {
    for (int i = 0; i < tries; i++)
    {
      UamsUser root = s_manager.getUser(null, "root");
      // Each try writes a new value (value plus the try index), so an answer left over from an
      // earlier try cannot match.
      root.setProperty("dept", value + i);
      s_manager.setUser(null, root);
      String expected = "value " + value + i;
      // Asks the other node up to 20 times until it answers with the expected value.
      if (expected.equals(s_other.askUntil("get root dept", "value", expected, 20))) return true;
    }
    return false;
  }

  @Test
  void changeHereIsSeenByTheOtherServer() throws Exception
  {
    s_other.ask("get root dept", "value");
    assertTrue(changeIsSeen("sales", 1), s_other.output());
  }

  @Test
  void serversReconnectWhenTheCoordinatorIsBack() throws Exception
  {
    s_coordinator.stop();
    // the other server loses the coordinator
    s_other.await("1 attempt: Failed to receive message", 0, 20000);
    s_coordinator = startCoordinator();
    assertTrue(changeIsSeen("back", 20), s_other.output());
  }

  @Test
  void changeMadeBeforeTheCoordinatorIsReachedGoesOutOnceItIs() throws Exception
  {
    s_coordinator.stop();
    // a server started now keeps trying the coordinator (60 times, 1 s apart)
    ServerProcess late = new ServerProcess(s_home, s_options, ServerProcess.Node.class.getName(), new String[0]);
    try
    {
      // The returned output position is passed to the next await, so only a "set" printed after
      // ready counts.
      int ready = late.await("ready", 0, 60000);
      late.send("set root dept early");
      s_coordinator = startCoordinator();
      late.await("set", ready, 30000);
    }
    finally
    {
      late.stop();
    }
  }

  @Test
  void userAndRoleNotCachedHereAreRemovedByName() throws Exception
  {
    UamsRole role = new UamsRoleImpl("temps");
    s_manager.addRole(null, role);
    UamsUser user = new UamsUserImpl("carl");
    user.setCredentials(new UamsPasswordCredential("Pwcarl42"));
    s_manager.addUser(null, user);
    // a peer's report drops the cached copies here
    ((SyncCachingManagerImpl) s_manager).removeObject(user);
    ((SyncCachingManagerImpl) s_manager).removeObject(role);

    s_manager.removeUser(null, "carl");
    s_manager.removeRole(null, "temps");
    assertThrows(UamsNotFoundException.class, () -> s_manager.getUser(null, "carl"));
    assertThrows(UamsNotFoundException.class, () -> s_manager.getRole(null, "temps"));
  }
}

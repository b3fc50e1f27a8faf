/*
 * Boots a cache-synchronizing manager in this JVM and a second server process on the same H2
 * database file, then checks that a user change made here becomes visible in the other process.
 * The system properties are set before the first getUamsManager call so that the manager picks up
 * the database URL and the UDP ports. The same option strings are handed to the second process, so
 * both sides point at one store and one port.
 */
package mellano.uamsimpl.server.storage.sync.udp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.DatagramSocket;

import mellano.uams.ServerProcess;
import mellano.uams.TestHome;
import mellano.uams.UamsManager;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uamsimpl.server.storage.cache.SyncCachingManagerImpl;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * conf/cluster-udp: this JVM and a second server run the v1 SyncCachingManagerImpl over one H2
 * store; a change made here is multicast by CacheSyncUDPMessanger and drops the other's cached copy.
 */
class UdpSyncTest
{
  static UamsManager s_manager;
  static ServerProcess s_other;

  @BeforeAll
  static void boot() throws Exception
  {
    File home = TestHome.use("cluster-udp");
    // Removing the database file keeps values stored by an earlier run out of this one. The URL's
    // INIT script then runs against a fresh store.
    new File(home, "cluster-v1.mv.db").delete();
    // Binding to port 0 lets the OS choose a free UDP port. The socket is closed right away so the
    // messenger can bind that port, and the send and receive ports share it.
    DatagramSocket free = new DatagramSocket(0);
    String port = String.valueOf(free.getLocalPort());
    free.close();
    String[] options = {
        "-Drdbms.manager.url=jdbc:h2:" + home + "/cluster-v1;MODE=Oracle;AUTO_SERVER=TRUE;INIT=RUNSCRIPT FROM '"
            + home + "/cluster-v1.sql'",
        "-Dcache.syncronization.messanger.send.port=" + port,
        "-Dcache.syncronization.messanger.receive.port=" + port };
    for (int i = 0; i < options.length; i++)
    {
      // substring(2) drops "-D", and the split limit of 2 keeps later '=' signs in the value. For
      // example, the URL option yields the key "rdbms.manager.url" and a value that still holds
      // "MODE=Oracle".
      String[] kv = options[i].substring(2).split("=", 2);
      System.setProperty(kv[0], kv[1]);
    }
    // The properties set above must already be in place here, since this call creates the manager.
    s_manager = UamsSystem.getUamsManager();
    s_manager.openUamsSession(null);
    s_other = new ServerProcess(home, options, ServerProcess.Node.class.getName(), new String[0]);
    s_other.await("ready", 0, 60000);
  }

  @AfterAll
  static void stop() throws Exception
  {
    if (s_other != null) s_other.stop();
  }

  @Test
  void changeHereIsSeenByTheOtherServer() throws Exception
  {
    assertTrue(s_manager instanceof SyncCachingManagerImpl);
    // Asking before the change makes the other server load root, so the later answer can only
    // change if its cached copy is dropped.
    assertEquals("value null", s_other.ask("get root dept", "value"));

    UamsUser root = s_manager.getUser(null, "root");
    root.setProperty("dept", "sales");
    s_manager.setUser(null, root);

    // The third argument is the awaited answer, and the other process's output serves as the
    // failure message.
    assertEquals("value sales", s_other.askUntil("get root dept", "value", "value sales", 40), s_other.output());
  }
}

/*
 * Prepares the cluster home with a port and group name of this run, boots the manager here and a
 * second server process on that home, then checks that a user change here reaches the other
 * server. A separate test fires a wildcard topic on the local event service and records which of
 * two listeners receive it. The file edits must come before getUamsManager and the second process,
 * which both use this home.
 */
package mellano.uamsimpl.shared.events;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import mellano.uams.ServerProcess;
import mellano.uams.TestHome;
import mellano.uams.UamsManager;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.events.UamsEventListener;
import mellano.uams.events.UamsEventMessage;
import mellano.uams.events.UamsEventService;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * conf/cluster: this JVM and a second server share the H2 store and each caches it; a change made
 * here is published on the event service (JGroups) and drops the other server's cached copy.
 */
class ClusterEventsTest
{
  static UamsManager s_manager;
  static ServerProcess s_other;

  @BeforeAll
  static void boot() throws Exception
  {
    File home = TestHome.use("cluster");
    // Deleting the store file keeps an earlier run's dept value out of this run.
    new File(home, "cluster.mv.db").delete();
    // a port and group of this run only
    String port = String.valueOf(ServerProcess.freePort());
    String group = "test-" + System.nanoTime();
    // Every "7800" in both files becomes the free port. In uams.modules, "=uams-cluster" becomes
    // "=test-<nanoTime>".
    edit(new File(home, "jgroups.xml"), "7800", port);
    edit(new File(home, "uams.modules"), "7800", port);
    edit(new File(home, "uams.modules"), "=uams-cluster", "=" + group);
    s_manager = UamsSystem.getUamsManager();
    s_manager.openUamsSession(null);
    s_other = new ServerProcess(home, new String[0], ServerProcess.Node.class.getName(), new String[0]);
    s_other.await("ready", 0, 60000);
  }

  @AfterAll
  static void stop() throws Exception
  {
    if (s_other != null) s_other.stop();
  }

  static void edit(File f, String from, String to) throws Exception
  {
    // ISO-8859-1 round-trips every byte, so only the replaced text changes. String.replace changes
    // each occurrence, not just the first.
    String s = new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
    Files.write(f.toPath(), s.replace(from, to).getBytes("ISO-8859-1"));
  }

  @Test
  void changeHereIsSeenByTheOtherServer() throws Exception
  {
    // the other server caches root (for 300 s)
    assertEquals("value null", s_other.ask("get root dept", "value"));

    UamsUser root = s_manager.getUser(null, "root");
    root.setProperty("dept", "sales");
    s_manager.setUser(null, root);

    // The other process's output is the failure message if the answer never arrives.
    assertEquals("value sales", s_other.askUntil("get root dept", "value", "value sales", 40), s_other.output());
  }

  @Test
  void allSubtopicsEventReachesSubtopicBesideHyphenSibling() throws Exception
  {
    UamsEventService events = (UamsEventService) UamsSystem.getService(null, "UamsEventService");
    final Vector seen = new Vector();
    // "shop.order-x" shares the text "shop.order" but has no "." after it, so a "shop.order.*"
    // event must not match it.
    events.addEventListener(null, "shop.order-x", new Recorder(seen, "sibling"));
    events.addEventListener(null, "shop.order.paid", new Recorder(seen, "child"));

    // The topic "shop.order.*" should reach "shop.order.paid" as a subtopic.
    events.fireEvent(null, new ObjectChangeEventMessage("shop.order.*", "o1", "Order"));

    // The check runs right after fireEvent returns, so it relies on local listeners having been
    // called by then.
    assertTrue(seen.contains("child") && !seen.contains("sibling"), seen.toString());
  }

  /**
   * Accepts every event and appends its name to the shared vector. Both listeners write to one
   * list, so the assertion sees which of them fired.
   */
  static class Recorder implements UamsEventListener
  {
    final Vector m_seen;
    final String m_name;

    Recorder(Vector seen, String name)
    {
      m_seen = seen;
      m_name = name;
    }

    public boolean isSupported(UamsEventMessage event)
    {
      return true;
    }

    public void onEvent(UamsEventMessage event)
    {
      m_seen.addElement(m_name);
    }
  }
}

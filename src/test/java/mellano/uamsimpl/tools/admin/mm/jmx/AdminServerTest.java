/*
 * Tests the admin server in the same JVM. start() selects the jmx test home and runs AdminServer's
 * main. The tests then read the HTML adaptor's pages over HTTP through get(), which retries while
 * the adaptor is not yet listening. stop() halts the adaptor on whichever MBean server holds it.
 * The first test changes a service's state through the adaptor's InvokeAction URLs and checks the
 * result through UamsSystem directly, so the page and the service share one running system. The
 * second test skips HTTP and works on the MBean server that holds the UamsServer MBean.
 */
package mellano.uamsimpl.tools.admin.mm.jmx;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import mellano.uams.TestHome;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsSystem;
import mellano.uams.storage.UamsDataManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * The JMX AdminServer on the shipped conf/jmx (static start off: its UamsServer MBean starts the
 * system): the HTML adaptor on port 8082 lists one MBean per module, and deactivating a service
 * through the UamsServer MBean's operation on that page makes the service refuse its calls until
 * it is activated again.
 */
class AdminServerTest
{
  /**
   * Base URL of the adaptor; its port must match the adaptor name that stop() looks up.
   */
  static final String PAGE = "http://127.0.0.1:8082/";
  /**
   * URL-encoded InvokeAction path for the MBean "Uams Server:name=server" (%3A is ':' and %3D is
   * '='); an operation name and its query string are appended.
   */
  static final String SERVER = "InvokeAction//Uams+Server%3Aname%3Dserver/action=";

  @BeforeAll
  static void start() throws Exception
  {
    // Has to run before main so that AdminServer starts on the jmx configuration.
    TestHome.use("jmx");
    AdminServer.main(new String[0]);
  }

  @AfterAll
  static void stop() throws Exception
  {
    // With a null id, every MBean server the factory knows is returned, so the adaptor is found
    // whichever server AdminServer created.
    ArrayList servers = MBeanServerFactory.findMBeanServer(null);
    for (int i = 0; i < servers.size(); i++)
    {
      MBeanServer s = (MBeanServer) servers.get(i);
      ObjectName adaptor = new ObjectName("Adaptor:name=html,port=8082");
      // Servers without the adaptor are skipped; stopping it frees the port for later runs.
      if (s.isRegistered(adaptor)) s.invoke(adaptor, "stop", new Object[0], new String[0]);
    }
  }

  /**
   * Reads the whole page at PAGE plus path and decodes it as ISO-8859-1, one char per byte. After
   * an IOException it sleeps 100 ms and tries again, and it rethrows the failure of attempt i ==
   * 100, so it waits roughly ten seconds at most.
   */
  static String get(String path) throws Exception
  {
    for (int i = 0; ; i++)
    {
      try
      {
        InputStream in = new URL(PAGE + path).openStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        in.close();
        return b.toString("ISO-8859-1");
      }
      catch (IOException e)
      {
        // the adaptor starts in a thread of its own
        if (i == 100) throw e;
        Thread.sleep(100);
      }
    }
  }

  @Test
  void listsTheModulesAndDeactivatesAService() throws Exception
  {
    // The trailing '<' makes each check match a module's whole name rather than the start of a
    // longer one.
    String page = get("");
    String[] modules = {"types", "factory", "useradapter", "roleadapter", "users", "roles", "dm", "defobjects", "mcmanager"};
    for (int i = 0; i < modules.length; i++)
    {
      assertTrue(page.contains("name=" + modules[i] + "<"), page);
    }
    assertTrue(page.contains("name=server"), page);
    // Object page of the MBean "UAMS Module:name=dm"; it must name the data manager's
    // implementation class.
    assertTrue(get("ViewObjectRes//UAMS+Module%3Aname%3Ddm").contains("mellano.uamsimpl.server.obj.manager.UamsDataManagerImpl"));

    UamsDataManager dm = (UamsDataManager) UamsSystem.getService(null, "UamsDataManager");
    final int users = dm.getTypeId("mellano.uams.UamsUser");
    assertEquals("root", dm.getObject(null, "root", users).getName());
    // The adaptor passes the operation's one String parameter p1 (encoded "p1+java.lang.String")
    // as the service name UamsDataManager.
    assertTrue(get(SERVER + "deactivateService?action=deactivateService&p1%2Bjava.lang.String=UamsDataManager")
        .contains("successfully invoked"));
    // Looked up again after deactivation; any call on it must throw UamsNotActiveException until
    // the service is activated.
    final UamsDataManager refused = (UamsDataManager) UamsSystem.getService(null, "UamsDataManager");
    assertThrows(UamsNotActiveException.class, new Executable()
    {
      public void execute() throws Throwable
      {
        refused.getObject(null, "root", users);
      }
    });
    get(SERVER + "activateService?action=activateService&p1%2Bjava.lang.String=UamsDataManager");
    // The reference taken before deactivation works again once the service is reactivated.
    assertEquals("root", dm.getObject(null, "root", users).getName());
  }

  /** A module configuration made through JMX has no properties yet; it takes its first one. */
  @Test
  void newModuleTakesAProperty() throws Exception
  {
    // Picks the MBean server that holds the UamsServer MBean; server stays null if none holds it.
    ArrayList servers = MBeanServerFactory.findMBeanServer(null);
    MBeanServer server = null;
    for (int i = 0; i < servers.size(); i++)
    {
      MBeanServer s = (MBeanServer) servers.get(i);
      if (s.isRegistered(new ObjectName("Uams Server:name=server"))) server = s;
    }
    ObjectName extra = new ObjectName("UAMS Module:name=extra");
    // Registers a fresh ModuleContextAdmin under a new name, so it starts with no properties.
    server.createMBean(ModuleContextAdmin.class.getName(), extra);
    server.invoke(extra, "addProperty", new Object[] {"timeout", "30"},
        new String[] {String.class.getName(), String.class.getName()});
    // The Properties attribute renders each entry as key=value, here just the one added.
    assertArrayEquals(new String[] {"timeout=30"}, (String[]) server.getAttribute(extra, "Properties"));
  }
}

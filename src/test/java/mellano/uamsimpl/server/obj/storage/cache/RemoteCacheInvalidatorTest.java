/*
 * Starts a cluster server under Tomcat in a child process and a second UAMS system in this JVM,
 * both on the same H2 database. Each is given its own event port and a unique event domain. A user
 * change made here can therefore reach Tomcat's cache only through the remote invalidator chained
 * into the user manager. The test reads root through a proxy data manager to the Tomcat server
 * before and after changing it here.
 */
package mellano.uamsimpl.server.obj.storage.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.io.FileWriter;
import java.net.Socket;

import mellano.uams.ServerProcess;
import mellano.uams.TestHome;
import mellano.uams.UamsManager;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.storage.UamsDataManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The remote CacheObjectInvalidator path: a conf/cluster server in Tomcat (UamsTomcatStartup) and
 * this JVM, on the same store but not in the same event group. Users changed here pass a
 * CacheInvalidatorNotifierModule that calls the Tomcat server's UamsUserCacheInvalidator through a
 * CacheObjectInvalidatorProxyModule (-> ServerCacheObjectInvalidatorHandler).
 */
class RemoteCacheInvalidatorTest
{
  /**
   * Used as both the module id and the class name of the load-balancing module.
   */
  static final String LB = "mellano.uamsimpl.client.comm.impl.lc.LcLoadBalancingModule";
  static ServerProcess s_tomcat;
  static UamsManager s_manager;
  /**
   * Proxy data manager that reads objects from the Tomcat server over the invoker.
   */
  static UamsDataManager s_remote;

  @BeforeAll
  static void boot() throws Exception
  {
    // the server in Tomcat: conf/cluster with the Tomcat home of conf/tomcat
    File server = TestHome.use("cluster");
    // Deletes the H2 file so the server starts from a new database.
    new File(server, "cluster.mv.db").delete();
    int port = ServerProcess.freePort();
    TestHome.tomcatHome(server, port);
    // staticstart is turned off for the server's home.
    append(new File(server, "uams.properties"), "mellano.uams.staticstart=false\n");
    // A fresh event port, and a domain made unique with System.nanoTime(), keep the server out of
    // this JVM's event group.
    append(new File(server, "uams.modules"), "groupcomm.property.event.port=" + ServerProcess.freePort() + "\n"
        + "groupcomm.property.event.domain=tomcat-" + System.nanoTime() + "\n");
    s_tomcat = new ServerProcess(server, new String[0], "mellano.uamstools.startup.tomcat.UamsTomcatStartup",
        new String[] { "-home", new File(server, "home").getAbsolutePath() });
    // Polls every 100 ms, at most 600 times (about 60 seconds), until the port accepts. On timeout
    // it just continues, and the first remote call fails instead.
    for (int i = 0; i < 600 && !listens(port); i++) Thread.sleep(100);

    // this JVM: the same store, users through the notifier, and proxies to the server in Tomcat
    File home = TestHome.use("cluster");
    String url = "http://127.0.0.1:" + port + "/UamsWebApp/TransportServlet";
    // The database URL points at the server's H2 file with AUTO_SERVER=TRUE, so both processes
    // share it. Users go through userremote, which delegates to usernotify and calls remoteinval,
    // while roles keep rolenotify.
    append(new File(home, "uams.modules"), "groupcomm.property.event.port=" + ServerProcess.freePort() + "\n"
        + "groupcomm.property.event.domain=here-" + System.nanoTime() + "\n"
        + "db.property.url=jdbc:h2:" + server + "/cluster;MODE=Oracle;AUTO_SERVER=TRUE\n"
        + "conn.mcid=conn\nconn.class=mellano.uamsimpl.client.comm.impl.URLObjectConnModule\nconn.property.url=" + url + "\n"
        + LB + ".mcid=" + LB + "\n" + LB + ".class=" + LB + "\n"
        + "inv.mcid=inv\ninv.class=mellano.uamsimpl.client.comm.impl.lc.UamsLcInvokerModule\n"
        + "inv.dependency.0=conn\ninv.dependency.1=" + LB + "\n"
        + "inv.property.invoker.connnames=conn\n"
        + "remoteinval.mcid=remoteinval\nremoteinval.class=mellano.uamsimpl.client.comm.impl.CacheObjectInvalidatorProxyModule\n"
        + "remoteinval.dependency.0=inv\nremoteinval.property.invoker.class=inv\n"
        + "remoteinval.property.servicename=UamsUserCacheInvalidator\n"
        + "userremote.mcid=userremote\nuserremote.class=mellano.uamsimpl.server.obj.storage.cache.CacheInvalidatorNotifierModule\n"
        + "userremote.dependency.0=usernotify\nuserremote.dependency.1=remoteinval\n"
        + "userremote.property.delegate.service=usernotify\nuserremote.property.cache.invalidators=remoteinval\n"
        + "dm.dependency.3=userremote\n"
        + "dm.property.object.manager.services=mellano.uams.UamsUser:userremote, mellano.uams.UamsRole:rolenotify\n"
        + "remotedm.mcid=remotedm\nremotedm.class=mellano.uamsimpl.client.comm.impl.UamsProxyDataManagerModule\n"
        + "remotedm.dependency.0=inv\nremotedm.property.invoker.class=inv\n"
        + "remotedm.access=public\nremotedm.bindname.0=RemoteDataManager\n");
    s_manager = UamsSystem.getUamsManager();
    s_manager.openUamsSession(null);
    s_remote = (UamsDataManager) UamsSystem.getService(null, "RemoteDataManager");
  }

  @AfterAll
  static void stop() throws Exception
  {
    if (s_tomcat != null) s_tomcat.stop();
  }

  static UamsUser remoteRoot() throws Exception
  {
    // Fetches root from the server with the type id the server assigns to UamsUser.
    return (UamsUser) s_remote.getObject(null, "root", s_remote.getTypeId("mellano.uams.UamsUser"), null);
  }

  @Test
  void changeHereDropsTheCachedCopyInTomcat() throws Exception
  {
    // the server in Tomcat caches root
    assertNull(remoteRoot().getProperty("dept"), s_tomcat.output());

    // The first remoteRoot call has already cached root in Tomcat without dept. The change is
    // stored here, so the second read shows "audit" only if the invalidation reached Tomcat.
    UamsUser root = s_manager.getUser(null, "root");
    root.setProperty("dept", "audit");
    s_manager.setUser(null, root);

    assertEquals("audit", remoteRoot().getProperty("dept"));
  }

  static boolean listens(int port)
  {
    try
    {
      // A connection that opens means the port listens, and any exception counts as not listening.
      new Socket("127.0.0.1", port).close();
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  static void append(File f, String text) throws Exception
  {
    FileWriter w = new FileWriter(f, true);
    // The leading newline keeps the appended text off the file's last line even without a trailing
    // newline.
    w.write("\n" + text);
    w.close();
  }
}

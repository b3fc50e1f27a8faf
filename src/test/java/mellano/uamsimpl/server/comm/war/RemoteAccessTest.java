/*
 * Starts the conf/server server in a process of its own on a free port and uses it from this JVM
 * as a client. Before any service is looked up, boot appends extra modules to the client's
 * uams.modules: one connection to UamsTransportServlet, and two invokers that each try a dead URL
 * before the live one. Each invoker has its own proxy data manager bound under a public name. The
 * client is loaded before the server runs. The tests then go through the default data manager,
 * these proxies, raw connections and an HTTP object manager.
 */
package mellano.uamsimpl.server.comm.war;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import mellano.uams.ServerProcess;
import mellano.uams.TestHome;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsPrincipalImpl;
import mellano.uams.UamsRole;
import mellano.uams.UamsRoleImpl;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.storage.UamsDataManager;
import mellano.uamsimpl.client.comm.generic.ObjectConnection;
import mellano.uamsimpl.client.manager.http.HTTPUamsManager;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.impl.UamsDataManagerRequest;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The server of conf/server in Tomcat 3 (UamsTomcatStartup, in a JVM of its own) reached from this
 * JVM, a client on conf/client plus a few more connections, invokers and proxies: through
 * TransportServlet, UamsTransportServlet and UamsObjectManagerServlet, and the invoker's retry on
 * a second connection when the first server is down.
 */
class RemoteAccessTest
{
  static Process s_server;
  static UamsDataManager s_dm;
  static int s_userType;
  static String s_base;

  @BeforeAll
  static void boot() throws Exception
  {
    int port = ServerProcess.freePort();
    // Nothing is ever started on this second port, so every connection to the dead URL fails.
    int deadPort = ServerProcess.freePort();
    s_base = "http://127.0.0.1:" + port + "/UamsWebApp/";
    String dead = "http://127.0.0.1:" + deadPort + "/UamsWebApp/TransportServlet";

    File client = TestHome.use("client");
    // The default TransportServlet URL is set before the first lookup loads the client's modules.
    System.setProperty("uams.server.url", s_base + "TransportServlet");
    // Append mode keeps the shipped modules. The leading newline keeps the first added property
    // off the file's last line.
    FileWriter w = new FileWriter(new File(client, "uams.modules"), true);
    // uconn turns uams serialization on. The failover and no-retry managers use separate
    // connection pairs, so one test's connection states cannot affect the other.
    w.write("\n" + connection("uconn", s_base + "UamsTransportServlet", true)
        + invoker("uinv", "uconn") + dataManager("udm", "uinv", "UamsStreamsDataManager")
        // down first, then up: the retry must reach the second one
        + connection("deadconn", dead, false) + "deadconn.access=public\ndeadconn.bindname.0=DeadConnection\n"
        + connection("liveconn", s_base + "TransportServlet", false)
        + "liveconn.access=public\nliveconn.bindname.0=LiveConnection\n"
        + invoker("finv", "deadconn,liveconn") + dataManager("fdm", "finv", "FailoverDataManager")
        + connection("deadconn2", dead, false) + connection("liveconn2", s_base + "TransportServlet", false)
        + invoker("ninv", "deadconn2,liveconn2") + dataManager("ndm", "ninv", "NoRetryDataManager"));
    w.close();
    // The client starts before the server, so every connection starts inactive and the targets
    // keep the configured order.
    s_dm = (UamsDataManager) UamsSystem.getService(null, "UamsDataManager");

    // Started only after the client has loaded its modules.
    s_server = TestHome.tomcat(port);
    // The user type id comes from the running server and is passed to every object call below.
    s_userType = s_dm.getTypeId("mellano.uams.UamsUser");
  }

  @AfterAll
  static void stop()
  {
    if (s_server != null) s_server.destroy();
  }

  @Test
  void addsAndReadsUserThroughTransportServlet() throws Exception
  {
    addAndReadBack(s_dm, "remote-java");
  }

  @Test
  void addsAndReadsUserThroughUamsTransportServlet() throws Exception
  {
    // The same round trip as the test above, through UamsTransportServlet with uams serialization.
    addAndReadBack((UamsDataManager) UamsSystem.getService(null, "UamsStreamsDataManager"), "remote-uams");
  }

  @Test
  void managesRolesThroughObjectManagerServlet() throws Exception
  {
    HTTPUamsManager manager = new HTTPUamsManager(s_base + "UamsObjectManagerServlet");
    Object session = manager.openUamsSession(new UamsPrincipalImpl("ticket"));
    UamsRole role = new UamsRoleImpl("auditors");
    role.setProperty("desc", "reads the logs");
    manager.addRole(session, role);
    // Adding the same role name a second time is refused with a duplication error.
    assertThrows(UamsDuplicationException.class, () -> manager.addRole(session, role));
    assertEquals("reads the logs", manager.getRole(session, "auditors").getProperty("desc"));

    // The listing holds both the new role and the configured admin role.
    UamsEnumeration roles = manager.getRoles(session, null, 0);
    List names = new ArrayList();
    while (roles.hasMore()) names.add(((UamsRole) roles.next()).getName());
    assertTrue(names.contains("auditors") && names.contains("admin"), names.toString());

    manager.removeRole(session, "auditors");
    // Reading a removed role, or a user that never existed, raises not-found.
    assertThrows(UamsNotFoundException.class, () -> manager.getRole(session, "auditors"));
    assertThrows(UamsNotFoundException.class, () -> manager.getUser(session, "nobody"));
  }

  @Test
  void retriesOnTheSecondConnectionWhenTheFirstServerIsDown() throws Exception
  {
    UamsDataManager dm = (UamsDataManager) UamsSystem.getService(null, "FailoverDataManager");
    // The call is answered even though the first target is dead. Afterwards the dead connection is
    // marked inactive and the live one active.
    assertEquals("root", dm.getObject(null, "root", s_userType, null).getName());
    assertEquals(ObjectConnection.CONNECTION_INACTIVE, status("DeadConnection"));
    assertEquals(ObjectConnection.CONNECTION_ACTIVE, status("LiveConnection"));
  }

  @Test
  void doesNotRetryAnAdd() throws Exception
  {
    UamsDataManager dm = (UamsDataManager) UamsSystem.getService(null, "NoRetryDataManager");
    UamsUser user = new UamsUserImpl("not-retried");
    user.setCredentials(new UamsPasswordCredential("Xy7-long-pw"));
    // The add fails on the dead first target and is not retried. The lookup through s_dm then
    // proves no user was created on the server.
    assertThrows(UamsException.class, () -> dm.addObject(null, user, s_userType));
    assertThrows(UamsNotFoundException.class, () -> s_dm.getObject(null, "not-retried", s_userType, null));
  }

  @Test
  void transportServletRefusesARequestCarryingAClassOutsideItsMessages() throws Exception
  {
    ObjectConnection connection = (ObjectConnection) UamsSystem.getService(null, "LiveConnection");
    // The request carries a java.net.URI among its arguments; the servlet answers with
    // UamsErrorResponse instead of a result.
    UamsDataManagerRequest request = new UamsDataManagerRequest(
        new Object[] { "mellano.uams.UamsUser", new java.net.URI("urn:uams:test") });
    request.setServiceName("UamsDataManager");
    request.setMethodId(UamsDataManagerRequest.GET_TYPE_ID);
    // Raw use of a connection: get it, send, receive, then free it, in that order.
    Object conn = connection.getConnection();
    connection.sendObject(conn, request);
    Object reply = connection.receiveObject(conn);
    connection.freeConnection(conn);
    assertTrue(reply instanceof UamsErrorResponse, String.valueOf(reply));
  }

  /**
   * Adds a user with a password, a mail property and the admin role, then reads each one back. The
   * user is removed at the end, but only if every assertion passed.
   */
  static void addAndReadBack(UamsDataManager dm, String name) throws Exception
  {
    UamsUser user = new UamsUserImpl(name);
    user.setCredentials(new UamsPasswordCredential("Xy7-long-pw"));
    user.setProperty("mail", name + "@example.org");
    user.addRole("admin");
    dm.addObject(null, user, s_userType);
    UamsUser back = (UamsUser) dm.getObject(null, name, s_userType, null);
    assertEquals(name + "@example.org", back.getProperty("mail"));
    assertTrue(back.isInRole("admin"));
    assertTrue(back.checkCredentials(new UamsPasswordCredential("Xy7-long-pw")));
    dm.removeObject(null, name, s_userType);
  }

  static long status(String connection) throws Exception
  {
    return ((ObjectConnection) UamsSystem.getService(null, connection)).getConnectionStatus();
  }

  /**
   * Builds the property lines of a URLObjectConnModule; the flag is written as its
   * uams.serialization property.
   */
  static String connection(String id, String url, boolean uams)
  {
    return id + ".mcid=" + id + "\n" + id + ".class=mellano.uamsimpl.client.comm.impl.URLObjectConnModule\n"
        + id + ".property.url=" + url + "\n" + id + ".property.uams.serialization=" + uams + "\n";
  }

  /**
   * The invoker depends first on the load-balancing module, then on each connection in the order
   * given. For "deadconn,liveconn" this gives dependency.1=deadconn and dependency.2=liveconn.
   */
  static String invoker(String id, String connections)
  {
    String s = id + ".mcid=" + id + "\n" + id + ".class=mellano.uamsimpl.client.comm.impl.lc.UamsLcInvokerModule\n"
        + id + ".property.invoker.connnames=" + connections + "\n"
        + id + ".dependency.0=mellano.uamsimpl.client.comm.impl.lc.LcLoadBalancingModule\n";
    String[] names = connections.split(",");
    for (int i = 0; i < names.length; i++) s += id + ".dependency." + (i + 1) + "=" + names[i] + "\n";
    return s;
  }

  /**
   * A proxy data manager that depends on the invoker, names it as its invoker.class and is
   * published under bindName.
   */
  static String dataManager(String id, String invoker, String bindName)
  {
    return id + ".mcid=" + id + "\n" + id + ".class=mellano.uamsimpl.client.comm.impl.UamsProxyDataManagerModule\n"
        + id + ".dependency.0=" + invoker + "\n" + id + ".property.invoker.class=" + invoker + "\n"
        + id + ".access=public\n" + id + ".bindname.0=" + bindName + "\n";
  }
}

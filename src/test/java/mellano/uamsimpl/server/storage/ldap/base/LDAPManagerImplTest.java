/*
 * Runs the shipped conf/ldap-v1 against an in-memory directory and checks what each manager call
 * leaves in the directory entries. boot starts the directory first, because it sets the port
 * property that the conf reads, and only then opens the shared manager. Tests look up entries
 * directly with the UnboundID server, read them back through the manager, and also cover the
 * General link classes, the BuildLDAPDirectory loader, write failure while the directory is shut
 * down, and the pool's validity check.
 */
package mellano.uamsimpl.server.storage.ldap.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;

import javax.naming.directory.DirContext;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Entry;

import mellano.uams.TestHome;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsRoleImpl;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uamsimpl.server.storage.ldap.TestDirectory;
import mellano.uamsimpl.server.storage.ldap.utils.BuildLDAPDirectory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The shipped conf/ldap-v1: UamsSystem.getUamsManager() is the v1 LDAPManagerImpl, with its
 * default uamsobj links (Java objects per RFC 2713) and with the General links; the test-user
 * loader BuildLDAPDirectory; the connection pool's validity check.
 */
class LDAPManagerImplTest
{
  /**
   * Shared by all tests and shut down once after the last one.
   */
  static InMemoryDirectoryServer s_dir;
  static UamsManager s_manager;

  @BeforeAll
  static void boot() throws Exception
  {
    // JNDI reads Java objects back from the directory only when this is set (off in current JDKs).
    System.setProperty("com.sun.jndi.ldap.object.trustSerialData", "true");
    // Must come before TestHome.use and UamsSystem, since start sets ldap.manager.provider.port to
    // the port just chosen.
    s_dir = TestDirectory.start();
    TestHome.use("ldap-v1");
    s_manager = UamsSystem.getUamsManager();
    s_manager.openUamsSession(null);
  }

  @AfterAll
  static void stop()
  {
    s_dir.shutDown(true);
  }

  /**
   * Each user gets the password "Pw-" plus the name, dept sales and the given role, which must
   * already exist in the store.
   */
  static void addUsers(UamsManager manager, String[] names, String role) throws Exception
  {
    for (int i = 0; i < names.length; i++)
    {
      UamsUser user = new UamsUserImpl(names[i]);
      user.setCredentials(new UamsPasswordCredential("Pw-" + names[i]));
      user.setProperty("dept", "sales");
      user.addRole(role);
      manager.addUser(null, user);
    }
  }

  @Test
  void javaObjectsInTheDirectory() throws Exception
  {
    assertTrue(s_manager instanceof LDAPManagerImpl);
    assertTrue(s_manager.getUser(null, "root").isInRole("admin"));

    s_manager.addRole(null, new UamsRoleImpl("clerks"));
    addUsers(s_manager, new String[] { "alice", "albert", "bob" }, "clerks");
    Entry alice = s_dir.getEntry("cn=alice,ou=Users,o=example,c=il");
    assertTrue(alice.hasObjectClass("javaSerializedObject") && alice.hasObjectClass("uamsUser"));
    assertEquals("mellano.uams.UamsUserImpl", alice.getAttributeValue("javaClassName"));
    assertNotNull(s_dir.getEntry("cn=clerks,ou=Roles,o=example,c=il"));

    UamsUser read = s_manager.getUser(null, "alice");
    assertTrue(read.isInRole("clerks"));
    // a* matches alice and albert, and the second clause removes alice, so only albert is left.
    Vector found = TestHome.names(s_manager.getUsers(null, "(&(cn=a*)(!(cn=alice)))", 0));
    assertEquals(1, found.size());
    assertEquals("albert", found.get(0));

    read.setProperty("dept", "audit");
    s_manager.setUser(null, read);
    assertEquals("audit", s_manager.getUser(null, "alice").getProperty("dept"));

    // Only the user entry goes; the role clerks stays readable.
    s_manager.removeUser(null, "bob");
    assertNull(s_dir.getEntry("cn=bob,ou=Users,o=example,c=il"));
    assertThrows(UamsNotFoundException.class, () -> s_manager.getUser(null, "bob"));
    assertEquals("clerks", s_manager.getRole(null, "clerks").getName());
  }

  @Test
  void generalLinksKeepUidEntries() throws Exception
  {
    // Both properties are set before the constructor runs, so the new manager uses the General
    // link classes.
    System.setProperty(LDAPManagerImpl.PN_LDAP_USER_SCHEMA_LINK_CLASS, "mellano.uamsimpl.server.storage.ldap.general.UserObjectSchemaLinkGeneral");
    System.setProperty(LDAPManagerImpl.PN_LDAP_ROLE_SCHEMA_LINK_CLASS, "mellano.uamsimpl.server.storage.ldap.general.RoleObjectSchemaLinkGeneral");
    LDAPManagerImpl general = new LDAPManagerImpl();
    general.openUamsSession(null);

    general.addRole(null, new UamsRoleImpl("tellers"));
    addUsers(general, new String[] { "dora", "dan" }, "tellers");
    // The General links keep users as uid entries under ou=accounts with their roles in rolelist,
    // and roles as rid entries under ou=groups.
    assertEquals("tellers", s_dir.getEntry("uid=dora,ou=accounts,o=example,c=il").getAttributeValue("rolelist"));
    assertTrue(s_dir.getEntry("rid=tellers,ou=groups,o=example,c=il").hasObjectClass("uamsrole"));
    assertEquals("sales", general.getUser(null, "dora").getProperty("dept"));
    // dora and dan both start with d and hold tellers, hence 2.
    assertEquals(2, TestHome.names(general.getUsers(null, "(&(uid=d*)(rolelist=tellers))", 0)).size());
    assertTrue(TestHome.names(general.getRoles(null, null, 0)).contains("tellers"));

    general.removeUser(null, "dan");
    assertThrows(UamsNotFoundException.class, () -> general.getUser(null, "dan"));
    general.closeUamsSession(null);
  }

  @Test
  void buildLDAPDirectoryAddsAndRemovesTestUsers() throws Exception
  {
    // start=1 and end=3 include both ends, giving test1, test2 and test3.
    BuildLDAPDirectory.main(new String[] { "start=1", "end=3", "role=clerks" });
    for (int i = 1; i <= 3; i++)
    {
      assertNotNull(s_dir.getEntry("cn=test" + i + ",ou=Users,o=example,c=il"));
    }
    assertEquals("value2", s_manager.getUser(null, "test2").getProperty("key"));

    BuildLDAPDirectory.main(new String[] { "start=1", "end=3", "delete=true" });
    // ONE scope looks only at the direct children of ou=Users, where the loader put the test
    // entries.
    assertEquals(0, s_dir.search("ou=Users,o=example,c=il", com.unboundid.ldap.sdk.SearchScope.ONE, "(cn=test*)").getEntryCount());
  }

  @Test
  void writesFailWhileTheDirectoryIsDown() throws Exception
  {
    // The pooled connection breaks, and the reconnect fails: the write must not look successful.
    s_dir.shutDown(true);
    // The finally block starts the listener again, so tests that run after this one find the
    // directory up.
    try
    {
      assertThrows(UamsOperationException.class, () -> s_manager.removeUser(null, "root"));
    }
    finally
    {
      s_dir.startListening();
    }
  }

  @Test
  void poolValidityCheckTellsLiveFromClosedConnections() throws Exception
  {
    // A pool of its own on the same connection settings, closed at the end.
    LDAPConnectionPool pool = new LDAPConnectionPool();
    pool.init(new LDAPConnectionProperties().getLdapConnectionProperties());
    DirContext ctx = (DirContext) pool.getIndividualResource();
    assertTrue(pool.validateResource(ctx));
    ctx.close();
    // The same context fails the check once it has been closed.
    assertFalse(pool.validateResource(ctx));
    pool.releaseResource(ctx, true);
    pool.closeAll();
  }
}

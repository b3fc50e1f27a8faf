/*
 * Exercises the LDAP store of users and roles from end to end. An in-memory directory server is
 * started once, the "ldap" test home is selected, and one UamsManager session is opened before any
 * test runs. Each test drives the manager, or command-line tools run in JVMs of their own, and
 * checks the result through the manager and by reading entries straight from the directory server.
 * All tests share the directory state, so users added in one test (dave, carol) stay for the
 * others. The reconnect test briefly stops the server that every other test also uses.
 */
package mellano.uamsimpl.server.obj.storage.ldap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Vector;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Entry;

import mellano.uams.TestHome;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsRoleImpl;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uamsimpl.server.storage.ldap.TestDirectory;
import mellano.uamsimpl.shared.filter.HashSymbolTable;
import mellano.uamsimpl.shared.filter.LDAPFilterParser;
import mellano.uamsimpl.tools.admin.Gui;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The shipped conf/ldap: users and roles through UamsSystem.getUamsManager() over the v2 LDAP
 * modules (General links) in a directory server started here.
 */
class LdapObjectStoreTest
{
  /**
   * Shared by all tests: started in boot, shut down in stop, and stopped and restarted inside the
   * reconnect test.
   */
  static InMemoryDirectoryServer s_dir;
  static UamsManager s_manager;
  /**
   * Kept so that tool can launch the command-line programs on the same configuration as the
   * in-process manager.
   */
  static File s_home;

  @BeforeAll
  static void boot() throws Exception
  {
    // The server must be running and the home selected before getUamsManager is first called, so
    // that the manager it returns works on this home and this server.
    s_dir = TestDirectory.start();
    s_home = TestHome.use("ldap");
    s_manager = UamsSystem.getUamsManager();
    // The one session is opened with null and never closed, and every manager call below also
    // passes null as its first argument.
    s_manager.openUamsSession(null);
  }

  @AfterAll
  static void stop()
  {
    // With true, client connections still open are closed as well.
    s_dir.shutDown(true);
  }

  /**
   * Builds an unsaved user with password "Pw-" plus the name, property dept=sales and one role;
   * user("bob", "clerks") gets password Pw-bob.
   */
  static UamsUser user(String name, String role) throws Exception
  {
    UamsUser user = new UamsUserImpl(name);
    user.setCredentials(new UamsPasswordCredential("Pw-" + name));
    user.setProperty("dept", "sales");
    user.addRole(role);
    return user;
  }

  @Test
  void usersAndRolesLiveInTheDirectory() throws Exception
  {
    // alice and albert share the prefix "al" so the wildcard search below can match exactly two of
    // the three users.
    s_manager.addRole(null, new UamsRoleImpl("clerks"));
    s_manager.addUser(null, user("alice", "clerks"));
    s_manager.addUser(null, user("albert", "clerks"));
    s_manager.addUser(null, user("bob", "clerks"));

    // Users are stored at uid=<name>,ou=accounts,o=example,c=il and roles at
    // rid=<name>,ou=groups,o=example,c=il, as the lookups here show.
    Entry alice = s_dir.getEntry("uid=alice,ou=accounts,o=example,c=il");
    assertTrue(alice.hasObjectClass("guser") && alice.hasObjectClass("uamsuser"));
    // alice has a single role, so rolelist holds exactly "clerks"; for userparam only its presence
    // is checked.
    assertEquals("clerks", alice.getAttributeValue("rolelist"));
    assertNotNull(alice.getAttributeValue("userparam"));
    assertTrue(s_dir.getEntry("rid=clerks,ou=groups,o=example,c=il").hasObjectClass("uamsrole"));

    UamsUser read = s_manager.getUser(null, "alice");
    assertEquals("sales", read.getProperty("dept"));
    assertTrue(read.isInRole("clerks"));
    assertEquals("clerks", s_manager.getRole(null, "clerks").getName());

    // The filter uses the directory attribute names (uid, rolelist) directly, and bob does not
    // match "al*".
    Vector al = TestHome.names(s_manager.getUsers(null, "(uid=al*)", 0));
    assertEquals(2, al.size());
    assertTrue(al.contains("alice") && al.contains("albert"));
    // The padding around and inside the filter must be accepted; root is expected to be left out
    // because it has no clerks role.
    Vector notBob = TestHome.names(s_manager.getUsers(null, " (& (rolelist=clerks) (!(uid=bob))) ", 0));
    assertTrue(notBob.contains("alice") && !notBob.contains("bob") && !notBob.contains("root"));

    // The changes are made on the copy read back and reach the directory only through setUser; the
    // next check reads the entry directly.
    read.setProperty("dept", "audit");
    read.removeRole("clerks");
    read.addRole("admin");
    s_manager.setUser(null, read);
    assertEquals("admin", s_dir.getEntry("uid=alice,ou=accounts,o=example,c=il").getAttributeValue("rolelist"));
    read = s_manager.getUser(null, "alice");
    assertEquals("audit", read.getProperty("dept"));
    assertTrue(read.isInRole("admin") && !read.isInRole("clerks"));

    // Removal is checked in two ways: the entry is gone from the directory, and the manager
    // reports UamsNotFoundException.
    s_manager.removeUser(null, "bob");
    s_manager.removeRole(null, "clerks");
    assertNull(s_dir.getEntry("uid=bob,ou=accounts,o=example,c=il"));
    assertThrows(UamsNotFoundException.class, () -> s_manager.getUser(null, "bob"));
    assertThrows(UamsNotFoundException.class, () -> s_manager.getRole(null, "clerks"));
  }

  /** Runs a command-line tool on the same home and directory in a JVM of its own. */
  static String tool(String main, String input, String[] options, String[] args) throws Exception
  {
    // The port property goes first and the caller's options follow it. Three options give an array
    // of four, so the child JVM reaches the same in-memory server, whose port this JVM holds in
    // ldap.manager.provider.port.
    String[] all = new String[options.length + 1];
    System.arraycopy(options, 0, all, 1, options.length);
    all[0] = "-Dldap.manager.provider.port=" + System.getProperty("ldap.manager.provider.port");
    return Gui.launch(null, s_home, null, all, input, main, args);
  }

  @Test
  void adminAndOldAdminLogInAsRootAndManageUsersInTheDirectory() throws Exception
  {
    // Logs in as root through the user and password properties with the quiet collector. The
    // script creates dave with a password, an expiry date and the admin role, then lists up to 10
    // users matching uid=*.
    String out = tool("mellano.uamstools.Admin", "user dave\npwd Orchid31q \"31/12/2030\"\naddr admin\nadd\nlist user 10 (uid=*)\nquit\n",
        new String[] {"-Duams.login.collector=quietcollector", "-Duser=root", "-Dpassword=root"}, new String[0]);
    assertTrue(out.contains("userRoles=[admin]") && out.contains("\ndave\n") && out.contains("\nroot\n"), out);
    assertFalse(out.contains("Exception"), out);
    assertEquals("admin", s_dir.getEntry("uid=dave,ou=accounts,o=example,c=il").getAttributeValue("rolelist"));

    // OldAdmin takes the user name and password as program arguments, not as properties, and a
    // successful run ends its output with "exit 0".
    out = tool("mellano.uamsimpl.client.ejb.admin.OldAdmin", "search user 10 (uid=dave)\nquit\n", new String[0], new String[] {"root", "root"});
    assertTrue(out.contains("name = dave") && out.contains("roles = [admin]") && out.endsWith("exit 0\n"), out);
    // A wrong password has to show up as "Authentication failed." with code 4 in the tool's
    // output.
    out = tool("mellano.uamsimpl.client.ejb.admin.OldAdmin", "quit\n", new String[0], new String[] {"root", "wrong"});
    assertTrue(out.contains("Authentication failed.\n Code: 4"), out);
  }

  @Test
  void startupModuleMadeRootAdmin() throws Exception
  {
    // Nothing in this class adds root or the admin role, so both come from the home's start-up
    // configuration.
    assertTrue(s_manager.getUser(null, UamsSystem.getAdminUserName()).isInRole(UamsSystem.getAdminRoleName()));
    assertNotNull(s_dir.getEntry("rid=admin,ou=groups,o=example,c=il"));
  }

  @Test
  void duplicateAndBadFilterAreRefused() throws Exception
  {
    // carol stays in the directory after this test; the second add with the same name must be
    // refused.
    s_manager.addUser(null, user("carol", "admin"));
    assertThrows(UamsDuplicationException.class, () -> s_manager.addUser(null, user("carol", "admin")));
    // The filter has no closing parenthesis and must fail as UamsOperationException.
    assertThrows(UamsOperationException.class, () -> s_manager.getUsers(null, "(uid=car*", 0));
  }

  @Test
  void filterNamesAreMappedByTheSymbolTable() throws Exception
  {
    // The table maps name to uid and role to rolelist, both as strings. The expected result shows
    // that spaces are dropped, that "ROLE" matches regardless of case, and that the unmapped dept
    // passes through unchanged.
    LDAPFilterParser parser = new LDAPFilterParser(new HashSymbolTable("name:uid:string; role:rolelist:string"));
    assertEquals("(&(uid=al*)(!(rolelist=clerks))(dept=x))", parser.convert(" ( & (name=al*) (!(ROLE=clerks)) (dept=x) ) "));
    // A blank filter converts to null, not to an empty string.
    assertNull(parser.convert("  "));
  }

  @Test
  void storeReconnectsAfterTheServerRestarts() throws Exception
  {
    // Makes sure the store has a working connection before the server goes away.
    assertEquals("root", s_manager.getUser(null, "root").getName());
    // Live client connections are dropped too, so the store's next request fails on its open
    // connection.
    s_dir.shutDown(true);
    try
    {
      // The search's reconnect fails too, and that failure is what the caller sees.
      assertTrue(assertThrows(UamsOperationException.class, () -> s_manager.getUsers(null, "(uid=root)", 0)).getMessage().contains("Failed to obtain"));
      assertThrows(UamsOperationException.class, () -> s_manager.getUser(null, "root"));
    }
    finally
    {
      // Done in finally so that later tests, which share s_dir, find the server listening even if
      // an assertion above fails.
      s_dir.startListening();
    }
    // No new session is opened, so these calls succeed only if the store connects again on its
    // own.
    assertEquals("root", s_manager.getUser(null, "root").getName());
    assertFalse(TestHome.names(s_manager.getUsers(null, "(uid=root)", 0)).isEmpty());
  }
}

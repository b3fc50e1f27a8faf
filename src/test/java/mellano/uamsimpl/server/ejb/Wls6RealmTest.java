/*
 * Exercises the WebLogic 6 realm adapters against the UAMS store of the weblogic test home. boot
 * opens a UAMS session and adds the role clerks once. Each test then makes its own WLUamsRealm
 * with init("uams", null), creates a user, joins it to clerks and reads the result back through
 * the realm, the UAMS manager or a DefaultRealmExtender started with the owner system/weblogic.
 * The store is shared by all tests, so each one uses a user name of its own (carol, dave, erin).
 */
package mellano.uamsimpl.server.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.acl.Acl;
import java.security.acl.Group;

import mellano.uams.TestHome;
import mellano.uams.UamsRoleImpl;
import mellano.uams.UamsSystem;
import mellano.uamsimpl.client.login.direct.DirectLoginServiceWrapper;
import mellano.uamsimpl.server.ejb.wl.DefaultRealmExtender;
import mellano.uamsimpl.server.ejb.wl6.WLUamsRealm;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import weblogic.common.T3User;
import weblogic.security.acl.User;

/**
 * WebLogic 6 realms over conf/weblogic: WLUamsRealm over the published UamsWLRealm, and
 * DefaultRealmExtender over the published UamsRealm plus the defaults realm.
 */
class Wls6RealmTest
{
  @BeforeAll
  static void boot() throws Exception
  {
    TestHome.use("weblogic");
    // Adding the role here, before any test, is what lets getGroup("clerks") return a group in
    // every test.
    UamsSystem.getUamsManager().openUamsSession(null);
    UamsSystem.getUamsManager().addRole(null, new UamsRoleImpl("clerks"));
  }

  @Test
  void realmMakesUsersAndMembershipsInUams() throws Exception
  {
    WLUamsRealm realm = new WLUamsRealm();
    realm.init("uams", null);
    User carol = realm.newUser("carol", "Carol#2024", null);
    Group clerks = realm.getGroup("clerks");
    // addMember must return true; the fresh lookups below, on the realm and on the UAMS user's
    // roles, show the membership was stored.
    assertTrue(clerks.addMember(carol));
    // a fresh lookup reads the membership back from the store
    assertTrue(realm.getGroup("clerks").isMember(realm.getUser("carol")));
    assertTrue(UamsSystem.getUamsManager().getUser(null, "carol").isInRole(new UamsRoleImpl("clerks")));
    assertNull(realm.getUser("nobody"));
    assertNull(realm.getGroup("nogroup"));

    // the server presents a login session's ticket as the user's name
    DirectLoginServiceWrapper login = (DirectLoginServiceWrapper) UamsSystem.getService(null, "UamsDirectLogin");
    String ticket = login.login("carol", "Carol#2024").getTicket();
    // getUser(T3User) treats the T3User name as a session ticket and returns the user who owns
    // that session; a refused login gets a null ticket, and a string that is no ticket gives null.
    assertEquals("carol", realm.getUser(new T3User(ticket, null)).getName());
    assertNull(login.login("carol", "wrong").getTicket());
    assertNull(realm.getUser(new T3User("not-a-ticket", null)));

    // After deleteUser, lookups by name give null, so carol is gone from the shared store for
    // later tests.
    realm.deleteUser(realm.getUser("carol"));
    assertNull(realm.getUser("carol"));
  }

  @Test
  void extenderMergesDefaultsAndChecksAcls() throws Exception
  {
    WLUamsRealm realm = new WLUamsRealm();
    realm.init("uams", null);
    User dave = realm.newUser("dave", "Dave#2024", null);
    realm.getGroup("clerks").addMember(dave);

    T3User owner = new T3User("system", "weblogic");
    DefaultRealmExtender ext = new DefaultRealmExtender();
    ext.init("weblogic", owner);
    assertEquals("dave", ext.getUser("dave").getName());
    assertTrue(ext.getGroup("clerks").isMember(ext.getUser("dave")));
    assertEquals("system", ext.getUser(owner).getName());
    assertNull(ext.getUser(new T3User("system", "wrong")));
    assertNull(ext.getUser("nobody"));
    assertTrue(ext.getUsers().hasMoreElements());

    Acl admin = ext.getAcl("weblogic.admin");
    assertTrue(admin.checkPermission(ext.getUser("system"), ext.getPermission("shutdown")));
    assertFalse(admin.checkPermission(ext.getUser("dave"), ext.getPermission("shutdown")));
    // With the separator '.', a name without an ACL of its own resolves to its nearest ancestor
    // that has one: weblogic.workspace.dave.notes gives weblogic.workspace, which grants dave
    // write.
    Acl workspace = ext.getAcl("weblogic.workspace.dave.notes", '.');
    assertEquals("weblogic.workspace", workspace.getName());
    assertTrue(workspace.checkPermission(ext.getUser("dave"), ext.getPermission("write")));
  }

  @Test
  void extenderGroupRemovesAUamsUser() throws Exception
  {
    WLUamsRealm realm = new WLUamsRealm();
    realm.init("uams", null);
    realm.getGroup("clerks").addMember(realm.newUser("erin", "Erin#2024", null));

    DefaultRealmExtender ext = new DefaultRealmExtender();
    ext.init("weblogic", new T3User("system", "weblogic"));
    Group clerks = ext.getGroup("clerks");
    User erin = ext.getUser("erin");
    assertTrue(clerks.isMember(erin));
    assertTrue(clerks.removeMember(erin));
    assertFalse(clerks.isMember(erin));
  }
}

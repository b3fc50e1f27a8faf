/*
 * Tests the rdbms home from end to end: users, roles and namespaces stored in H2 through
 * UamsManager and UamsDataManager. boot appends a HistUsers module, which puts a credential
 * history policy in front of the "users" service. It then opens one manager session and looks up
 * the data manager. Results are checked through the APIs and, where the storage layout matters,
 * with direct SQL through RdbmsTestHome.query. The tests share the database, so each test works on
 * names of its own.
 */
package mellano.uamsimpl.server.obj.storage.rdbms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;

import mellano.uams.TestHome;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsRole;
import mellano.uams.UamsRoleImpl;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.UamsVerificationException;
import mellano.uams.storage.UamsDataManager;
import mellano.uams.storage.UamsObjectManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * conf/rdbms: users (DefaultExtObjSchemaLink), roles (DefaultLongRawSchemaLink) and namespaces
 * (GenericObjectSchemaLink) in the database, through UamsSystem.getUamsManager() and UamsDataManager.
 */
class RdbmsStoreTest
{
    static UamsManager s_manager;
    /**
     * Generic object service, used for namespaces by type id.
     */
    static UamsDataManager s_dm;

    @BeforeAll
    static void boot() throws Exception
    {
        // The digest factory value maps a credential class to its factory, written as "credential
        // class:factory class".
        RdbmsTestHome.use("histusers.mcid=histusers\n"
            + "histusers.class=mellano.uamsimpl.server.obj.storage.policy.PolicyObjectManagerModule\n"
            + "histusers.dependency.0=users\n"
            + "histusers.property.delegate.service=users\n"
            + "histusers.property.policy.classes=mellano.uamsimpl.server.obj.storage.policy.credential.UserStoragedCredentialHistoryPolicy\n"
            + "histusers.property.credhistory.digest.factory=mellano.uams.UamsPasswordCredential:"
            + "mellano.uamsimpl.server.obj.storage.policy.credential.PasswordCredDigestFactory\n"
            + "histusers.access=public\n"
            + "histusers.bindname.0=HistUsers\n");
        s_manager = UamsSystem.getUamsManager();
        s_manager.openUamsSession(null);
        s_dm = (UamsDataManager)UamsSystem.getService(null, "UamsDataManager");
    }

    /**
     * Password is "Pw" + name + "42"; user("hilda") gets Pwhilda42, which the history test below
     * reuses on purpose.
     */
    static UamsUser user(String name)
    {
        UamsUser u = new UamsUserImpl();
        u.setName(name);
        u.setCredentials(new UamsPasswordCredential("Pw" + name + "42"));
        u.setProperty("dept", "sales");
        return u;
    }

    @Test
    void usersAndRolesAddSearchUpdateDelete() throws Exception
    {
        UamsRole role = new UamsRoleImpl();
        role.setName("clerks");
        s_manager.addRole(null, role);
        // The same role object added twice must be refused the second time.
        assertThrows(UamsDuplicationException.class, () -> s_manager.addRole(null, role));

        s_manager.addUser(null, user("alice"));
        s_manager.addUser(null, user("albert"));
        s_manager.addUser(null, user("bob"));
        assertThrows(UamsDuplicationException.class, () -> s_manager.addUser(null, user("bob")));
        // Checks the rows directly in UAMS_USERS; three rows means the duplicate bob was not
        // inserted.
        assertEquals(3L, ((Number)RdbmsTestHome.query(
            "select count(*) from UAMS_USERS where NAME in ('alice','albert','bob')")).longValue());

        // This store searches on "name", with at most 100 results.
        Vector al = TestHome.names(s_manager.getUsers(null, "(name=al*)", 100));
        assertEquals(2, al.size());
        assertTrue(al.contains("alice") && al.contains("albert"));
        // "a*" matches alice and albert, and excluding albert leaves only alice.
        assertEquals(1, TestHome.names(s_manager.getUsers(null, "(&(name=a*)(!(name=albert)))", 100)).size());

        UamsUser alice = s_manager.getUser(null, "alice");
        alice.setProperty("dept", "ops");
        alice.addRole("clerks");
        s_manager.setUser(null, alice);
        // Read again so the checks see the stored values, not the local copy.
        alice = s_manager.getUser(null, "alice");
        assertEquals("ops", alice.getProperty("dept"));
        assertTrue(alice.isInRole("clerks"));

        s_manager.removeUser(null, "bob");
        assertThrows(UamsNotFoundException.class, () -> s_manager.getUser(null, "bob"));
        s_manager.removeRole(null, "clerks");
        // A removed role must be reported as not found rather than returned empty.
        assertThrows(UamsNotFoundException.class, () -> s_manager.getRole(null, "clerks"));
    }

    @Test
    void credentialHistoryKeepsThePropertiesOfTheUpdate() throws Exception
    {
        UamsObjectManager hist = (UamsObjectManager)UamsSystem.getService(null, "HistUsers");
        // hilda is added through HistUsers with her first password, Pwhilda42.
        hist.addObject(null, user("hilda"));
        UamsUser hilda = (UamsUser)hist.getObject(null, "hilda");
        hilda.setCredentials(new UamsPasswordCredential("Pwhilda43"));
        hilda.setProperty("dept", "ops");
        // The password and dept change in one update; the test expects the policy to store the
        // property change together with the new credential.
        hist.setObject(null, hilda);
        assertEquals("ops", ((UamsUser)hist.getObject(null, "hilda")).getProperty("dept"));

        // the first password is in the history kept with the user
        UamsUser again = (UamsUser)hist.getObject(null, "hilda");
        // Returning to the first password must be refused by the history policy.
        again.setCredentials(new UamsPasswordCredential("Pwhilda42"));
        assertThrows(UamsVerificationException.class, () -> hist.setObject(null, again));
    }

    @Test
    void startupModuleMadeRootAdmin() throws Exception
    {
        // Nothing in this class adds root or the admin role, so both come from the home's start-up
        // configuration.
        assertTrue(s_manager.getUser(null, "root").isInRole("admin"));
        assertEquals("admin", s_manager.getRole(null, "admin").getName());
    }

    @Test
    void namespacesNestRecycleIdsAndCascade() throws Exception
    {
        // The type id of UamsNamespace is looked up once and passed to every data manager call
        // below.
        int t = s_dm.getTypeId("mellano.uams.obj.UamsNamespace");
        s_dm.addObject(null, s_dm.newObject(null, "ops", t), t);
        // "/" nests a namespace inside another; "ops" must already exist, as the refused "none/x"
        // case shows.
        s_dm.addObject(null, s_dm.newObject(null, "ops/emea", t), t);
        assertThrows(UamsDuplicationException.class, () -> s_dm.addObject(null, s_dm.newObject(null, "ops", t), t));
        // a namespace inside a missing one is refused
        assertThrows(UamsNotFoundException.class, () -> s_dm.addObject(null, s_dm.newObject(null, "none/x", t), t));

        Vector found = TestHome.names(s_dm.getObjects(null, "(name=ops*)", 100, t));
        assertTrue(found.contains("ops") && found.contains("ops/emea"), found.toString());
        // UAMS_NAME rows point to their parent through NS_OID, so the parent of ops/emea must be
        // the ops row.
        assertEquals("ops", RdbmsTestHome.query("select P.PATH from UAMS_NAME N join UAMS_NAME P on P.OID = N.NS_OID where N.PATH = 'ops/emea'"));

        // The id is recorded before removal to check later that it is reused.
        Object oid = RdbmsTestHome.query("select OID from UAMS_NAME where PATH = 'ops/emea'");
        s_dm.removeObject(null, "ops/emea", t);
        assertThrows(UamsNotFoundException.class, () -> s_dm.getObject(null, "ops/emea", t));
        // the delete touched UAMS_OBJECT only: name and data rows went by cascade, the id is free
        assertNull(RdbmsTestHome.query("select OID from UAMS_NAMESPACE where OID = " + oid));
        assertNull(RdbmsTestHome.query("select OID from UAMS_NAME where OID = " + oid));
        s_dm.addObject(null, s_dm.newObject(null, "ops/apac", t), t);
        // The next new namespace takes the freed id; the two values are compared as text.
        assertEquals(oid.toString(), RdbmsTestHome.query("select OID from UAMS_NAME where PATH = 'ops/apac'").toString());
        // A null filter lists every namespace, and none may be named "$".
        assertFalse(TestHome.names(s_dm.getObjects(null, null, 100, t)).contains("$"));
    }
}

/*
 * Runs the v1 RdbmsManagerImpl, chosen by the manager.service.class system property, on the rdbms
 * test home. Alongside it runs a V1Users module that reads the same USERS table through
 * ObjectSchemaLinkWrapper over UserObjectSchemaLink. boot must append the module and set both
 * system properties before getUamsManager is first called. The tests write through one path and
 * read through the other, and one test edits USERS with plain SQL.
 */
package mellano.uamsimpl.server.obj.storage.rdbms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsNotImplementedException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.storage.policy.PolicyManagerImpl;
import mellano.uamsimpl.server.storage.rdbms.RdbmsManagerImpl;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The v1 RdbmsManagerImpl chosen by manager.service.class (tables USERS and ROLES), and the same
 * rows through ObjectSchemaLinkWrapper over the v1 UserObjectSchemaLink.
 */
class RdbmsManagerImplTest
{
    static UamsManager s_manager;
    /**
     * The V1Users module, used to read back what the v1 manager wrote.
     */
    static UamsObjectManager s_wrapped;

    @BeforeAll
    static void boot() throws Exception
    {
        // The module gets its connections from the "pool" service. It runs the wrapper as its
        // schema link and names the v1 link as the wrapper's delegate.
        RdbmsTestHome.use(
            "v1users.mcid=v1users\n"
            + "v1users.class=mellano.uamsimpl.server.obj.storage.rdbms.RdbmsObjectManagerModule\n"
            + "v1users.dependency.0=pool\n"
            + "v1users.property.jdbc.pool.service=pool\n"
            + "v1users.property.schema.link.class=mellano.uamsimpl.server.obj.storage.rdbms.ObjectSchemaLinkWrapper\n"
            + "v1users.property.delegate.schema=mellano.uamsimpl.server.storage.rdbms.UserObjectSchemaLink\n"
            + "v1users.access=public\n"
            + "v1users.bindname.0=V1Users\n");
        // Set before the first getUamsManager call, which is where the test expects it to pick the
        // v1 manager.
        System.setProperty("manager.service.class", RdbmsManagerImpl.class.getName());
        // no credential policies for the PolicyManagerImpl case
        System.setProperty("policy.credential.classes", "");
        s_manager = UamsSystem.getUamsManager();
        s_manager.openUamsSession(null);
        s_wrapped = (UamsObjectManager)UamsSystem.getService(null, "V1Users");
    }

    @Test
    void v1ManagerKeepsUsersInTableUsers() throws Exception
    {
        assertTrue(s_manager instanceof RdbmsManagerImpl);
        // made by the manager's own start-up, without a manager.callback.class
        assertTrue(s_manager.getUser(null, "root").isInRole("admin"));

        UamsUser carol = new UamsUserImpl("carol");
        carol.setCredentials(new UamsPasswordCredential("Pwcarol42"));
        s_manager.addUser(null, carol);
        assertThrows(UamsDuplicationException.class, () -> s_manager.addUser(null, carol));
        // Exactly one row means the refused duplicate added nothing.
        assertEquals(1, ((Number)RdbmsTestHome.query("select count(*) from USERS where NAME = 'carol'")).intValue());
        // The v1 manager searches on "name", with at most 10 results here; "zz*" matches no user.
        assertTrue(s_manager.getUsers(null, "(name=car*)", 10).hasMore());
        assertTrue(!s_manager.getUsers(null, "(name=zz*)", 10).hasMore());

        carol.setProperty("dept", "audit");
        s_manager.setUser(null, carol);
        // the wrapper reads the row the v1 manager wrote
        assertEquals("audit", ((UamsUser)s_wrapped.getObject(null, "carol")).getProperty("dept"));
        // The wrapper refuses an existing name too, and getNames is expected to be unsupported.
        assertThrows(UamsDuplicationException.class, () -> s_wrapped.addObject(null, carol));
        assertThrows(UamsNotImplementedException.class, () -> s_wrapped.getNames(null, null, 10));

        s_manager.removeUser(null, "carol");
        // A user removed through the v1 manager is gone for the wrapper as well.
        assertThrows(UamsNotFoundException.class, () -> s_wrapped.getObject(null, "carol"));
    }

    @Test
    void userRowWithoutInfoIsEnumeratedOnce() throws Exception
    {
        // A USERS row whose third column is NULL; the test expects the enumeration to yield one
        // null and then report no more rows, so the row is not repeated.
        RdbmsTestHome.update("insert into USERS values('ghost', 0, NULL)");
        UamsEnumeration users = s_manager.getUsers(null, "(name=gho*)", 10);
        assertNull(users.next());
        assertTrue(!users.hasMore());
        RdbmsTestHome.update("delete from USERS where NAME = 'ghost'");
    }

    @Test
    void policyManagerWithoutCredentialPoliciesAddsUsers() throws Exception
    {
        // A second, separately built manager with its own session; reading dave through s_manager
        // shows both use the same tables.
        PolicyManagerImpl manager = new PolicyManagerImpl();
        manager.openUamsSession(null);
        UamsUser dave = new UamsUserImpl("dave");
        dave.setCredentials(new UamsPasswordCredential("Pwdave42"));
        manager.addUser(null, dave);
        assertEquals("dave", s_manager.getUser(null, "dave").getName());
        manager.closeUamsSession(null);
    }
}

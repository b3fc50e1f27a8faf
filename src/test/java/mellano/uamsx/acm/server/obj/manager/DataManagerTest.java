/*
 * Checks the UamsDataManager service on two paths: a user stored with a bare role name reads back
 * with that role bound to a logical environment, and ACM roles are checked when added and filtered
 * when read. Both tests share the one data manager fetched in boot, and they look up type ids by
 * class name. The second test also writes straight through RoleOutputManager, storing a role that
 * the data manager then hides from both getObject and getNames.
 */
package mellano.uamsx.acm.server.obj.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.UamsVerificationException;
import mellano.uams.storage.UamsDataManager;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsx.acm.AcmTestHome;
import mellano.uamsx.acm.shared.obj.ACMUamsRoleImpl;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * UamsDataManager of conf/acm: users' roles go into a logical environment, and ACM roles are
 * checked against the name convention.
 */
class DataManagerTest
{
    /**
     * Shared by both tests and set only in boot, so neither test works unless boot ran first.
     */
    static UamsDataManager s_dm;

    @BeforeAll
    static void boot() throws Exception
    {
        AcmTestHome.use(true);
        s_dm = (UamsDataManager) UamsSystem.getService(null, "UamsDataManager");
    }

    @Test
    void aRoleWithoutLogicalEnvironmentGoesIntoTheDefaultOne() throws Exception
    {
        // The type id picks which kind of object addObject and getObject deal with; here that kind
        // is users.
        int userType = s_dm.getTypeId("mellano.uams.UamsUser");
        UamsUser dave = new UamsUserImpl("dave");
        dave.setCredentials(new UamsPasswordCredential("dave-pw1"));
        dave.addRole("admin");
        dave.addRole("E2LE@admin");
        s_dm.addObject(null, dave, userType);
        List roles = Collections.list(((UamsUser) s_dm.getObject(null, "dave", userType)).getRoles());
        Collections.sort(roles);
        // Sorting removes any dependence on enumeration order: the bare admin comes back as
        // E1LE@admin, E2LE@admin is kept as given, and the list holds just these two.
        assertEquals("[E1LE@admin, E2LE@admin]", roles.toString());
    }

    @Test
    void rolesMustMatchTheNameConvention() throws Exception
    {
        final int roleType = s_dm.getTypeId("mellano.uamsx.acm.shared.obj.ACMRole");
        // A public-style name with type 0 and an empty scope is refused when added.
        assertThrows(UamsVerificationException.class,
                () -> s_dm.addObject(null, new ACMUamsRoleImpl("PB:APP1:x", 0, ""), roleType));
        final ACMUamsRoleImpl bad = new ACMUamsRoleImpl("PR:APP1:y", 2, "APP1");
        bad.addRole("PB:APP1:viewer");
        // Name, type and scope match the accepted z role below, so the only difference is the PB
        // role inside it, and that alone gets it refused.
        assertThrows(UamsVerificationException.class, () -> s_dm.addObject(null, bad, roleType));
        s_dm.addObject(null, new ACMUamsRoleImpl("PR:APP1:z", 2, "APP1"), roleType);

        // an old-style role of a scope outside the role manager's scope.list is hidden
        UamsObjectManager stored = (UamsObjectManager) UamsSystem.getService(null, "RoleOutputManager");
        // Stored straight through the role store, so the data manager's checks on add never see
        // this role.
        stored.addObject(null, new ACMUamsRoleImpl("+APP9~x", 1, "APP9"));
        assertThrows(UamsNotFoundException.class, () -> s_dm.getObject(null, "+APP9~x", roleType));
        List names = new ArrayList();
        for (UamsEnumeration e = s_dm.getNames(null, null, 0, roleType); e.hasMore(); ) names.add(e.next());
        // On failure the message shows every name that was enumerated.
        assertTrue(names.contains("PR:APP1:z") && !names.contains("+APP9~x"), names.toString());
    }
}

/*
 * Seeds RoleOutputManager with three roles under the old names, runs ConventionChange.main with
 * its output captured by AcmTestHome.run, and then checks the store. The public viewer role holds
 * the private secret role, so the test also covers renaming of inner references. The APP9 role is
 * the control that must keep its old name. boot fills the shared store, so it must run first.
 */
package mellano.uamsx.acm.tools.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsSystem;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsx.acm.AcmTestHome;
import mellano.uamsx.acm.shared.obj.ACMRole;
import mellano.uamsx.acm.shared.obj.ACMUamsRoleImpl;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * ConventionChange on conf/acm: roles stored under the old names (+scope~name, -scope~name) are
 * renamed to PB:scope:name and PR:scope:name, with their inner roles.
 */
class ConventionChangeTest
{
    static UamsObjectManager s_roles;

    @BeforeAll
    static void boot() throws Exception
    {
        AcmTestHome.use(false);
        s_roles = (UamsObjectManager) UamsSystem.getService(null, "RoleOutputManager");
        ACMRole viewer = new ACMUamsRoleImpl("+APP1~viewer", 1, "APP1");
        // The inner role is referenced by its old name, and viewer is stored before secret itself.
        viewer.addRole("-APP1~secret");
        s_roles.addObject(null, viewer);
        s_roles.addObject(null, new ACMUamsRoleImpl("-APP1~secret", 2, "APP1"));
        // a scope outside scope.list of the role manager: not seen through UamsDataManager
        s_roles.addObject(null, new ACMUamsRoleImpl("+APP9~other", 1, "APP9"));
    }

    @Test
    void renamesRolesToTheNewConvention() throws Exception
    {
        String out = AcmTestHome.run(new Runnable()
        {
            public void run()
            {
                // Run with no arguments, so the tool works on every role it can see.
                ConventionChange.main(new String[0]);
            }
        }, "");
        // On failure the message shows the whole captured output.
        assertTrue(out.contains("Converted successfully role: +APP1~viewer") && out.contains("New role name: PB:APP1:viewer"), out);
        ACMRole viewer = (ACMRole) s_roles.getObject(null, "PB:APP1:viewer");
        assertEquals(1, viewer.getType());
        // The reference inside viewer now uses the new private name.
        assertTrue(viewer.isInRole("PR:APP1:secret"));
        assertEquals(2, ((ACMRole) s_roles.getObject(null, "PR:APP1:secret")).getType());
        // The old name no longer resolves, so the role was renamed rather than copied.
        assertThrows(UamsNotFoundException.class, () -> s_roles.getObject(null, "+APP1~viewer"));
        // The APP9 role keeps its old name and scope.
        assertEquals("APP9", ((ACMRole) s_roles.getObject(null, "+APP9~other")).getScope());
    }
}

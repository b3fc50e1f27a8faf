/*
 * Runs RoleImporter and RoleRemover through AcmTestHome.run and checks RoleOutputManager
 * afterwards. The importer takes a scope and a name prefix and turns matching plain roles into
 * private roles of that scope. A second import reports updates instead of additions, and the
 * remover deletes the scope's roles. The second test checks RoleInputManager directly: removing a
 * role must leave roles whose names start with that name and a dot.
 */
package mellano.uamsx.acm.tools.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsRole;
import mellano.uams.UamsRoleImpl;
import mellano.uams.UamsSystem;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsx.acm.AcmTestHome;
import mellano.uamsx.acm.shared.obj.ACMRole;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * RoleImporter and RoleRemover on conf/acm: the plain roles of import-roles.properties become
 * private ACM roles of a scope, and the roles of a scope are removed.
 */
class RoleToolsTest
{
    static UamsObjectManager s_out;

    @BeforeAll
    static void boot() throws Exception
    {
        AcmTestHome.use(false);
        s_out = (UamsObjectManager) UamsSystem.getService(null, "RoleOutputManager");
    }

    /**
     * importer picks RoleImporter or RoleRemover; the captured output is returned, and checked
     * exceptions are wrapped unchecked.
     */
    static String main(final boolean importer, final String[] args)
    {
        return AcmTestHome.run(new Runnable()
        {
            public void run()
            {
                try
                {
                    if (importer) RoleImporter.main(args);
                    else RoleRemover.main(args);
                }
                catch (Exception e)
                {
                    throw new RuntimeException(e);
                }
            }
        }, "");
    }

    @Test
    void importsRolesIntoAScopeAndRemovesThem() throws Exception
    {
        // Scope APP1 and prefix gen.: for example, gen.reader becomes PR:APP1:reader.
        String out = main(true, new String[] {"APP1", "gen."});
        assertTrue(out.contains("Added new role : PR:APP1:reader"), out);
        // A reference to a role missing from the input is dropped, and the drop is reported.
        assertTrue(out.contains("Illegal reference to gen.missing was cleaned from PR:APP1:writer"), out);
        ACMRole writer = (ACMRole) s_out.getObject(null, "PR:APP1:writer");
        assertEquals(2, writer.getType());
        assertEquals("APP1", writer.getScope());
        // Inner references are renamed to the new private names as well.
        assertTrue(writer.isInRole("PR:APP1:reader"));
        assertFalse(writer.isInRole("gen.missing"));

        // Importing again reports the existing roles as updated instead of added.
        out = main(true, new String[] {"APP1", "gen."});
        assertTrue(out.contains("Updated role : PR:APP1:reader"), out);

        // The remover takes just the scope.
        out = main(false, new String[] {"APP1"});
        assertTrue(out.contains("Role PR:APP1:writer deleted."), out);
        assertThrows(UamsNotFoundException.class, () -> s_out.getObject(null, "PR:APP1:reader"));
    }

    @Test
    void removingAnInputRoleKeepsTheRolesNamedAfterItWithADot() throws Exception
    {
        UamsObjectManager in = (UamsObjectManager) UamsSystem.getService(null, "RoleInputManager");
        // gen is added next to the gen.writer and gen.reader input roles the importer read above.
        in.addObject(null, new UamsRoleImpl("gen"));
        in.removeObject(null, "gen");
        assertThrows(UamsNotFoundException.class, () -> in.getObject(null, "gen"));
        // gen.writer is still there and still holds gen.reader.
        UamsRole writer = (UamsRole) in.getObject(null, "gen.writer");
        assertTrue(writer.isInRole("gen.reader"));
        assertEquals("gen.reader", in.getObject(null, "gen.reader").getName());
    }
}

/*
 * Runs Migrate.main through AcmTestHome.run in both directions and checks the stores in between.
 * The first run exports roles and users from the database into roles-file.properties and the user
 * file. Removing one role and one user from the database then makes the files the only source for
 * the second run. The second test works on UserFileManager alone and removes what it added.
 */
package mellano.uamsx.acm.tools.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;

import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsx.acm.AcmTestHome;
import mellano.uamsx.acm.shared.obj.ACMRole;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Migrate on conf/acm after the environment generator: roles and users copied from the database
 * into the files and back.
 */
class MigrateTest
{
    static File s_home;

    @BeforeAll
    static void boot() throws Exception
    {
        s_home = AcmTestHome.use(true);
        UamsSystem.getService(null, "UamsDataManager");
    }

    static String migrate(final String[] args)
    {
        return AcmTestHome.run(new Runnable()
        {
            public void run()
            {
                Migrate.main(args);
            }
        }, "");
    }

    @Test
    void copiesRolesAndUsersBetweenDatabaseAndFiles() throws Exception
    {
        // Exports from the database; every object handled is echoed as an id line.
        String out = migrate(new String[] {"roles", "users", "db"});
        assertTrue(out.contains("id:PB:APP1:viewer") && out.contains("id:alice"), out);
        Properties roles = new Properties();
        roles.load(new FileInputStream(new File(s_home, "roles-file.properties")));
        // Key admin.roles.0 holds the first inner role of admin, here the public viewer.
        assertEquals("PB:APP1:viewer", roles.getProperty("admin.roles.0"));

        UamsObjectManager roleDb = (UamsObjectManager) UamsSystem.getService(null, "RoleOutputManager");
        UamsObjectManager userDb = (UamsObjectManager) UamsSystem.getService(null, "UserDBWriteManager");
        // Removed from the database only, so the second run can restore them only from the files.
        roleDb.removeObject(null, "PB:APP1:viewer");
        userDb.removeObject(null, "bob");

        // Adds from the files back into the database; bob and the viewer role are echoed because
        // they were missing.
        out = migrate(new String[] {"ADD", "FILE", "ROLES", "USERS"});
        assertTrue(out.contains("id:PB:APP1:viewer") && out.contains("id:bob"), out);
        ACMRole viewer = (ACMRole) roleDb.getObject(null, "PB:APP1:viewer");
        assertEquals(1, viewer.getType());
        // The restored role keeps its type and its SECURITY_ITEMS entry, here reports mapped to
        // read.
        assertEquals("read", ((Hashtable) viewer.getProperty("SECURITY_ITEMS")).get("reports"));
        assertTrue(((UamsUser) userDb.getObject(null, "bob")).isInRole("E2LE@admin"));
    }

    @Test
    void removingAUserFromTheFileKeepsTheUserNamedAfterItWithADot() throws Exception
    {
        UamsObjectManager file = (UamsObjectManager) UamsSystem.getService(null, "UserFileManager");
        UamsUserImpl ann = new UamsUserImpl("ann");
        ann.setCredentials(new UamsPasswordCredential("Ann-pw-31"));
        UamsUserImpl annLee = new UamsUserImpl("ann.lee");
        annLee.setCredentials(new UamsPasswordCredential("Lee-pw-31"));
        annLee.addRole("E2LE@admin");
        file.addObject(null, ann);
        file.addObject(null, annLee);

        // Removing ann must not touch ann.lee, whose name begins with ann and a dot.
        file.removeObject(null, "ann");
        assertThrows(UamsNotFoundException.class, () -> file.getObject(null, "ann"));
        assertTrue(((UamsUser) file.getObject(null, "ann.lee")).isInRole("E2LE@admin"));
        // Cleanup, so the file does not keep this user.
        file.removeObject(null, "ann.lee");
    }
}

/*
 * Drives ACMEnvAdmin's console main with scripted standard input through AcmTestHome.run, then
 * reads the results back through UamsDataManager. One script creates an environment item, an
 * environment, a logical environment and a role; a second deletes them in reverse order of
 * creation. The other test feeds input that stops without end or the quit option. Everything
 * shares the conf/acm store booted once without the generator.
 */
package mellano.uamsx.acm.client.admin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsSystem;
import mellano.uams.storage.UamsDataManager;
import mellano.uamsx.acm.AcmTestHome;
import mellano.uamsx.acm.shared.obj.ACMEnvironment;
import mellano.uamsx.acm.shared.obj.ACMEnvironmentItem;
import mellano.uamsx.acm.shared.obj.ACMLogicEnvironment;
import mellano.uamsx.acm.shared.obj.ACMRole;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * ACMEnvAdmin on conf/acm: its console menu creates and deletes each kind of ACM object.
 */
class EnvAdminTest
{
    static UamsDataManager s_dm;

    @BeforeAll
    static void boot() throws Exception
    {
        AcmTestHome.use(false);
        s_dm = (UamsDataManager) UamsSystem.getService(null, "UamsDataManager");
    }

    /**
     * Runnable.run cannot throw checked exceptions, so failures of main are wrapped in
     * RuntimeException; the printed output is returned.
     */
    static String admin(String script)
    {
        return AcmTestHome.run(new Runnable()
        {
            public void run()
            {
                try
                {
                    ACMEnvAdmin.main(new String[0]);
                }
                catch (Exception e)
                {
                    throw new RuntimeException(e);
                }
            }
        }, script);
    }

    /**
     * The type is the simple class name under the shared.obj package: for example, ACMRole
     * resolves to mellano.uamsx.acm.shared.obj.ACMRole, and its type id is passed to getObject.
     */
    static Object get(final String name, String type) throws Exception
    {
        return s_dm.getObject(null, name, s_dm.getTypeId("mellano.uamsx.acm.shared.obj." + type));
    }

    @Test
    void createsAndDeletesEachKindOfObject() throws Exception
    {
        // Going by the asserts below, option 3 takes a name, a scope and key-value lines up to
        // end. Option 2 takes a name, a count of items and the item names, then properties up to
        // end. Option 1 takes a name, an environment and a third value. Option 4 takes a role
        // name, a type number and an application. Option 6 leaves the menu.
        admin("3\nT1DB\nAPP1\nhost db9.example.org\nend\n"
                + "2\nT1Env\n1\nT1DB\nMultiSession false\nend\n"
                + "1\nT1LE\nT1Env\nBE9\n"
                + "4\nPB:APP1:auditor\n1\nAPP1\n"
                + "6\n");
        ACMEnvironmentItem item = (ACMEnvironmentItem) get("T1DB", "ACMEnvironmentItem");
        assertEquals("APP1", item.getScope());
        assertEquals("db9.example.org", item.getProperty("host"));
        ACMEnvironment env = (ACMEnvironment) get("T1Env", "ACMEnvironment");
        assertArrayEquals(new String[] {"T1DB"}, env.getEnvItems());
        assertEquals("false", env.getProperty("MultiSession"));
        assertEquals("T1Env", ((ACMLogicEnvironment) get("T1LE", "ACMLogicEnvironment")).getEnvironment());
        // The 1 typed after the role name in option 4 becomes the role type.
        assertEquals(1, ((ACMRole) get("PB:APP1:auditor", "ACMRole")).getType());

        // Option 5 takes a kind word and a name; the role and the logical environment go before
        // the environment and item they refer to.
        admin("5\nRole\nPB:APP1:auditor\n5\nLE\nT1LE\n5\nEnv\nT1Env\n5\nEnvItem\nT1DB\n6\n");
        assertThrows(UamsNotFoundException.class, () -> get("PB:APP1:auditor", "ACMRole"));
        assertThrows(UamsNotFoundException.class, () -> get("T1LE", "ACMLogicEnvironment"));
        assertThrows(UamsNotFoundException.class, () -> get("T1Env", "ACMEnvironment"));
        assertThrows(UamsNotFoundException.class, () -> get("T1DB", "ACMEnvironmentItem"));
    }

    @Test
    void theInputMayEndWithoutEndOrQuit() throws Exception
    {
        // An item count of 0 goes straight to properties. The input ends mid-dialog, yet the
        // environment is still stored.
        admin("2\nT2Env\n0\nMultiSession false\n");
        assertEquals("false", ((ACMEnvironment) get("T2Env", "ACMEnvironment")).getProperty("MultiSession"));
        admin("3\nT2DB\nAPP1\nhost db8.example.org\n");
        assertEquals("db8.example.org", ((ACMEnvironmentItem) get("T2DB", "ACMEnvironmentItem")).getProperty("host"));
    }
}

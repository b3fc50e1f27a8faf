/*
 * Runs ACMFullTransferBatch.main three times on the same stores and reads the copies back through
 * the UserWriter, LEnvWriter and EnvWriter services. The first run copies everything. The second,
 * with no options, reports a failure for objects that already exist. The third, with -o, updates
 * them. The three runs happen inside one test, so their order is fixed.
 */
package mellano.uamsx.acm.tools.storage;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsx.acm.AcmTestHome;
import mellano.uamsx.acm.shared.obj.ACMEnvironment;
import mellano.uamsx.acm.shared.obj.ACMLogicEnvironment;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * ACMFullTransferBatch on conf/acm after the environment generator: the whole store is copied into
 * the second database (acm.db2.url).
 */
class FullTransferTest
{
    @BeforeAll
    static void boot() throws Exception
    {
        AcmTestHome.use(true);
        // Fetched once before any transfer; the returned object is not kept.
        UamsSystem.getService(null, "UamsDataManager");
    }

    /**
     * Returns what the batch printed; Runnable.run cannot throw checked exceptions, so any
     * exception is wrapped unchecked.
     */
    static String transfer(final String[] args)
    {
        return AcmTestHome.run(new Runnable()
        {
            public void run()
            {
                try
                {
                    ACMFullTransferBatch.main(args);
                }
                catch (Exception e)
                {
                    throw new RuntimeException(e);
                }
            }
        }, "");
    }

    @Test
    void copiesTheWholeStore() throws Exception
    {
        String out = transfer(new String[0]);
        assertTrue(out.contains("START: EnvItem") && out.contains("Uams Object E1DB added: 1")
                && out.contains("Uams Object alice added") && out.contains("END: User"), out);
        UamsUser alice = (UamsUser) ((UamsObjectManager) UamsSystem.getService(null, "UserWriter")).getObject(null, "alice");
        assertTrue(alice.isInRole("E1LE@admin"));
        // A successful password check shows that the credentials were copied along with the roles.
        assertTrue(alice.checkCredentials(new mellano.uams.UamsPasswordCredential("alice-pw1")));
        ACMLogicEnvironment le = (ACMLogicEnvironment) ((UamsObjectManager) UamsSystem.getService(null, "LEnvWriter")).getObject(null, "E1LE");
        assertEquals("E1Env", le.getEnvironment());
        String[] items = ((ACMEnvironment) ((UamsObjectManager) UamsSystem.getService(null, "EnvWriter")).getObject(null, "E1Env")).getEnvItems();
        Arrays.sort(items);
        // The same three items the generator produced, so items that come from newObjects are
        // copied too.
        assertArrayEquals(new String[] {"E1DB", "E1MQ", "LOG1"}, items);

        // Relies on the first run above: alice is already in the target, so without an option she
        // is not overwritten.
        assertTrue(transfer(new String[0]).contains("Failed: Uams Object alice already exists"));
        // With -o the existing alice is updated instead of refused.
        assertTrue(transfer(new String[] {"-o"}).contains("Uams Object alice updated"));
    }
}

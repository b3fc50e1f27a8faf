/*
 * Rewrites the sample input.xml in the test home, then fetches UamsDataManager and uses it to
 * check the environment items, environments, logical environments, roles and users built from that
 * file. The two replacements add an XML comment among the MQ values and a second user, dave, with
 * no userFullName. The last two tests use these to check that the comment is skipped and that
 * FullName falls back to the user id. get builds a type id from a short class name under
 * mellano.uamsx.acm.shared.obj.
 */
package mellano.uamsx.acm.tools.envgenerator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;

import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.storage.UamsDataManager;
import mellano.uamsx.acm.AcmTestHome;
import mellano.uamsx.acm.shared.obj.ACMEnvironment;
import mellano.uamsx.acm.shared.obj.ACMEnvironmentItem;
import mellano.uamsx.acm.shared.obj.ACMLogicEnvironment;
import mellano.uamsx.acm.shared.obj.ACMRole;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * conf/acm with acm.envgen=enabled: at start-up the generator builds the objects of the sample
 * input.xml and envsTemplate.xml in the database.
 */
class EnvGeneratorTest
{
    static File s_home;
    static UamsDataManager s_dm;

    @BeforeAll
    static void boot() throws Exception
    {
        // The returned directory holds input.xml and, later, the generator log read in the first
        // test.
        s_home = AcmTestHome.use(true);
        // a comment among the values of a type, and a user of E2 without userFullName
        File input = new File(s_home, "input.xml");
        String xml = new String(Files.readAllBytes(input.toPath()), "UTF-8");
        // String.replace leaves the text unchanged when its search string is absent, so if the
        // sample file's wording changes, boot still passes and only the later tests fail. The
        // second replacement closes bob's element right after his full name and opens dave's.
        // Whatever followed bob's full name in the original element, up to its closing tag, now
        // belongs to dave.
        Files.write(input.toPath(), xml
                .replace("<type typeName=\"MQ\"><host>", "<type typeName=\"MQ\"><!-- queue manager --><host>")
                .replace("<userFullName>Bob Baker</userFullName>", "<userFullName>Bob Baker</userFullName>\n"
                        + "        <effectiveDate>01/01/2020</effectiveDate><expirationDate>31/12/2099</expirationDate>\n"
                        + "      </user>\n      <user>\n"
                        + "        <userID>dave</userID><password>dave-pw1</password><role>admin</role>")
                .getBytes("UTF-8"));
        // Fetched only after input.xml has been rewritten.
        s_dm = (UamsDataManager) UamsSystem.getService(null, "UamsDataManager");
    }

    /**
     * For example, type ACMRole resolves to the id of mellano.uamsx.acm.shared.obj.ACMRole.
     */
    static Object get(String name, String type) throws Exception
    {
        return s_dm.getObject(null, name, s_dm.getTypeId("mellano.uamsx.acm.shared.obj." + type));
    }

    @Test
    void buildsEnvironmentsItemsRolesAndUsersFromTheSampleXml() throws Exception
    {
        ACMEnvironmentItem db = (ACMEnvironmentItem) get("E1DB", "ACMEnvironmentItem");
        assertEquals("APP1", db.getScope());
        assertEquals("PB_SC", db.getType());
        assertEquals("db1.example.org", db.getProperty("host"));
        assertEquals("conn1", db.getProperty("key"));
        // Items of the same environment can have different scopes: E1DB is APP1 and E1MQ is APP2.
        assertEquals("APP2", ((ACMEnvironmentItem) get("E1MQ", "ACMEnvironmentItem")).getScope());
        // the override of input.xml
        assertEquals("db2-standby.example.org", ((ACMEnvironmentItem) get("E2DB", "ACMEnvironmentItem")).getProperty("host"));

        ACMEnvironment e1 = (ACMEnvironment) get("E1Env", "ACMEnvironment");
        String[] items = e1.getEnvItems();
        // Sorted so the check does not depend on the order of getEnvItems.
        Arrays.sort(items);
        // LOG1 comes from <newObjects>
        assertArrayEquals(new String[] {"E1DB", "E1MQ", "LOG1"}, items);
        assertEquals("true", e1.getProperty("MultiSession"));
        assertEquals("true", ((ACMEnvironment) get("E2Env", "ACMEnvironment")).getProperty("TimeRestricted"));

        ACMLogicEnvironment le = (ACMLogicEnvironment) get("E2LE", "ACMLogicEnvironment");
        assertEquals("E2Env", le.getEnvironment());
        assertEquals("BE1", le.getBusinessEntity());

        ACMRole viewer = (ACMRole) get("PB:APP1:viewer", "ACMRole");
        assertEquals(1, viewer.getType());
        assertEquals("APP1", viewer.getScope());
        // SECURITY_ITEMS is read as a Hashtable of item name to value, here menu to all.
        assertEquals("all", ((Hashtable) viewer.getProperty("SECURITY_ITEMS")).get("menu"));
        // The admin role built from the input contains the public viewer role.
        assertTrue(((ACMRole) get("admin", "ACMRole")).isInRole("PB:APP1:viewer"));

        UamsUser bob = (UamsUser) s_dm.getObject(null, "bob", s_dm.getTypeId("mellano.uams.UamsUser"));
        // The stored user's role is bound to the E2LE logical environment.
        assertTrue(bob.isInRole("E2LE@admin"));
        assertEquals("Bob Baker", bob.getProperty("FullName"));
        // The count of 2 depends on the input as rewritten in boot, which adds dave as a user.
        assertTrue(new String(Files.readAllBytes(new File(s_home, "uams_env_generator.log").toPath()))
                .contains("Created 2 users"));
    }

    @Test
    void aCommentAmongTheValuesOfATypeIsSkipped() throws Exception
    {
        // The host is still read correctly although the comment inserted in boot sits before it,
        // so the comment was not taken as a value.
        assertEquals("mq1.example.org", ((ACMEnvironmentItem) get("E1MQ", "ACMEnvironmentItem")).getProperty("host"));
    }

    @Test
    void aUserWithoutFullNameGetsTheUserId() throws Exception
    {
        UamsUser dave = (UamsUser) s_dm.getObject(null, "dave", s_dm.getTypeId("mellano.uams.UamsUser"));
        // With no userFullName in the input, FullName takes the user id.
        assertEquals("dave", dave.getProperty("FullName"));
    }
}

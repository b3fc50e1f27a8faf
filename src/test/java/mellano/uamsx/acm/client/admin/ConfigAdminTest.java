/*
 * Boots conf/acm once through AcmTestHome with the environment generator off. Before the admin
 * service is first fetched, it adds a Banner parameter whose default is empty to
 * sec_config_params.xml. Tests read parameters from a config context, change them with range and
 * word checks, and write the context back with setConfigContext. The result is checked both in
 * uams.properties of the home and in a fresh context. The home and the service are static and
 * shared by both tests.
 */
package mellano.uamsx.acm.client.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsSystem;
import mellano.uamsx.acm.AcmTestHome;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * ACMConfigAdmin of conf/acm: the parameters of sec_config_params.xml with their values in
 * uams.properties of the system home.
 */
class ConfigAdminTest
{
    static File s_home;
    static ACMConfigAdmin s_admin;

    @BeforeAll
    static void boot() throws Exception
    {
        // The generator is off because nothing here needs the sample store data.
        s_home = AcmTestHome.use(false);
        // a parameter whose default is empty
        File params = new File(s_home, "sec_config_params.xml");
        String xml = new String(Files.readAllBytes(params.toPath()), "UTF-8");
        // The replace matches the exact indented closing tag; if the file lacked it, nothing would
        // be inserted and the acm.banner lookup would fail.
        Files.write(params.toPath(), xml.replace("  </parameters>",
                "    <parameter name=\"Banner\" type=\"string\" key=\"acm.banner\" group_name=\"GEN\">\n"
                + "      <defvalue></defvalue>\n      <description>Text shown at login</description>\n    </parameter>\n"
                + "  </parameters>").getBytes("UTF-8"));
        // The service is fetched only after the XML edit above.
        s_admin = (ACMConfigAdmin) UamsSystem.getService(null, "ACMConfigAdmin");
    }

    /**
     * Linear search that returns the first parameter with this key. An unknown key fails the test
     * with the key as the message instead of returning null.
     */
    static ACMConfigParameter parameter(ACMConfigContext ctx, String key)
    {
        ACMConfigParameter[] params = ctx.getConfigParameters();
        for (int i = 0; i < params.length; i++)
        {
            if (params[i].getKey().equals(key)) return params[i];
        }
        throw new AssertionError(key);
    }

    @Test
    void readsAndChangesAParameter() throws Exception
    {
        ACMConfigContext ctx = s_admin.getConfigContext(null);
        assertEquals("General", ctx.getConfigGroups()[0].getDescription());
        // The shipped LOGIN group has two parameters.
        assertEquals(2, ctx.getConfigParameters("LOGIN").length);
        final ACMConfigParameter lockout = parameter(ctx, "policy.account.lockout.count");
        assertEquals("3", lockout.getValue());
        // out of minvalue..maxvalue
        assertThrows(UamsIllegalArgumentException.class, () -> lockout.setValue("11"));
        // A value inside the range is accepted after the rejected one, so the rejected 11 left no
        // lasting error.
        lockout.setValue("5");
        final ACMConfigParameter verbose = parameter(ctx, "client.authentication.verbose");
        // in neither the true nor the false words
        assertThrows(UamsIllegalArgumentException.class, () -> verbose.setValue("maybe"));
        verbose.setValue("yes");
        // Both changed values reach uams.properties through this call, which is why the file is
        // read only afterwards.
        s_admin.setConfigContext(null, ctx);

        Properties stored = new Properties();
        stored.load(new FileInputStream(new File(s_home, "uams.properties")));
        assertEquals("5", stored.getProperty("policy.account.lockout.count"));
        // not in uams.properties before: stored since it differs from its default
        assertTrue(stored.containsKey("client.authentication.verbose"));
        // A new context returns 5, so it reads the stored value rather than the XML default of 3.
        assertEquals("5", parameter(s_admin.getConfigContext(null), "policy.account.lockout.count").getValue());
    }

    @Test
    void aParameterMayHaveAnEmptyDefault() throws Exception
    {
        // An empty defvalue element comes back as the empty string, not null.
        assertEquals("", parameter(s_admin.getConfigContext(null), "acm.banner").getValue());
    }
}

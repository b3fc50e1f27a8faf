/*
 * Copies the module configurations into UAMS_MODULES by running ModulesTableLoad in a child JVM on
 * the RDBMS test home, and checks both the reported count and the table's row count against the
 * file. It then rewrites uams.modules and starts a second child JVM with the table as its
 * configuration source. That child must still reach UamsDataManager and find root in role admin.
 * Both children share the same home and database.
 */
package mellano.uamstools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import mellano.uams.UamsSystem;
import mellano.uams.storage.UamsDataManager;
import mellano.uamsimpl.server.obj.storage.rdbms.RdbmsTestHome;

import org.junit.jupiter.api.Test;

/**
 * The module configurations in table UAMS_MODULES: ModulesTableLoad copies them there from
 * uams.modules, and a server started with mellano.uams.config.type=1 takes its modules from the
 * table (the file is spoilt in between to show it is not read).
 */
class ModulesTableLoadTest
{
    /**
     * Starts the running JDK's java with this test's classpath and the given home, with stderr
     * merged into stdout. It drains the output before waitFor so the child cannot stall on a full
     * pipe, then asserts exit status 0 with the output as the failure message.
     */
    static String run(File home, String main, String option) throws Exception
    {
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), "-Dmellano.system.home=" + home.getAbsolutePath(),
            option, main).redirectErrorStream(true).start();
        InputStream in = p.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at end of stream, which ends the loop; the buffer is never empty, so 0
        // does not occur.
        for (int n; (n = in.read(buf)) > 0; )
        {
            out.write(buf, 0, n);
        }
        // ISO-8859-1 maps every byte to one char, so no output is lost to decoding errors.
        String text = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
        assertEquals(0, p.waitFor(), text);
        return text;
    }

    @Test
    void serverStartsFromTheModulesTable() throws Exception
    {
        File home = RdbmsTestHome.use(null);
        File modules = new File(home, "uams.modules");
        String text = new String(Files.readAllBytes(modules.toPath()), StandardCharsets.ISO_8859_1);
        // For example, a file with three ".mcid=" keys splits into four pieces, giving a count of
        // 3.
        int count = text.split("\\.mcid=").length - 1;
        // run always passes one option, so a harmless property fills that slot here.
        String out = run(home, ModulesTableLoad.class.getName(), "-Dunused=1");
        assertTrue(out.contains(count + " module configurations stored"), out);
        assertEquals(count, ((Number)RdbmsTestHome.query("select count(*) from UAMS_MODULES")).intValue());

        // After this rewrite, module 0 in the file would bind under another name. The second run
        // finding UamsDataManager by name shows the binding came from the table.
        Files.write(modules.toPath(), text.replace("bindname.0=UamsDataManager", "bindname.0=Spoilt")
            .getBytes(StandardCharsets.ISO_8859_1));

        out = run(home, FromTable.class.getName(), "-Dmellano.uams.config.type=1");
        assertTrue(out.contains("root is admin"), out);
    }

    /**
     * Reads root through UamsDataManager in a second JVM.
     */
    public static class FromTable
    {
        public static void main(String[] args) throws Exception
        {
            // The type id of the user class is looked up first, because getObject keys objects by
            // name and type id.
            UamsDataManager dm = (UamsDataManager)UamsSystem.getService(null, "UamsDataManager");
            mellano.uams.UamsUser root = (mellano.uams.UamsUser)dm.getObject(null, "root",
                dm.getTypeId("mellano.uams.UamsUser"));
            System.out.println(root.getName() + (root.isInRole("admin") ? " is admin" : ""));
            // This ends the child with status 0, which run asserts.
            System.exit(0);
        }
    }
}

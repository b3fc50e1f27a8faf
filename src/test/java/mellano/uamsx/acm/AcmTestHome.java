package mellano.uamsx.acm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import mellano.uams.TestHome;

import org.h2.tools.RunScript;

/**
 * Test helper: a temporary copy of conf/acm whose two databases are embedded H2 files in that copy
 * (instead of the TCP server the shipped settings name), with acm.sql loaded into both. Call it
 * before UamsSystem is first touched.
 */
public class AcmTestHome
{
    /**
     * @param envgen whether the environment generator fills the store from the sample XML at start
     * @return the new system home
     */
    public static File use(boolean envgen) throws Exception
    {
        File home = TestHome.use("acm");
        System.setProperty("acm.db.url", load(new File(home, "db/acm")));
        System.setProperty("acm.db2.url", load(new File(home, "db/acm2")));
        System.setProperty("acm.envgen", envgen ? "enabled" : "disabled");
        return home;
    }

    /**
     * A temporary copy of conf/acm for a server in another JVM, its databases loaded as in use.
     *
     * @return the -D options that point the server at them
     */
    public static String[] serverHome(File home) throws Exception
    {
        home.mkdirs();
        File[] files = new File("conf/acm").listFiles();
        for (int i = 0; i < files.length; i++)
        {
            if (files[i].isFile() && !files[i].getName().endsWith(".log"))
            {
                Files.copy(files[i].toPath(), new File(home, files[i].getName()).toPath());
            }
        }
        return new String[] {"-Dmellano.system.home=" + home.getAbsolutePath(),
                "-Dacm.db.url=" + load(new File(home, "db/acm")), "-Dacm.db2.url=" + load(new File(home, "db/acm2"))};
    }

    private static String load(File db) throws Exception
    {
        String url = "jdbc:h2:file:" + db.getAbsolutePath() + ";MODE=Oracle";
        RunScript.execute(url, "uams", "uams", new File("conf/acm/acm.sql").getPath(), StandardCharsets.UTF_8, false);
        return url;
    }

    /**
     * Runs a main method with the given standard input and returns what it printed.
     */
    public static String run(Runnable main, String input)
    {
        InputStream in = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.ISO_8859_1)));
        System.setOut(new PrintStream(buf, true));
        try
        {
            main.run();
        }
        finally
        {
            System.setIn(in);
            System.setOut(out);
        }
        String text = new String(buf.toByteArray(), StandardCharsets.ISO_8859_1);
        System.out.print(text);
        return text;
    }
}

package mellano.uamsimpl.server.obj.storage.rdbms;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import mellano.uams.TestHome;

import org.h2.tools.RunScript;

/**
 * Test helper: a temporary copy of conf/rdbms whose database is an embedded H2 file database in
 * that copy (instead of the TCP server the shipped settings name), with conf/rdbms/uams.sql loaded.
 * Call it before UamsSystem is first touched.
 */
public class RdbmsTestHome
{
    /** the database URL of conf/rdbms; in the lines given to use it stands for the test database */
    public static final String SHIPPED_URL = "jdbc:h2:tcp://localhost:9092/uams;MODE=Oracle";

    /** the database URL of the last home made */
    static String s_url;

    /**
     * @param extraModules lines appended to uams.modules (null for none)
     * @return the new system home
     */
    public static File use(String extraModules) throws IOException, SQLException
    {
        File home = TestHome.use("rdbms");
        s_url = "jdbc:h2:file:" + new File(home, "db/uams").getAbsolutePath() + ";MODE=Oracle";
        redirect(new File(home, "uams.modules"), extraModules);
        redirect(new File(home, "uams.properties"), null);
        RunScript.execute(s_url, "uams", "uams", new File(home, "uams.sql").getPath(), StandardCharsets.UTF_8, false);
        return home;
    }

    private static void redirect(File file, String extra) throws IOException
    {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        if (extra != null)
        {
            text = text + "\n" + extra + "\n";
        }
        text = text.replace(SHIPPED_URL, s_url);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
    }

    /**
     * @return the database URL of the last home made
     */
    public static String url()
    {
        return s_url;
    }

    /**
     * Runs an update statement on the test database.
     */
    public static void update(String sql) throws SQLException
    {
        Connection c = DriverManager.getConnection(s_url, "uams", "uams");
        try
        {
            c.createStatement().executeUpdate(sql);
        }
        finally
        {
            c.close();
        }
    }

    /**
     * @return the first column of the first row of a query on the test database, or null
     */
    public static Object query(String sql) throws SQLException
    {
        Connection c = DriverManager.getConnection(s_url, "uams", "uams");
        try
        {
            Statement st = c.createStatement();
            ResultSet rs = st.executeQuery(sql);
            return rs.next() ? rs.getObject(1) : null;
        }
        finally
        {
            c.close();
        }
    }
}

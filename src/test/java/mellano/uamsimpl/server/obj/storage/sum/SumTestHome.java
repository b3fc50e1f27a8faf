package mellano.uamsimpl.server.obj.storage.sum;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import mellano.uams.TestHome;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uamsimpl.client.login.LoginInputData;

import java.util.Hashtable;

/**
 * Test helper for conf/sum: a temporary copy whose SUM table (sum-tuxedo.properties, served by
 * the Tuxedo stand-in) is the test's own, with the test's overrides of uams.modules keys.
 */
public class SumTestHome
{
  /** The Jolt sign-in and the settings every test table starts with. */
  public static final String TABLE_HEAD = "access.user=uams\naccess.password=jolt4uams\nlog.file=sum-ulog.log\n"
      + "param.login.use_id=N\nenv.PROD.market=IL\nenv.PROD.logical.date=20060131\nenv.TEST.market=IL\n"
      + "profile.CLERK.applications=UAMS, BILLING\n";

  /**
   * @param table lines of the SUM table after TABLE_HEAD
   * @param modules uams.modules lines that override the shipped ones (later keys win), or null
   * @return the system home, set as mellano.system.home
   */
  public static File use(String table, String modules) throws IOException
  {
    File home = TestHome.use("sum");
    table(home, "sum-tuxedo.properties", table);
    if (modules != null)
    {
      write(new File(home, "uams.modules"), "\n" + modules + "\n", true);
    }
    return home;
  }

  /**
   * Writes a further SUM table (TABLE_HEAD and the lines) into the home, for a pool whose url
   * names it.
   */
  public static void table(File home, String name, String table) throws IOException
  {
    write(new File(home, name), TABLE_HEAD + table, false);
  }

  private static void write(File f, String text, boolean append) throws IOException
  {
    FileWriter w = new FileWriter(f, append);
    w.write(text);
    w.close();
  }

  /** @return the stand-in's activity log so far */
  public static String ulog(File home) throws IOException
  {
    File f = new File(home, "sum-ulog.log");
    return f.exists() ? new String(Files.readAllBytes(f.toPath())) : "";
  }

  /**
   * One login call: user and password from client host host, with the environment and a new
   * password (requested flag 1) when not null.
   */
  public static UamsLoginSPResponse login(UamsLoginSP sp, String user, String password, String host, String env, String newPassword)
  {
    Hashtable in = new Hashtable();
    if (env != null)
    {
      in.put("environment", env);
    }
    if (newPassword != null)
    {
      in.put("new_credential", new UamsPasswordCredential(newPassword));
    }
    return sp.login(null, new LoginInputData(user, new UamsPasswordCredential(password), null, newPassword == null ? 0L : 1L, host, host, in));
  }
}

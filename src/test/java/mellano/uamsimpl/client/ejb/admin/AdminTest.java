package mellano.uamsimpl.client.ejb.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import mellano.uams.TestHome;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Admin command line (mellano.uamstools.Admin) on the shipped conf/server, run as a user runs
 * it: its own JVM, the login and the commands on standard input.
 */
class AdminTest
{
  static File s_home;

  @BeforeAll
  static void home() throws Exception
  {
    s_home = TestHome.use("server");
  }

  /** Runs Admin with the given standard input and JVM options; returns what it printed. */
  static String admin(String input, String... options) throws Exception
  {
    List cmd = new ArrayList();
    cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
    cmd.add("-cp");
    cmd.add(System.getProperty("java.class.path"));
    cmd.add("-Dmellano.system.home=" + s_home.getAbsolutePath());
    for (int i = 0; i < options.length; i++)
    {
      cmd.add(options[i]);
    }
    cmd.add("mellano.uamstools.Admin");
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    OutputStream in = p.getOutputStream();
    in.write(input.getBytes("ISO-8859-1"));
    in.close();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    InputStream from = p.getInputStream();
    byte[] buf = new byte[4096];
    for (int n; (n = from.read(buf)) > 0; )
    {
      out.write(buf, 0, n);
    }
    assertEquals(0, p.waitFor());
    return out.toString("ISO-8859-1");
  }

  /** Admin logged in without prompts (the quiet collector) as root. */
  static String asRoot(String commands) throws Exception
  {
    return admin(commands, "-Duams.login.collector=quietcollector", "-Duser=root", "-Dpassword=root");
  }

  @Test
  void manageUsersThenLoginsRefusedAndExpired() throws Exception
  {
    String soon = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date(System.currentTimeMillis() + 3L * 24 * 3600 * 1000));
    String out = asRoot("user alice\npwd Tulip77x \"31/12/2030\"\naddr admin\nsetp int MaxSessions 2\n"
        + "setp string dept sales\n+A\nsetd \"31/12/2031\"\nadd\n"
        + "user dave\npwd Orchid31q\nadd\n"
        + "user ivy\npwd Tulip77x \"" + soon + "\"\nsetd \"" + soon + "\"\nadd\n"
        + "user carol\npwd Lily44z \"01/01/2030\"\nadd\nrem\ndel\nquit\n");
    assertTrue(out.contains("profile: {") && out.contains("userRoles=[admin]"), out);
    assertFalse(out.contains("Exception"), out);

    String list = asRoot("list user 10 (name=*)\n");
    assertTrue(list.contains("alice") && list.contains("dave") && list.contains("root") && !list.contains("carol"), list);
    String found = asRoot("search user 10 (property.dept=sales)\n");
    assertTrue(found.contains("name = alice") && found.contains("ACCOUNT_ACTIVE") && found.contains("roles = [admin]")
        && found.contains("MaxSessions=2") && found.contains("dept=sales") && found.contains("Dec 31 00:00:00") && found.contains("2031"), found);
    assertFalse(found.contains("name = dave"), found);

    // The password policy checks a changed password against the stored one.
    out = asRoot("user alice\nget\npwd password \"31/12/2030\"\nset\n");
    assertTrue(out.contains("UamsVerificationException"), out);

    // The account and the password of ivy expire in less than three days.
    out = admin("", "-Duams.login.collector=quietcollector", "-Duser=ivy", "-Dpassword=Tulip77x");
    assertTrue(out.contains("Account will expire in ") && out.contains("Password will expire in "), out);

    out = admin("alice\nwrong\n\n");
    assertTrue(out.contains("Failure: User account is  unknown or password is wrong"), out);
    assertTrue(out.contains("login failed: status 4"), out);

    // dave's password was given no date, so it has expired: the login asks for a new one, refuses
    // one the password policy forbids, takes the next and goes on.
    out = admin("dave\nOrchid31q\n\ndave\nOrchid31q\npassword\n\ndave\nOrchid31q\nPeony82w\n\n");
    assertTrue(out.contains("Old cred expired and must be replaced."), out);
    assertTrue(out.contains("Invalid new password value. Try another."), out);
    assertTrue(out.contains("profile: {"), out);
    out = admin("quit\n", "-Duams.login.collector=quietcollector", "-Duser=dave", "-Dpassword=Peony82w");
    assertTrue(out.contains("profile: {"), out);
  }

  @Test
  void listWithoutFilterLeavesTheNextCommand() throws Exception
  {
    String out = asRoot("list user 10\nuser zoe\nprint\nquit\n");
    assertTrue(out.contains("root") && out.contains("name = zoe"), out);
  }
}

/*
 * Runs ResourceLocalizer in child JVMs, first with -template to write the keys file and then with
 * -make to turn the filled file into a bundle source. germanBundle compiles that source and loads
 * it through an isolated class loader. The tests cover a non-ASCII value written in the platform
 * encoding, refusal of a template that lacks a key, and quotes and backslashes in a value.
 */
package mellano.uamsimpl.shared.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.tools.ToolProvider;

import mellano.uams.TestHome;

import org.junit.jupiter.api.Test;

/**
 * ResourceLocalizer as a translator runs it for AuthReason: -template writes the keys to
 * translate, -make turns the filled template into a German ListResourceBundle source.
 */
class ResourceLocalizerTest
{
  static String run(File home, String... args) throws Exception
  {
    // Five fixed slots hold the java binary, the class path option, the home and the main class.
    // The caller's args are copied in from index 5.
    String[] cmd = new String[5 + args.length];
    cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
    cmd[1] = "-cp";
    cmd[2] = System.getProperty("java.class.path");
    cmd[3] = "-Dmellano.system.home=" + home.getAbsolutePath();
    cmd[4] = ResourceLocalizer.class.getName();
    System.arraycopy(args, 0, cmd, 5, args.length);
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    InputStream in = p.getInputStream();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int c; (c = in.read()) >= 0; )
    {
      out.write(c);
    }
    // The exit code is not returned, so callers judge success by the "Operation succeeded" or
    // "Operation failed" text.
    p.waitFor();
    return out.toString();
  }

  /**
   * Compiles the German bundle source made in src and loads it.
   */
  static ResourceBundle germanBundle(File src) throws Exception
  {
    File classes = Files.createTempDirectory("i18n-classes").toFile();
    // Only the _de source is compiled. A result of 0 means it compiled.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(),
        new File(src, "mellano/uamsimpl/shared/login/i18n/AuthReasonRC_de.java").getPath()));
    // The null parent keeps the test class path out of the lookup, so the strings can only come
    // from the class compiled just above.
    return ResourceBundle.getBundle("mellano.uamsimpl.shared.login.i18n.AuthReasonRC", Locale.GERMAN,
        new URLClassLoader(new URL[] {classes.toURI().toURL()}, null));
  }

  @Test
  void templateThenGermanBundle() throws Exception
  {
    File home = TestHome.use("server");
    File src = Files.createTempDirectory("i18n").toFile();
    String cls = AuthReason.class.getName();
    String out = run(home, "-template", "-d", src.getPath(), cls);
    assertTrue(out.contains("Operation succeeded"), out);
    File template = new File(src, "mellano/uamsimpl/shared/login/i18n/AuthReasonRC.properties");
    String keys = new String(Files.readAllBytes(template.toPath()), "ISO-8859-1");
    // The template lists each key with an empty value on its own line, such as "locked=".
    assertTrue(keys.contains("\nlocked=\n") && keys.contains("\nformat=\n"), keys);

    // the translator writes in the platform's encoding
    Files.write(template.toPath(), ("locked=gesperrt\ndisabled=deaktiviert\nineffective=noch nicht g\u00fcltig\n"
        + "user_pwd=Benutzer oder Kennwort falsch\nformat=Das Konto ist {0}\n").getBytes(System.getProperty("native.encoding", "UTF-8")));
    out = run(home, "-make", "-lang", "de", "-d", src.getPath(), cls);
    assertTrue(out.contains("Operation succeeded"), out);

    ResourceBundle rb = germanBundle(src);
    // The ü survives the trip through the template and the generated source.
    assertEquals("noch nicht g\u00fcltig", rb.getString("ineffective"));
    // The {0} placeholder is kept verbatim in the bundle.
    assertEquals("Das Konto ist {0}", rb.getString("format"));

    // a template that lacks a key is refused
    Files.write(template.toPath(), "locked=gesperrt\n".getBytes("ISO-8859-1"));
    // The file now holds only "locked", and the run reports "disabled" as the missing key.
    out = run(home, "-make", "-lang", "fr", "-d", src.getPath(), cls);
    assertTrue(out.contains("Template file missing definition for disabled"), out);
    assertTrue(out.contains("Operation failed"), out);
  }

  @Test
  void quotedTextCompiles() throws Exception
  {
    File home = TestHome.use("server");
    File src = Files.createTempDirectory("i18n").toFile();
    String cls = AuthReason.class.getName();
    run(home, "-template", "-d", src.getPath(), cls);
    File template = new File(src, "mellano/uamsimpl/shared/login/i18n/AuthReasonRC.properties");
    Files.write(template.toPath(), ("locked=gesperrt\ndisabled=deaktiviert\nineffective=noch nicht gueltig\n"
        + "user_pwd=Benutzer oder Kennwort falsch\nformat=Das Konto ist \"{0}\" (siehe C:\\\\Hilfe)\n").getBytes("ISO-8859-1"));
    String out = run(home, "-make", "-lang", "de", "-d", src.getPath(), cls);
    assertTrue(out.contains("Operation succeeded"), out);

    ResourceBundle rb = germanBundle(src);
    assertEquals("Das Konto ist \"{0}\" (siehe C:\\Hilfe)", rb.getString("format"));
  }
}

package mellano.uams;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Test helper: copies a shipped configuration folder conf/&lt;setup&gt; into a new temporary folder
 * and makes it the system home, so a test never writes into the shipped one. Call it before
 * UamsSystem is first touched.
 */
public class TestHome
{
  /**
   * @param setup the name of the folder under conf
   * @return the new system home
   */
  public static File use(String setup) throws IOException
  {
    File home = Files.createTempDirectory("uams-" + setup).toFile();
    File[] files = new File("conf", setup).listFiles();
    for (int i = 0; i < files.length; i++)
    {
      String name = files[i].getName();
      if (files[i].isFile() && !name.endsWith(".dat") && !name.endsWith(".log"))
      {
        Files.copy(files[i].toPath(), new File(home, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
    }
    System.setProperty("mellano.system.home", home.getAbsolutePath());
    return home;
  }

  /**
   * Copies a folder and its subfolders, leaving out what a run writes there (work and logs
   * folders, .dat and .log files).
   */
  public static void copy(File from, File to) throws IOException
  {
    to.mkdirs();
    File[] files = from.listFiles();
    for (int i = 0; i < files.length; i++)
    {
      String name = files[i].getName();
      if (files[i].isDirectory())
      {
        if (!name.equals("work") && !name.equals("logs")) copy(files[i], new File(to, name));
      }
      else if (!name.endsWith(".dat") && !name.endsWith(".log"))
      {
        Files.copy(files[i].toPath(), new File(to, name).toPath());
      }
    }
  }

  /**
   * Copies the Tomcat home conf/tomcat/home into the folder home of a system home, its connector
   * moved to the given port.
   * @return the new Tomcat home
   */
  public static File tomcatHome(File systemHome, int port) throws IOException
  {
    File tomcat = new File(systemHome, "home");
    copy(new File("conf/tomcat/home"), tomcat);
    File serverXml = new File(tomcat, "conf/server.xml");
    String xml = new String(Files.readAllBytes(serverXml.toPath()), "ISO-8859-1");
    Files.write(serverXml.toPath(), xml.replace("\"8080\"", "\"" + port + "\"").getBytes("ISO-8859-1"));
    return tomcat;
  }

  /**
   * Starts the server of conf/server in Tomcat (UamsTomcatStartup, static start off, in a JVM of
   * its own) on a copy of conf/server and of the Tomcat home, and waits for the port. Destroy the
   * process to stop it.
   */
  public static Process tomcat(int port) throws Exception
  {
    File home = Files.createTempDirectory("uams-tomcat").toFile();
    copy(new File("conf/server"), home);
    File tomcat = tomcatHome(home, port);
    List cmd = new ArrayList();
    cmd.add(System.getProperty("java.home") + "/bin/java");
    cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
    cmd.add("-Dmellano.system.home=" + home.getAbsolutePath());
    cmd.add("-Dmellano.uams.staticstart=false");
    cmd.add("-cp");
    cmd.add(System.getProperty("java.class.path"));
    cmd.add("mellano.uamstools.startup.tomcat.UamsTomcatStartup");
    cmd.add("-home");
    cmd.add(tomcat.getAbsolutePath());
    File log = new File(home, "server.out");
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
    for (int i = 0; i < 300 && p.isAlive(); i++)
    {
      try
      {
        new Socket("127.0.0.1", port).close();
        return p;
      }
      catch (IOException e)
      {
        Thread.sleep(100);
      }
    }
    p.destroy();
    throw new IllegalStateException("the server did not start: "
        + new String(Files.readAllBytes(log.toPath()), "ISO-8859-1"));
  }

  /**
   * @return the names of the principals an enumeration of users or roles gives
   */
  public static Vector names(UamsEnumeration e) throws UamsException
  {
    Vector v = new Vector();
    while (e.hasMore())
    {
      v.add(((java.security.Principal) e.next()).getName());
    }
    return v;
  }
}

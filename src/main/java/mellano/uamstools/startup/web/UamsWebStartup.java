package mellano.uamstools.startup.web;

import java.io.File;
import java.nio.file.Files;

import mellano.uams.UamsSystem;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;

/**
 * Launcher added with the servlet login (not one of the product's own classes): the login filters
 * need Servlet 2.3 or later, which the Tomcat 3 of UamsTomcatStartup lacks, so this starts the
 * UAMS modules of the system home and then an embedded Tomcat 9 on 127.0.0.1 serving a web
 * application under /uams.
 * <p>
 * Usage: <code>UamsWebStartup [-port n] [-webapp folder]</code>; the port defaults to 8081, the
 * folder to <code>webapp</code> in the system home (mellano.system.home).
 */
public class UamsWebStartup
{
  /** The context path of the web application. */
  public static final String CONTEXT_PATH = "/uams";

  public static void main(String[] args) throws Exception
  {
    int port = 8081;
    String webapp = new File(System.getProperty("mellano.system.home", "."), "webapp").getPath();
    for (int i = 0; i + 1 < args.length; i += 2)
    {
      if (args[i].equals("-port")) port = Integer.parseInt(args[i + 1]);
      else if (args[i].equals("-webapp")) webapp = args[i + 1];
    }
    Tomcat tomcat = start(port, webapp);
    System.out.println("UAMS web application started: http://127.0.0.1:" + port + CONTEXT_PATH + "/");
    tomcat.getServer().await();
  }

  /**
   * Starts the UAMS modules, then Tomcat with the web application of the given folder.
   *
   * @param port the HTTP port on 127.0.0.1
   * @param webapp the folder of the web application (with WEB-INF/web.xml)
   * @return the started Tomcat
   */
  public static Tomcat start(int port, String webapp) throws Exception
  {
    // Fails here, before Tomcat starts, when the configuration lacks the servlet login.
    UamsSystem.getService(null, "UamsLoginServletService");
    Tomcat tomcat = new Tomcat();
    tomcat.setBaseDir(Files.createTempDirectory("uams-web").toString());
    tomcat.setPort(port);
    tomcat.getConnector().setProperty("address", "127.0.0.1");
    Context context = tomcat.addWebapp(CONTEXT_PATH, new File(webapp).getAbsolutePath());
    // The forms need no tag library from the class path's jars: skip scanning them.
    ((StandardJarScanner) context.getJarScanner()).setScanClassPath(false);
    tomcat.start();
    return tomcat;
  }
}

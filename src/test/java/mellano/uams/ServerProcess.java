package mellano.uams;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Test helper: another JVM on this test's class path running a main class of the project (a second
 * server, a coordinator, a cleaner...), with the given system home and -D options. Its output lines
 * are kept, so a test can wait for one; lines written with send go to its standard input.
 */
public class ServerProcess
{
  Process m_process;
  Vector m_lines = new Vector();

  /**
   * @param home the system home, or null
   * @param options -D options
   * @param main the main class
   * @param args its arguments
   */
  public ServerProcess(File home, String[] options, String main, String[] args) throws Exception
  {
    List cmd = new ArrayList();
    cmd.add(System.getProperty("java.home") + "/bin/java");
    cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
    if (home != null) cmd.add("-Dmellano.system.home=" + home.getAbsolutePath());
    for (int i = 0; i < options.length; i++) cmd.add(options[i]);
    cmd.add("-cp");
    cmd.add(System.getProperty("java.class.path"));
    cmd.add(main);
    for (int i = 0; i < args.length; i++) cmd.add(args[i]);
    m_process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    final BufferedReader in = new BufferedReader(new InputStreamReader(m_process.getInputStream()));
    Thread reader = new Thread()
    {
      public void run()
      {
        try
        {
          for (String line; (line = in.readLine()) != null; ) m_lines.add(line);
        }
        catch (Exception e) { }
      }
    };
    reader.setDaemon(true);
    reader.start();
  }

  /**
   * Waits for an output line starting with the prefix, after the first `from` lines.
   *
   * @return the index of the line
   */
  public int await(String prefix, int from, long millis) throws Exception
  {
    long end = System.currentTimeMillis() + millis;
    while (System.currentTimeMillis() < end)
    {
      for (int i = from; i < m_lines.size(); i++)
      {
        if (((String) m_lines.get(i)).startsWith(prefix)) return i;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no line " + prefix + " in:\n" + output());
  }

  /**
   * Sends a line to the process and returns the answer line starting with the prefix.
   */
  public String ask(String line, String prefix) throws Exception
  {
    int from = m_lines.size();
    send(line);
    return (String) m_lines.get(await(prefix, from, 20000));
  }

  /**
   * Asks the line again, 50 ms apart and at most tries times, until the answer is the expected one.
   * @return the last answer
   */
  public String askUntil(String line, String prefix, String expected, int tries) throws Exception
  {
    String answer = null;
    for (int i = 0; i < tries && !expected.equals(answer); i++)
    {
      Thread.sleep(50);
      answer = ask(line, prefix);
    }
    return answer;
  }

  public void send(String line) throws Exception
  {
    OutputStream out = m_process.getOutputStream();
    out.write((line + "\n").getBytes());
    out.flush();
  }

  public String output()
  {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < m_lines.size(); i++) b.append(m_lines.get(i)).append('\n');
    return b.toString();
  }

  public void stop() throws Exception
  {
    m_process.destroy();
    m_process.waitFor();
  }

  /**
   * A free TCP port of this host.
   */
  public static int freePort() throws Exception
  {
    ServerSocket s = new ServerSocket(0);
    int port = s.getLocalPort();
    s.close();
    return port;
  }

  /**
   * A server for the cluster tests: it starts UAMS from its system home and then answers lines on
   * its standard input, through UamsSystem.getUamsManager(): "get user prop" prints "value v",
   * "set user prop v" prints "set". It prints "ready" once started.
   */
  public static class Node
  {
    public static void main(String[] args) throws Exception
    {
      UamsManager m = UamsSystem.getUamsManager();
      m.openUamsSession(null);
      System.out.println("ready");
      BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
      for (String line; (line = in.readLine()) != null; )
      {
        String[] w = line.split(" ");
        UamsUser u = m.getUser(null, w[1]);
        if (w[0].equals("set"))
        {
          u.setProperty(w[2], w[3]);
          m.setUser(null, u);
          System.out.println("set");
        }
        else
        {
          System.out.println("value " + u.getProperty(w[2]));
        }
      }
    }
  }
}

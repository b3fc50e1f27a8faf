package mellano.uamsimpl.tools.admin;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.MenuBar;
import java.awt.MenuComponent;
import java.awt.MenuItem;
import java.awt.TextComponent;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

/**
 * Test helper for the admin tools: runs a main class in a JVM of its own with typed input. For the
 * GUIs, which need a display (their Frames and Dialogs refuse a headless JVM), it starts an Xvfb
 * server, runs a scenario class on that display, and, in that JVM, finds windows and components
 * and acts on them the way a user's clicks and typing do.
 */
public class Gui
{
  /** The Xvfb server of this JVM, if started. */
  static Process s_xvfb;
  /** Its display, e.g. ":93". */
  static String s_display;

  /**
   * Starts Xvfb on a free display, once per JVM.
   *
   * @return the display name, or null when Xvfb is not installed
   */
  public static synchronized String display() throws Exception
  {
    if (s_display != null) return s_display;
    String xvfb = null;
    String[] dirs = System.getenv("PATH").split(File.pathSeparator);
    for (int i = 0; i < dirs.length && xvfb == null; i++)
    {
      if (new File(dirs[i], "Xvfb").canExecute()) xvfb = new File(dirs[i], "Xvfb").getPath();
    }
    if (xvfb == null) return null;
    int n = 90;
    while (new File("/tmp/.X11-unix/X" + n).exists() || new File("/tmp/.X" + n + "-lock").exists()) n++;
    s_xvfb = new ProcessBuilder(new String[] {xvfb, ":" + n, "-screen", "0", "1280x1024x24", "-nolisten", "tcp"})
        .redirectErrorStream(true).redirectOutput(new File(System.getProperty("java.io.tmpdir"), "xvfb" + n + ".log")).start();
    for (int i = 0; i < 100 && !new File("/tmp/.X11-unix/X" + n).exists(); i++) Thread.sleep(100);
    Runtime.getRuntime().addShutdownHook(new Thread()
    {
      public void run()
      {
        s_xvfb.destroy();
      }
    });
    s_display = ":" + n;
    return s_display;
  }

  /**
   * Runs a main class of this test class path in a new JVM on the display.
   *
   * @param home the system home (mellano.system.home), or null
   * @param extraClassPath more class path entries, or null
   * @return what it printed, then a last line "exit N"
   */
  public static String run(String display, File home, String extraClassPath, String main, String[] args) throws Exception
  {
    return launch(display, home, extraClassPath, new String[0], "", main, args);
  }

  /**
   * Runs a main class of this test class path in a new JVM.
   *
   * @param display the X display, or null for none
   * @param home the system home (mellano.system.home), or null
   * @param extraClassPath more class path entries, or null
   * @param options -D options
   * @param input its standard input
   * @return what it printed, then a last line "exit N"
   */
  public static String launch(String display, File home, String extraClassPath, String[] options, String input,
    String main, String[] args) throws Exception
  {
    List cmd = new ArrayList();
    cmd.add(System.getProperty("java.home") + "/bin/java");
    cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
    if (home != null) cmd.add("-Dmellano.system.home=" + home.getAbsolutePath());
    if (display != null) cmd.add("-Djava.awt.headless=false");
    for (int i = 0; i < options.length; i++) cmd.add(options[i]);
    cmd.add("-cp");
    cmd.add(System.getProperty("java.class.path") + (extraClassPath == null ? "" : File.pathSeparator + extraClassPath));
    cmd.add(main);
    for (int i = 0; i < args.length; i++) cmd.add(args[i]);
    ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
    if (display != null) pb.environment().put("DISPLAY", display);
    Process p = pb.start();
    OutputStream to = p.getOutputStream();
    to.write(input.getBytes("ISO-8859-1"));
    to.close();
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final InputStream in = p.getInputStream();
    Thread reader = new Thread()
    {
      public void run()
      {
        try
        {
          byte[] buf = new byte[4096];
          for (int k; (k = in.read(buf)) > 0; ) out.write(buf, 0, k);
        }
        catch (IOException e)
        {
        }
      }
    };
    reader.start();
    // a scenario that went wrong may leave its windows open
    if (!p.waitFor(120, TimeUnit.SECONDS)) p.destroyForcibly();
    reader.join(5000);
    return out.toString("ISO-8859-1") + "exit " + p.waitFor() + "\n";
  }

  // ---- in the scenario's JVM

  /** Waits (20 s at most) for a showing Frame or Dialog with the title. */
  public static Window window(String title) throws Exception
  {
    for (int t = 0; ; t++)
    {
      try
      {
        return window0(title);
      }
      catch (IllegalStateException e)
      {
        if (t == 200) throw e;
      }
      Thread.sleep(100);
    }
  }

  static Window window0(String title)
  {
    Window[] all = Window.getWindows();
    for (int i = 0; i < all.length; i++)
    {
      String s = all[i] instanceof Frame ? ((Frame) all[i]).getTitle()
          : all[i] instanceof Dialog ? ((Dialog) all[i]).getTitle() : null;
      if (all[i].isShowing() && title.equals(s)) return all[i];
    }
    throw new IllegalStateException("no window " + title);
  }

  /**
   * Waits (20 s at most) until a text field, list or table under the container shows the text.
   * A click that follows the closing of a modal dialog must wait so: the dialog's event loop may
   * run it before the code that opened the dialog has used the answer.
   */
  public static void shows(Container c, String text) throws Exception
  {
    for (int t = 0; t < 200; t++)
    {
      Vector all = all(c, Component.class);
      for (int i = 0; i < all.size(); i++)
      {
        Object o = all.get(i);
        if (o instanceof JTextComponent && text.equals(((JTextComponent) o).getText())) return;
        if (o instanceof java.awt.List && Arrays.asList(((java.awt.List) o).getItems()).contains(text)) return;
        if (o instanceof JTable)
        {
          JTable table = (JTable) o;
          for (int r = 0; r < table.getRowCount(); r++)
          {
            for (int k = 0; k < table.getColumnCount(); k++)
            {
              if (text.equals(table.getValueAt(r, k))) return;
            }
          }
        }
      }
      Thread.sleep(100);
    }
    throw new IllegalStateException("nothing shows " + text);
  }

  /** The components of a type under the container, depth first. */
  public static Vector all(Container c, Class type)
  {
    Vector found = new Vector();
    collect(c, type, found);
    return found;
  }

  static void collect(Container c, Class type, Vector found)
  {
    Component[] children = c.getComponents();
    for (int i = 0; i < children.length; i++)
    {
      if (type.isInstance(children[i])) found.add(children[i]);
      if (children[i] instanceof Container) collect((Container) children[i], type, found);
    }
  }

  /** The n-th component of a type under the container. */
  public static Component find(Container c, Class type, int n)
  {
    return (Component) all(c, type).get(n);
  }

  /** Types text into a field, as the user does before pressing a button. */
  public static void type(final JTextComponent field, final String text) throws Exception
  {
    EventQueue.invokeAndWait(new Runnable()
    {
      public void run()
      {
        field.setText(text);
      }
    });
  }

  /** Types text into an AWT field. */
  public static void type(final TextComponent field, final String text) throws Exception
  {
    EventQueue.invokeAndWait(new Runnable()
    {
      public void run()
      {
        field.setText(text);
      }
    });
  }

  /** Clicks the Swing button with the text (buttons, check boxes), waiting for it to show. */
  public static void click(Container c, String text) throws Exception
  {
    for (int t = 0; t < 200; t++)
    {
      Vector buttons = all(c, AbstractButton.class);
      for (int i = 0; i < buttons.size(); i++)
      {
        AbstractButton b = (AbstractButton) buttons.get(i);
        if (text.equals(b.getText()) && b.isShowing() && b.isEnabled())
        {
          click(b);
          return;
        }
      }
      Thread.sleep(100);
    }
    throw new IllegalStateException("no button " + text);
  }

  /** Clicks the button later on the event thread: a click may open a modal dialog. */
  public static void click(final AbstractButton b)
  {
    EventQueue.invokeLater(new Runnable()
    {
      public void run()
      {
        b.doClick();
      }
    });
  }

  /** Chooses an item of a Swing menu of the bar. */
  public static void menu(JMenuBar bar, String menu, String item)
  {
    for (int i = 0; i < bar.getMenuCount(); i++)
    {
      JMenu m = bar.getMenu(i);
      if (!menu.equals(m.getText())) continue;
      for (int j = 0; j < m.getItemCount(); j++)
      {
        if (m.getItem(j) != null && item.equals(m.getItem(j).getText()))
        {
          click(m.getItem(j));
          return;
        }
      }
    }
    throw new IllegalStateException("no menu item " + menu + "/" + item);
  }

  /** Chooses an item of an AWT menu of the bar. */
  public static void menu(MenuBar bar, String menu, String item)
  {
    for (int i = 0; i < bar.getMenuCount(); i++)
    {
      if (!menu.equals(bar.getMenu(i).getLabel())) continue;
      for (int j = 0; j < bar.getMenu(i).getItemCount(); j++)
      {
        MenuItem mi = bar.getMenu(i).getItem(j);
        if (item.equals(mi.getLabel()))
        {
          action(mi, item);
          return;
        }
      }
    }
    throw new IllegalStateException("no menu item " + menu + "/" + item);
  }

  /** Presses the n-th AWT button with the label under the container. */
  public static void press(Container c, String label, int n)
  {
    Vector buttons = all(c, Button.class);
    for (int i = 0; i < buttons.size(); i++)
    {
      Button b = (Button) buttons.get(i);
      if (label.equals(b.getLabel()) && n-- == 0)
      {
        action(b, label);
        return;
      }
    }
    throw new IllegalStateException("no button " + label);
  }

  /** The action event of an AWT button or menu item, later on the event thread. */
  static void action(final Object source, final String command)
  {
    EventQueue.invokeLater(new Runnable()
    {
      public void run()
      {
        ActionEvent e = new ActionEvent(source, ActionEvent.ACTION_PERFORMED, command);
        if (source instanceof Component) ((Component) source).dispatchEvent(e);
        else ((MenuComponent) source).dispatchEvent(e);
      }
    });
  }

  /** Runs a task on the event thread and waits for it. */
  public static void edt(Runnable task) throws Exception
  {
    EventQueue.invokeAndWait(task);
  }
}

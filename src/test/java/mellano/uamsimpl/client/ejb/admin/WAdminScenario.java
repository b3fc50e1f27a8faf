package mellano.uamsimpl.client.ejb.admin;

import java.awt.Container;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import mellano.uams.UamsExpirable;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserInfo;
import mellano.uams.auth.UamsAuthentication;
import mellano.uams.storage.UamsDataManager;
import mellano.uamsimpl.tools.admin.Gui;

/**
 * Runs WAdmin in this JVM and uses it as a user does (run by WAdminTest on an Xvfb display): logs
 * in as root, creates alice with a password, the Active flag and the role admin, saves through
 * the File menu, closes, searches, opens, gives her a new date alone and saves, deletes her and
 * exits through the File menu. Prints what the store holds after each step.
 */
public class WAdminScenario
{
  public static void main(String[] args)
  {
    try
    {
      run();
    }
    catch (Throwable e)
    {
      e.printStackTrace();
      System.exit(2);
    }
  }

  static void run() throws Exception
  {
    new Thread()
    {
      public void run()
      {
        WAdmin.main(new String[0]);
      }
    }.start();

    Container login = Gui.window("Login");
    Gui.type((JTextField) Gui.find(login, JTextField.class, 0), "root");
    Gui.type((JPasswordField) Gui.find(login, JPasswordField.class, 0), "root");
    Gui.click(login, "Ok");
    JFrame console = (JFrame) Gui.window("UAMS Console");
    UamsDataManager dm = (UamsDataManager) UamsSystem.getService(null, "UamsDataManager");
    int userType = dm.getTypeId("mellano.uams.UamsUser");
    final JTree tree = (JTree) Gui.find(console, JTree.class, 0);

    selectUsers(tree);
    Gui.click(console, "New");
    Container d = Gui.window("Create new object");
    Gui.type((JTextField) Gui.find(d, JTextField.class, 0), "alice");
    Gui.click(d, "OK");
    awaitUsers(tree, "alice");
    Gui.click(console, "New credentials");
    d = Gui.window("New Credentials");
    Gui.type((JTextField) Gui.find(d, JTextField.class, 0), "Tulip77x");
    Gui.type((JTextField) Gui.find(d, JTextField.class, 1), "Tulip77x");
    Gui.type((JTextField) Gui.find(d, JTextField.class, 2), "31/12/2030");
    Gui.click(d, "OK");
    Gui.shows(console, "CREDENTIALS ACTIVE");
    Gui.click(console, "Active");
    tab(console, "Roles");
    Gui.click(console, "Add Role");
    d = Gui.window("Add role");
    final JComboBox roles = (JComboBox) Gui.find(d, JComboBox.class, 0);
    Gui.edt(new Runnable()
    {
      public void run()
      {
        roles.setSelectedItem("admin");
      }
    });
    Gui.click(d, "OK");
    Gui.shows(console, "admin");
    Gui.menu(console.getJMenuBar(), "File", "Save");
    UamsUser alice = null;
    for (int i = 0; i < 100 && alice == null; i++)
    {
      try
      {
        alice = (UamsUser) dm.getObject(null, "alice", userType);
      }
      catch (UamsNotFoundException e)
      {
        Thread.sleep(100);
      }
    }
    System.out.println("saved alice roles " + Collections.list(alice.getRoles())
        + " active " + alice.getFlags(UamsUserInfo.ACCOUNT_ACTIVE));
    System.out.println("alice login " + UamsAuthentication.getAuthenticationService(null)
        .authenticate(null, "alice", new UamsPasswordCredential("Tulip77x"), null, 0L, 0L, null).getStatus());

    Gui.click(console, "Close");
    awaitUsers(tree, "");
    selectUsers(tree);
    Gui.click(console, "Search");
    d = Gui.window("Search objects");
    Gui.type((JTextField) Gui.find(d, JTextField.class, 0), "(name=a*)");
    Gui.click(d, "OK");
    System.out.println("search lists " + awaitUsers(tree, "alice"));

    Gui.click(console, "Close All");
    awaitUsers(tree, "");
    selectUsers(tree);
    Gui.click(console, "Open");
    d = Gui.window("Open object");
    Gui.type((JTextField) Gui.find(d, JTextField.class, 0), "alice");
    Gui.click(d, "OK");
    System.out.println("open lists " + awaitUsers(tree, "alice"));

    // a new date alone, both password fields left empty, on the stored credential just opened
    tab(console, "Account");
    Gui.click(console, "New credentials");
    d = Gui.window("New Credentials");
    Gui.type((JTextField) Gui.find(d, JTextField.class, 2), "30/06/2031");
    Gui.click(d, "OK");
    SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");
    Gui.shows(console, day.parse("30/06/2031").toString());
    Gui.menu(console.getJMenuBar(), "File", "Save");
    long expires = 0;
    for (int i = 0; i < 100 && expires != day.parse("30/06/2031").getTime(); i++)
    {
      Thread.sleep(100);
      expires = ((UamsExpirable) ((UamsUser) dm.getObject(null, "alice", userType)).getCredentials()).getExpiration();
    }
    System.out.println("alice expires " + day.format(new Date(expires)) + " login " + UamsAuthentication
        .getAuthenticationService(null).authenticate(null, "alice", new UamsPasswordCredential("Tulip77x"), null, 0L, 0L, null).getStatus());

    // the opened object is the selected node
    Gui.click(console, "Delete");
    d = Gui.window("Delete object");
    Gui.click(d, "Yes");
    awaitUsers(tree, "");
    try
    {
      dm.getObject(null, "alice", userType);
      System.out.println("alice still stored");
    }
    catch (UamsNotFoundException e)
    {
      System.out.println("deleted alice");
    }
    System.out.flush();
    Gui.menu(console.getJMenuBar(), "File", "Exit");
    Thread.sleep(20000);
    System.out.println("still running after Exit");
    System.exit(3);
  }

  /** Shows the tab of the object panel, as a click on it does. */
  static void tab(Container console, final String title) throws Exception
  {
    // waits, as Gui.click does, for the panel holding the tab to show
    final boolean[] selected = new boolean[1];
    for (int t = 0; t < 200 && !selected[0]; t++)
    {
      final Vector panes = Gui.all(console, JTabbedPane.class);
      Gui.edt(new Runnable()
      {
        public void run()
        {
          for (int i = 0; i < panes.size(); i++)
          {
            JTabbedPane pane = (JTabbedPane) panes.get(i);
            if (pane.isShowing() && pane.indexOfTab(title) >= 0)
            {
              pane.setSelectedIndex(pane.indexOfTab(title));
              selected[0] = true;
            }
          }
        }
      });
      if (!selected[0]) Thread.sleep(100);
    }
  }

  /** Selects the Users node, as a click on it does. */
  static void selectUsers(final JTree tree) throws Exception
  {
    Gui.edt(new Runnable()
    {
      public void run()
      {
        tree.setSelectionRow(1);
      }
    });
  }

  /** Waits until the Users node lists exactly the names (comma separated, "" for none). */
  static String awaitUsers(JTree tree, String names) throws Exception
  {
    String listed = null;
    for (int i = 0; i < 100; i++)
    {
      TreeNode users = ((TreeNode) tree.getModel().getRoot()).getChildAt(0);
      StringBuffer b = new StringBuffer();
      for (int j = 0; j < users.getChildCount(); j++) b.append(j > 0 ? "," : "").append(users.getChildAt(j));
      listed = b.toString();
      if (listed.equals(names)) return listed;
      Thread.sleep(100);
    }
    throw new IllegalStateException("Users lists " + listed + ", not " + names);
  }
}

package mellano.uamsimpl.tools.admin.role;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.List;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.util.Collections;

import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsRole;
import mellano.uams.UamsSystem;
import mellano.uamsimpl.tools.admin.Gui;

/**
 * Runs UamsRolesAdmin as its main does and uses it as a user does (run by UamsRolesAdminTest on
 * an Xvfb display): a new role auditor with a property, saved; the stored role admin opened,
 * auditor added to its roles, saved; Exit. Prints what the store holds after each save. With the
 * argument "edit" or "failed" it runs edit() or failedSave() instead.
 */
public class UamsRolesAdminScenario
{
  public static void main(String[] args)
  {
    try
    {
      if (args.length == 0) run();
      else if (args[0].equals("edit")) edit();
      else failedSave();
    }
    catch (Throwable e)
    {
      e.printStackTrace();
      System.exit(2);
    }
  }

  static void run() throws Exception
  {
    Frame f = start();
    UamsManager manager = UamsSystem.getUamsManager();
    manager.openUamsSession(null);

    newRole(f, "auditor");
    addProperty(f, "dept", "audit");
    Gui.menu(f.getMenuBar(), "Role", "Save");
    System.out.println("saved auditor " + await(manager, "auditor", "dept=audit").getProperties());

    Gui.menu(f.getMenuBar(), "Role", "Open");
    Container d = Gui.window("Open role");
    Gui.type((TextField) Gui.find(d, TextField.class, 0), "admin");
    Gui.press(d, "Ok", 0);
    Gui.shows(f, "admin");
    Gui.press(f, "Add", 0);
    d = Gui.window("Add subrole");
    List opened = (List) Gui.find(d, List.class, 0);
    for (int i = 0; i < opened.getItemCount(); i++)
    {
      if (opened.getItem(i).equals("auditor")) opened.select(i);
    }
    Gui.press(d, "Ok", 0);
    Gui.shows(f, "admin *");
    Gui.menu(f.getMenuBar(), "Role", "Save");
    System.out.println("saved admin roles " + Collections.list(await(manager, "admin", "auditor").getRoles()));
    System.out.flush();

    Gui.menu(f.getMenuBar(), "Role", "Exit");
    Thread.sleep(20000);
    System.out.println("still running after Exit");
    System.exit(3);
  }

  /**
   * A new role clerk with a property whose value has two words; the property opened for editing
   * (double-click on its line) and confirmed unchanged; saved.
   */
  static void edit() throws Exception
  {
    Frame f = start();
    UamsManager manager = UamsSystem.getUamsManager();
    manager.openUamsSession(null);

    newRole(f, "clerk");
    addProperty(f, "dept", "audit team");
    final List props = (List) Gui.find(f, List.class, 2);
    Gui.edt(new Runnable()
    {
      public void run()
      {
        props.select(0);
      }
    });
    EventQueue.invokeLater(new Runnable()
    {
      public void run()
      {
        props.dispatchEvent(new ActionEvent(props, ActionEvent.ACTION_PERFORMED, props.getItem(0)));
      }
    });
    Gui.press(Gui.window("Change property"), "Ok", 0);
    Gui.menu(f.getMenuBar(), "Role", "Save");
    System.out.println("saved clerk " + await(manager, "clerk", "dept=audit team").getProperties());
    System.out.flush();
    System.exit(0);
  }

  /** A new role named admin, which the store already holds, saved: the save fails. */
  static void failedSave() throws Exception
  {
    Frame f = start();

    newRole(f, "admin");
    Gui.menu(f.getMenuBar(), "Role", "Save");
    Container d = Gui.window("Add new role error");
    Gui.press(d, "Ok", 0);
    while (d.isShowing()) Thread.sleep(100);
    // the save returns after its dialog closed
    Gui.edt(new Runnable()
    {
      public void run()
      {
      }
    });
    System.out.println("row " + ((List) Gui.find(f, List.class, 0)).getItem(0));
    System.out.flush();
    System.exit(0);
  }

  /** Opens the window as UamsRolesAdmin's main does. */
  static Frame start() throws Exception
  {
    UamsRolesAdmin.main(new String[] {"600", "500"});
    return (Frame) Gui.window("UAMS Roles administration");
  }

  /** Role/New with the name; the new role is shown changed. */
  static void newRole(Frame f, String name) throws Exception
  {
    Gui.menu(f.getMenuBar(), "Role", "New");
    Container d = Gui.window("New role");
    Gui.type((TextField) Gui.find(d, TextField.class, 0), name);
    Gui.press(d, "Ok", 0);
    Gui.shows(f, name + " *");
  }

  /** The properties card's Add with the key and value; the property is shown. */
  static void addProperty(Frame f, String key, String value) throws Exception
  {
    // the second Add is the one of the properties card
    Gui.press(f, "Add", 1);
    Container d = Gui.window("Add property");
    Gui.type((TextField) Gui.find(d, TextField.class, 0), key);
    Gui.type((TextField) Gui.find(d, TextField.class, 1), value);
    Gui.press(d, "Ok", 0);
    Gui.shows(f, key + " = " + value);
  }

  /** Waits until the stored role's properties or roles mention the text. */
  static UamsRole await(UamsManager manager, String name, String text) throws Exception
  {
    for (int i = 0; i < 100; i++)
    {
      try
      {
        UamsRole role = manager.getRole(null, name);
        if (String.valueOf(role.getProperties()).contains(text)
            || Collections.list(role.getRoles()).contains(text)) return role;
      }
      catch (UamsNotFoundException e)
      {
      }
      Thread.sleep(100);
    }
    throw new IllegalStateException("role " + name + " was not saved with " + text);
  }
}

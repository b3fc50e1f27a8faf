package mellano.uamsimpl.tools.admin.role;

import java.awt.Container;
import java.awt.List;

import mellano.uamsimpl.tools.admin.Gui;

/**
 * Runs the applet example examples/applet/RolesAppletDemo (the browser's part for
 * UamsRolesAdminApplet) with the servlet URL given, and prints the roles its list shows (run by
 * RolesAppletTest on an Xvfb display).
 */
public class RolesAppletScenario
{
  public static void main(String[] args)
  {
    try
    {
      run(args[0]);
    }
    catch (Throwable e)
    {
      e.printStackTrace();
      System.exit(2);
    }
  }

  static void run(String url) throws Exception
  {
    Class.forName("demo.RolesAppletDemo").getMethod("main", new Class[] {String[].class})
        .invoke(null, new Object[] {new String[] {url}});
    Container window = (Container) Gui.window("UAMS roles (applet)");
    List roles = (List) Gui.find(window, List.class, 0);
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < roles.getItemCount(); i++) b.append(i > 0 ? ", " : "").append(roles.getItem(i));
    System.out.println("roles: " + b);
    System.exit(0);
  }
}

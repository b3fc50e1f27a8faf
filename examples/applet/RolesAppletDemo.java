package demo;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Hashtable;

import mellano.uamsimpl.tools.admin.role.UamsRolesAdminApplet;

/**
 * Does the browser's part for UamsRolesAdminApplet, which no browser runs any more: gives it the
 * parameters an HTML page would (UamsServletUrl, UamsTicket, WindowWidth, WindowHeight, MaxRoles),
 * puts it in a window, calls init and start. The applet then lists the roles it gets from
 * UamsObjectManagerServlet through HTTPUamsManager.
 * <p>
 * Usage: <code>demo.RolesAppletDemo [servlet URL [ticket]]</code>; the URL defaults to the
 * servlet of the server in Tomcat on this host.
 */
public class RolesAppletDemo implements AppletStub
{
	/** The parameters of the page. */
	protected Hashtable m_params = new Hashtable();
	/** The address of the page, here the servlet's. */
	protected URL m_base = null;

	public static void main(String[] args) throws Exception
	{
		String url = args.length > 0 ? args[0] : "http://127.0.0.1:8080/UamsWebApp/UamsObjectManagerServlet";
		RolesAppletDemo page = new RolesAppletDemo();
		page.m_base = new URL(url);
		page.m_params.put("UamsServletUrl", url);
		page.m_params.put("UamsTicket", args.length > 1 ? args[1] : "");
		page.m_params.put("WindowWidth", "500");
		page.m_params.put("WindowHeight", "400");
		page.m_params.put("MaxRoles", "100");

		Frame frame = new Frame("UAMS roles (applet)");
		frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				System.exit(0);
			}
		});
		UamsRolesAdminApplet applet = new UamsRolesAdminApplet();
		applet.setStub(page);
		// in the frame before init, which looks up its Frame for the dialogs
		frame.add(applet);
		applet.init();
		applet.start();
		// the size the page gives the applet, and room for the window's title bar
		frame.setSize(500, 430);
		frame.setVisible(true);
	}

	public boolean isActive()
	{
		return true;
	}

	public URL getDocumentBase()
	{
		return m_base;
	}

	public URL getCodeBase()
	{
		return m_base;
	}

	public String getParameter(String name)
	{
		return (String) m_params.get(name);
	}

	/** No browser: showDocument and the other page services are not offered. */
	public AppletContext getAppletContext()
	{
		return null;
	}

	public void appletResize(int width, int height)
	{
	}
}

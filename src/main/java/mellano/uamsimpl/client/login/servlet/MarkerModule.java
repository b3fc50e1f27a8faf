/*
 * Provides a UAMS module whose service keeps a login ticket in an HTTP cookie named ticket. init
 * creates the inner Marker and reads the cookie domain and path from the module properties, and
 * getService returns that Marker until terminate clears it. Marker reads the ticket from request
 * cookies and writes or expires the cookie on the response, with the same domain and path both
 * times.
 */
package mellano.uamsimpl.client.login.servlet;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.servlet.UamsMarker;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.Tracer;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
	*
	*A servlet marker module that keeps the ticket in a cookie.
*
*The cookie domain and path are read from the module properties.
*
the methods of this class:
*init()
*terminate()
*getService()
*introduce - currently - null.
	*/
	public class MarkerModule extends
		UamsAbstractModule {
	protected Marker marker	=null;
	public final static String PN_COOKIE_DOMAIN  = "cookie.domain";
	public static String DEFAULT_COOKIE_DOMAIN  = null;
	public final static String PN_COOKIE_PATH = "cookie.path";
	protected static String DEFAULT_COOKIE_PATH  = "/";
	/**
	 * A null domain leaves the cookie domain unset, so the browser scopes it to the issuing host.
	 */
	protected String domain = null;
	protected String path = null;
	/**
	 * Returns no module descriptor.
	 */
	public UamsModuleDescriptor introduce() {
		return null;
	}
	public void init(UamsModuleManagmentContext mgmtCtx,
		UamsConfigProperties uamsProps)
		throws UamsOperationException {
		marker = new Marker();
		domain = uamsProps.getString(PN_COOKIE_DOMAIN,DEFAULT_COOKIE_DOMAIN);
		path = uamsProps.getString(PN_COOKIE_PATH,DEFAULT_COOKIE_PATH);

	}
	public void terminate()
		throws UamsOperationException {
		marker = null;

	}
	public UamsService getService() {
		return marker;
	}
	protected class Marker implements UamsMarker, UamsService {
		 /**
		  * Returns the value of the first cookie named ticket, or null when the request has no
		  * cookies or none matches.
		  */
		 public  String getTicket(ServletRequest request)  {
			 String ticket = null;
			 Cookie[] cookies = ((HttpServletRequest)request).getCookies();
			 int length = cookies ==null?0:cookies.length;
			 for (int i=0;i < length ;i++ ) {
				 Cookie cuki = cookies[i];
				 if (cuki.getName().equals("ticket")) {
					 ticket = cuki.getValue();
					 return ticket;
				 }
     		 }
			 return ticket;
		 }
		public void setTicket(ServletResponse response, String ticket)
		{
			Tracer.TRACE("In the Marker -setTicket");
			Cookie ticket1 = new Cookie("ticket",ticket);
			if (domain != null)
				ticket1.setDomain(domain);
			if (path != null)
				ticket1.setPath(path);
			((HttpServletResponse)response).addCookie(ticket1);
		}
		/**
		 * Expires the cookie by sending an empty value with max age 0; its domain and path must
		 * match those from setTicket for the browser to drop it, and the ticket argument is not
		 * read.
		 */
		public void removeTicket(ServletResponse response,String ticket) 
		{

			Cookie ticket1 = new Cookie("ticket","");
			if (domain != null)
				ticket1.setDomain(domain);
			if (path != null)
				ticket1.setPath(path);
			ticket1.setMaxAge(0);
			((HttpServletResponse)response).addCookie(ticket1);
		}
	}
}

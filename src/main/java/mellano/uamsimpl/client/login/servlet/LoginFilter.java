/*
 * Guards web requests with a UAMS login: requests for form pages or images pass straight through
 * the chain, logout URLs end the ticket and session, a valid ticket lets the request continue with
 * an appId-tagged ticket attribute, and a request without a ticket is driven through the login
 * service's challenge loop. init pulls the services, locale, info collector, random generator and
 * a bounded table of pending login contexts from the UAMS properties, and must succeed before
 * doFilter runs. A challenged context is stored under a random hex key that travels in the ctx
 * parameter, so the next request resumes it through getCtx. Failure, reject and logout page URLs
 * are built from the info collector's base URL plus a fixed page name.
 */
package mellano.uamsimpl.client.login.servlet;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsProfileService;
import mellano.uams.login.servlet.ServletLoginService;
import mellano.uams.ticket.UamsTicketAttrHelper;
import mellano.uams.ticket.UamsTicketAttribute;
import mellano.uamsimpl.shared.service.UamsSystemPropertiesReader;
import mellano.uamsimpl.shared.ticket.UamsTicketAttributeImpl;
import mellano.uamsimpl.shared.utils.CacheResult;
import mellano.uamsimpl.shared.utils.LRUTable;
import mellano.uamsimpl.shared.utils.Tracer;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
	*
	*A filter used for login servlet mode.
	* This filter uses the Login Service and the UAMS forms.
*
*The methods of this filter:
*init - initiation of fields
*destroy
*getFilterConfig
*setFilterConfig
*doFilter - implements the filter behavior (see the description below)
*
*	The filter behavior is :-
*
*	1) If url of request includes the string 'UamsForms' or the form images dir
	(it is a request of form)
*	 -> Forward the request to his place ( using filter chain )
	*	2) If the url is a logout url, the logout is delegated to logout()
	*	3) If a ticket is present, the ticket is verified. If verification fails
*		           - we delegate the logout to logout() method
*		       otherwise ( verification success ) forward this request using
		filter chain
	*	4) Otherwise the client is a new (or failed) client and is logged in
		through the login service:
		accept - redirect to the requested url
		challenge - save the login context and redirect back with its key
		fail - redirect to the failure page
		reject - if it is fatal, redirect to the reject page,
			otherwise redirect back with the error message
*/
public class LoginFilter implements Filter    {
	/**
	 * Set by init(FilterConfig) and setFilterConfig and cleared by destroy; doFilter does not read
	 * it.
	 */
	protected FilterConfig config=null;
	/**
	 * Request attribute holding the ticket extended with an appId attribute, set both after a
	 * fresh login and on a valid ticket.
	 */
	protected String TICKET_ATT ="UAMS_SESSION";
	/**
	 * Session attribute holding the user profile Hashtable, taken from the login context or from
	 * the profile service.
	 */
	protected String PROFILE_ATT ="PROFILE";
	/**
	 * Matched anywhere in the request URL, which getRequestURL returns without its query string.
	 */
	protected String UAMS_LOGOUT ="Logout";
	/**
	 * Parameter carrying a rejection message back to the form; it is left out of echoed parameters
	 * so messages do not pile up over repeated redirects.
	 */
	protected String errorMessage = "errorMessage";
	protected String UAMS_ID ="UAMS_ID";
	/**
	 * Servlet-path substrings that mark requests for the login forms or their images; these bypass
	 * the login logic so the forms can load before any ticket exists.
	 */
	protected String UAMS_FORMS_DIR = "UamsForms";
	protected String UAMS_FORMS_IMAGES = "form_images";
	public final static String APP_ID="app_id";
	public final static String PN_UAMS_FAILURE_PAGE_NAME = "/FailurePage.jsp";
	public final static String PN_UAMS_REJECT_PAGE_NAME = "/RejectPage.jsp";
	public final static String PN_UAMS_LOGOUT_PAGE_NAME = "/LogoutPage.jsp";
	protected String failurePage;
	protected String rejectPage;
	protected String logoutPage;

	/**
	 * Query parameter name for the saved-context key; doFilter reads the literal "ctx" directly,
	 * so the two must stay equal.
	 */
	protected String CTX_KEY = "ctx";
	protected ServletLoginService loginService=null;
	protected UamsProfileService profileService=null;
	protected UamsSystemPropertiesReader propsReaderService=null;
	protected UamsTicketAttrHelper ticketAttrHelper=null;
	public final static String PN_INFO_COLLECTOR = "info.collector.class";
	public final static String DEFAULT_INFO_COLLECTOR=null;

	protected LoginInfoCollector infoCollector=null;
	public final static String PN_CTX_HISTORY_SIZE = "ctx.histories.size";
	/**
	 * Used when ctx.histories.size or ctx.histories.ttl is unset; both values go to LRUTable
	 * unchanged.
	 */
	protected static int DEFAULT_CTX_HISTORY_SIZE=10000;
	public final static String PN_CTX_HISTORY_TTL = "ctx.histories.ttl";
	protected static int DEFAULT_CTX_HISTORY_TTL=3000;
	/**
	 * Pending challenged login contexts keyed by random hex strings; after init, each read and
	 * write happens while holding this filter's lock.
	 */
	protected LRUTable ctxHistoryLRU=null;

	/**
	 * securityOn is true only when servlet.login.disable reads exactly "false"; any other value
	 * turns the filter into a pass-through.
	 */
	public final static String PN_SECURITURY_FLAG = "servlet.login.disable";
	public final static String DEFAULT_PN_SECURITURY_FLAG = "false";
	protected boolean securityOn;
	/**
	 * presentFailureMessage is true only when this property reads exactly "true".
	 */
	public final static String PN_FAILURE_REASON_FLAG = "servlet.login.presentFailureReason";
	public final static String DEFAULT_PN_FAILURE_REASON_FLAG = "false";
	/**
	 * The locale is replaced only when both language and country are configured; otherwise the JVM
	 * default stays.
	 */
	public final static String PN_SERVLT_LOCALE_LANGUAGE = "servlet.locale.language" ;
	public final static String PN_SERVLT_LOCALE_COUNTRY = "servlet.locale.country";
	public final static String REJECT_ERROR_MESSAGE = "LOGINFILTER.wrong_username_password";
	public final static String REJECT_ERROR_MESSAGE_DEFAULT = "You have entered wrong " +
	                                                          "username or password. Please try again";
	protected Locale locale = Locale.getDefault();
	protected boolean presentFailureMessage;
	/**
	 * Algorithm for the SecureRandom that draws context keys.
	 */
	public final static String PN_LOGIN_RAND_ALGORITHM = "servlet.login.random.algorithm";
	public final static String DEFAULT_LOGIN_RAND_ALGORITHM = "SHA1PRNG";
	/**
	 * Login form parameter names; the three password names are dropped whenever parameters are
	 * echoed back into a redirect URL, so they never reach a query string.
	 */
	protected String username="USERNAME";
	protected String password = "PASSWORD";
	protected String  new_pwd = "NEW_PASSWORD";
	protected String   verify_pwd= "VERIFY_PASSWORD";
	protected SecureRandom random;
	protected boolean first=true;

	/**
	 * Wires the filter even when it is built without the container calling init(FilterConfig); any
	 * lookup failure surfaces as an Error, not a ServletException.
	 */
	public LoginFilter() throws ServletException	{
		init();
	}
/**
 * Looks up each dependency in turn and throws an Error with a nested message at the first failure.
 * When the disable flag is set it returns right after reading the two flags, leaving the services,
 * collector, random and table null; doFilter then only passes requests through.
 */
public void init() throws ServletException {

	try {
		propsReaderService =
			(UamsSystemPropertiesReader)UamsSystem.getService(null,"UamsSystemProperties");
	} catch (Exception e){
		String msg = "$$$$$ Failed to get UamsSystemProperties $$$$";
		msg = UamsException.getNestedMessage(msg,e);
		System.out.println(msg);
		DebugLog.log("N/A",msg);
		throw new Error(msg);
	}
	// Example: an absent property gives the default "false", so securityOn is true; "true" or
	// "FALSE" both give false.
	securityOn = propsReaderService.getString(null,PN_SECURITURY_FLAG,DEFAULT_PN_SECURITURY_FLAG).equals("false");
	presentFailureMessage = propsReaderService.getString(null,PN_FAILURE_REASON_FLAG,DEFAULT_PN_FAILURE_REASON_FLAG).equals("true");
	if(!securityOn)
		return;
	String language = propsReaderService.getString(null,PN_SERVLT_LOCALE_LANGUAGE,null);
	String country = propsReaderService.getString(null,PN_SERVLT_LOCALE_COUNTRY,null);
	if(language!= null && country != null)
		locale = new Locale(language,country);
	try {
		loginService =(ServletLoginService)
		UamsSystem.getService(null,"UamsLoginServletService");
	} catch(Exception e)	{
		String msg = "$$$$$ Failed to get ServletLoginService $$$$";
		msg = UamsException.getNestedMessage(msg,e);
		System.out.println(msg);
		throw new Error(msg);
	}
	try {
		profileService = (UamsProfileService) UamsSystem.getService(null,
		                                                            "UamsProfileService");

	} catch(Exception e) {
		String msg = "$$$$$ Failed to get UamsProfileService $$$$";
		msg = UamsException.getNestedMessage(msg,e);
		DebugLog.log("N/A",msg);
		throw new Error(msg);
	}
	// With no default class name, an unset info.collector.class makes Class.forName fail, which
	// becomes an Error; the named class needs a public no-argument constructor.
	String infoCollectorName =	propsReaderService.getString(null, PN_INFO_COLLECTOR,DEFAULT_INFO_COLLECTOR);
	try {
		infoCollector = (LoginInfoCollector)
		Class.forName(infoCollectorName).newInstance();
	} catch(Exception e)	{
		String msg = UamsException.getNestedMessage(
			"UamsSystem error: failed to load info collector class "+
			infoCollectorName,e);
		DebugLog.log("N/A",msg);
		System.out.println(msg);
		throw new Error(msg);
	}
	try {
		ticketAttrHelper = (UamsTicketAttrHelper)
		UamsSystem.getService(null,"UamsTicketAttrHelper");
	}
	catch (Exception ex)
	{
		String msg = UamsException.getNestedMessage(
			"Faled to get UamsTicketAttrHelper service",ex);
		System.out.println(msg);
		throw new Error(msg);
	}

	String algorithm = propsReaderService.getString(null, PN_LOGIN_RAND_ALGORITHM,DEFAULT_LOGIN_RAND_ALGORITHM);
	try {
		random = SecureRandom.getInstance(algorithm);
		// Mixes 8 generated seed bytes into the generator before any key is drawn.
		random.setSeed(random.generateSeed(8));
		// These two values come from UamsSystem directly, not from the properties reader.
		int historySize = UamsSystem.getPropertyInt(PN_CTX_HISTORY_SIZE,DEFAULT_CTX_HISTORY_SIZE);
		int historyTimeToLive= UamsSystem.getPropertyInt(PN_CTX_HISTORY_TTL,DEFAULT_CTX_HISTORY_TTL);
		ctxHistoryLRU = new LRUTable(historySize,historyTimeToLive);
	}   catch  (Exception e) {
		String msg = UamsException.getNestedMessage("failed: ",e);
		DebugLog.log("N/A",msg);
		throw new Error(msg);
	}
}
	/**
	 * Stores the container config and then reruns the full init, so dependencies are looked up
	 * again.
	 */
	public void init(FilterConfig config) throws ServletException {
	    this.config = config;
	    init();
    }
	public void destroy() {

	    this.config = null;
    }
	public FilterConfig getFilterConfig() {

	    return (this.config);
    }
	public void setFilterConfig(FilterConfig config) {

	    this.config = config;
    }
	/**
	 * The content type and no-cache header are set on every response, pass-throughs included, and
	 * getSession creates a session if none exists.
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
		throws IOException, ServletException
    {
		// Set the response message headers
	    ((HttpServletResponse) response).setContentType("text/html; charset=UTF-8");
	    ((HttpServletResponse) response).addHeader("Cache-Control", "no-cache");
		HttpSession session = ((HttpServletRequest) request).getSession();

		if(!securityOn) {
                        chain.doFilter(request, response);
			return;
                }
		String url = ((HttpServletRequest)request).getRequestURL().toString();
		String servletPath = ((HttpServletRequest)request).getServletPath();
		// Example: a servlet path of /UamsForms/login.jsp contains UamsForms, so the final else
		// passes it through untouched.
		if ((servletPath.indexOf(UAMS_FORMS_DIR) == -1) && (servletPath.indexOf(UAMS_FORMS_IMAGES)== -1)) {
			// A logout URL is handled before any ticket check, so it works with or without a
			// ticket.
			if (url.indexOf(UAMS_LOGOUT) != -1) {
				logout(request, response, url, null);
				return;
			}
		String ctxParam = request.getParameter("ctx");
		// getTicket only tells whether a ticket is present; isValidTicket verifies it, and a
		// verification that cannot be carried out becomes an Error rather than a logout.
		String ticket = loginService.getTicket(request);
		boolean validTicket = false;
		if (ticket != null) {
			try
			{
				validTicket = loginService.isValidTicket(request,response);
			}
			catch (UamsOperationException ex)
			{
				ex.printStackTrace();
				throw new Error (UamsException.getNestedMessage("UAMS Login Filter Internal error",ex));
			}
		}
		// A present but invalid ticket is logged out with a reason that the logout page receives
		// as its message.
		if ((ticket != null) && !validTicket)
		{
			String reason = "Your user session is not valid, " +
			"probably due to user session expiration"; 
			logout(request,response,url,reason);
			return;
		} else {
		if (ticket == null) {
			Object profile = null;
			Object roles = null;
			// An APP_ID in the request wins and is remembered in the session for later challenge
			// rounds; otherwise the session value is used, and with neither the user is sent to
			// the reject page with an error.
			String appIdParam = request.getParameter("APP_ID");

			if (appIdParam!= null && !appIdParam.equals("") )
			{
				session.setAttribute(APP_ID,appIdParam);
			}
			else
			{
				appIdParam = (String) session.getAttribute(APP_ID);
				if (appIdParam==null || appIdParam.equals("")) {
					 String msg = "Application Id was not received in url";
					String rejectPage;
					try
					{
						 rejectPage =infoCollector.getUamsFormsUrl(request);
						 rejectPage +=PN_UAMS_REJECT_PAGE_NAME;
					}
					catch (UamsOperationException ex)
					{
						throw new Error ("Url to reject page is not configured ");
                    }
                    ((HttpServletResponse) response).sendRedirect( rejectPage + "?error="+encodeParam(msg));
					return;
				}
			}

			// No ctx parameter starts a fresh login; otherwise the saved context is looked up, and
			// a key missing from the table yields null, which is passed to the login service as
			// is.
			UamsLoginContext context = null;
			if(ctxParam == null) {
		     	context = loginService.login(request, response);

			}
			else {
		        context = loginService.login(getCtx(ctxParam), request, response);
			}
			// A null context ends processing without writing a redirect.
			if(context == null) {
				return;
			}
			switch(context.getStatus()) {
	            // Drops the saved context so its key cannot resume it, attaches the appId
	            // attribute to the new ticket, stores the profile in the session and redirects to
	            // the URL without its query string.
	            case UamsLoginContext.COMPLETE:	 { // accepted
                String _ctx = request.getParameter("ctx");
		    if(_ctx != null) {
				synchronized(this) {
					ctxHistoryLRU.remove(_ctx);
				}
				Tracer.TRACE(_ctx+ " was removed from hashTable");
			}
			String ticketlocal = context.getTicket();

				try
				{
					UamsTicketAttributeImpl impl = new UamsTicketAttributeImpl("appId");
					impl.add(appIdParam);
					UamsTicketAttribute [] attributes = new UamsTicketAttribute [] {impl};

					request.setAttribute(TICKET_ATT,ticketAttrHelper.setAttributes(null,ticketlocal,attributes,null));
				}
				catch (UamsException ex)
				{
					ex.printStackTrace();
					throw new Error(UamsException.getNestedMessage(
							"UAMS Login Filter Internal error ,couldn't get extendedTkt",ex));
				}
				Hashtable userProfile = context.getProfile();
                                // The session APP_ID is overwritten with the profile's appId,
                                // which can differ from the request value put on the ticket.
                                String userAppId = (String) userProfile.get("appId");

				session.setAttribute(PROFILE_ATT, userProfile);
				session.setAttribute(APP_ID,userAppId);
		    	((HttpServletResponse) response).sendRedirect(url);
		    	break;
		   }
 	      case UamsLoginContext.CONTINUE_NEEDED : 	{ // challenged: keep the context for the next request

	    	     // Example: with parameters USERNAME=bob and PASSWORD=x, getParams gives
	    	     // ?USERNAME=bob, so the redirect is url?USERNAME=bob&ctx=key; with nothing echoed
	    	     // it is url?ctx=key.
	    	     String ctxKey = saveCtx(context);
			 String userParams = getParams(request);
			 String operator = userParams.equals("")? "?" : "&";
			    ((HttpServletResponse) response).sendRedirect(
                      url + userParams + operator + CTX_KEY + "=" + ctxKey);
			 		break;
				}
			case UamsLoginContext.FAILURE: // failed
			{
				String failurePage;
				try
				{
					 // The failure page URL is the collector's base URL plus /FailurePage.jsp; a
					 // missing base becomes an Error.
					 failurePage =infoCollector.getUamsFormsUrl(request);
					 failurePage +=PN_UAMS_FAILURE_PAGE_NAME;
				}
				catch (UamsOperationException ex)
				{
					throw new Error ("Url to failure page is not configured ");
				}
                // a context that failed before reaching the LoginSP (a lost ctx) carries no profile, so no reason
                if (presentFailureMessage && context.getProfile() != null)
				{
					Hashtable userProfile = context.getProfile();
					String fatalErrMsg = (String)userProfile.get("FailureErrorMessage");
					// Line breaks become <br> tags before URL encoding so the failure page can
					// show the reason on several lines.
					fatalErrMsg = convertForHtml(fatalErrMsg);
					((HttpServletResponse) response).sendRedirect( failurePage + "?failureMessage="+encodeParam(fatalErrMsg));
				}
				else
				{
					((HttpServletResponse) response).sendRedirect( failurePage);
				}
				break;
			}
			  case UamsLoginContext.REJECTED : 		{ // rejected
				  String _ctx = request.getParameter("ctx");
                                  if(_ctx != null)
				  {
					synchronized(this)
					{
						ctxHistoryLRU.remove(_ctx);
					}
					Tracer.TRACE(_ctx+ " was removed from hashTable");

				}
					// The profile is expected to hold RejectErrorMessage and a Boolean IsFatal; a
					// missing IsFatal fails while unboxing.
					Hashtable userProfile  = context.getProfile();
					String errorMsg = (String) userProfile.get("RejectErrorMessage");
					boolean isFatal =    (Boolean) userProfile.get("IsFatal");
					if(isFatal)
					{
						String rejectPage;
						try
						{
							 rejectPage =infoCollector.getUamsFormsUrl(request);
							 rejectPage +=PN_UAMS_REJECT_PAGE_NAME;
						}
						catch (UamsOperationException ex)
						{
							throw new Error ("Url to reject page is not configured ");
						}
						((HttpServletResponse) response).sendRedirect(
						               rejectPage + "?error="+encodeParam(errorMsg));
						break;
					}

				  // A non-fatal reject sends the user back to the same URL with the non-secret
				  // parameters and the error, so the form is shown again; the old ctx key is not
				  // echoed, so the next submit starts a fresh login.
				  String userParams = getUserParams(request);
				  String operator = userParams.equals("")? "?" : "&";

				   ((HttpServletResponse) response).sendRedirect(
                   url + userParams + operator + "errorMessage=" +encodeParam(errorMsg));
			    	break;
				}
			  default:
				  break;
					}
				}
				else {
		        	// A valid ticket with an APP_ID replaces the session and fetches a fresh
		        	// profile for that application; without one, the application id kept in the
		        	// existing session is used.
		        	if (validTicket)
					{
						ticket = loginService.getTicket(request);
						String appIdParam = request.getParameter("APP_ID");
						if (appIdParam !=null && !appIdParam.equals(""))
						{
							// The old session's attributes, including its profile, are discarded
							// before the new session is filled.
							session.invalidate();//to renew the session
							HttpSession mysession =((HttpServletRequest)request).getSession(true);
							Hashtable profile = null;
							try
							{
								profile = profileService.getProfile(ticket,appIdParam);
							}
							catch (UamsException ex)
							{
								ex.printStackTrace();
								throw new Error(UamsException.getNestedMessage(
									"UAMS Login Filter Internal error, couldn't get profile",ex));
							}
							mysession.setAttribute(PROFILE_ATT, profile);
							mysession.setAttribute(APP_ID,appIdParam);

						}
						else
						{
							appIdParam = (String) session.getAttribute(APP_ID);    
						}
						// With no application id from either source the ticket attribute is left
						// unset, but the request still continues down the chain.
						if ((appIdParam!=null) && !appIdParam.equals("")){
							try
							{
								UamsTicketAttributeImpl impl = new UamsTicketAttributeImpl("appId");
								impl.add(appIdParam);
								UamsTicketAttribute [] attributes = new UamsTicketAttribute [] {impl};
								request.setAttribute(TICKET_ATT,ticketAttrHelper.setAttributes(null,ticket,attributes,null));
							}
							catch (UamsException ex)
							{
								ex.printStackTrace();
								throw new Error(UamsException.getNestedMessage(
									"UAMS Login Filter Internal error, couldn't get extendedTkt",ex));
							}
						}
						chain.doFilter(request, response);
		    		} // end if(validTicket)
		}
             }
        }
	else
	{
		// Form pages and images pass through without any ticket check.
		chain.doFilter(request, response);
        }
}
	/**
	 * Ends the ticket with the login service when one is present, replaces the session and
	 * redirects to the logout page, adding the encoded message and an APP_ID pair when each is
	 * available.
	 */
	protected void logout(ServletRequest request, ServletResponse response,String url,String message)
            throws IOException {
	    String ticket = loginService.getTicket(request);
		int  start=0;
		int end=0;
		if (ticket != null) {
			loginService.logout(response,ticket);
		}
		String logoutPage;
		try
		{
			 logoutPage =infoCollector.getUamsFormsUrl(request);
			 logoutPage +=PN_UAMS_LOGOUT_PAGE_NAME;
		}
		catch (UamsOperationException ex)
		{
			throw new Error ("Url to logout page is not configured ");
		}
		String appIdLogout= null;
		if (message != null)
			message = encodeParam(message);
		
		HttpSession session = ((HttpServletRequest)request).getSession();
		String appId = (String)session.getAttribute(APP_ID);
		//如果session已经丢失，那么该应用id就要取请求的参数中的值了
		if(appId==null)
			appId = ((HttpServletRequest)request).getParameter("APP_ID");
						
		// appIdLogout holds a ready query pair such as APP_ID=app1, with the value URL-encoded.
		if(appId!=null)
				 appIdLogout = "APP_ID=" + encodeParam(appId);	
		// The APP_ID is read before invalidation because the old session's attributes are gone
		// afterwards; a new empty session is created right after.
		session.invalidate();

		((HttpServletRequest)request).getSession(true);

		// An APP_ID found in the URL text overrides the session value; the pair runs up to the
		// first & or to the end of the URL.
		start =url.indexOf("APP_ID");
		end= url.indexOf("&");
		if (start != -1)
		{
			if (end !=-1)
			    appIdLogout = url.substring(start,end);
			else
				appIdLogout =url.substring(start);

		}
		if (end != -1)
			message = url.substring(end+9);
		// The four branches cover each combination of message and appIdLogout being present, so
		// exactly one redirect is sent.
		try
		{
			if (message != null && appIdLogout != null)
			{
				((HttpServletResponse) response).sendRedirect( logoutPage+ "?message="+message + "&"+appIdLogout);
				return;
			}
			else
			{
				if (message !=null && appIdLogout == null)
				{
					((HttpServletResponse) response).sendRedirect( logoutPage + "?message="+message);
					return;
				}
				else
				{
					if (message == null && appIdLogout != null)
					{
						((HttpServletResponse) response).sendRedirect( logoutPage +
																	"?" + appIdLogout);
						return;
					}
					else
					{
						if (message == null && appIdLogout == null)
						{
							((HttpServletResponse) response).sendRedirect( logoutPage);
							return;
						}
					}
				}
			}
		}
		catch (IOException ex)
		{
			throw ex;
		}
    }
/**
    Save the login context in the context history under a random key
    and return the key.
*/
protected synchronized String saveCtx(UamsLoginContext ctx) {
// The key is the hex form of a random long, at most 16 characters; for example, a draw of 255
// gives ff.
String key = Long.toHexString(random.nextLong());
ctxHistoryLRU.put(key,ctx);
return key;
}
/**
 * Returns null when the table has no entry for the key.
 */
protected synchronized UamsLoginContext getCtx(String key) {
CacheResult cr = ctxHistoryLRU.get(key);
return (UamsLoginContext) ((cr != null)? cr.getObject() : null);
}
/**
 * Rebuilds the query string from the request parameters, URL-encoding names and values and
 * skipping ctx, errorMessage and the three password fields; returns "" when nothing remains,
 * otherwise a string starting with ?. Only the first value of a multi-valued parameter is kept.
 */
protected String getParams(ServletRequest request) {
StringBuffer ret = new StringBuffer();
boolean first = true;
for (Enumeration e = request.getParameterNames(); e.hasMoreElements(); ) {
           String name = (String) e.nextElement();
           String value = request.getParameter(name);
           if(name.equals(CTX_KEY) ||
               name.equals(errorMessage) ||
               name.equals(password) ||
               name.equals(new_pwd) ||
               name.equals(verify_pwd)
               )
	   { continue;}
	   else {     if(first) {
           	    ret.append("?").append(encodeParam(name)).append("=").append(encodeParam(value));
		 	first = false;
		   } else {
           	    ret.append("&").append(encodeParam(name)).append("=").append(encodeParam(value));
		   }
	   }
  }
  return ret.toString();

}
/**
 * Skips the same five names and builds the same string as getParams; the reject path uses this
 * one.
 */
protected  String getUserParams(ServletRequest request) {
StringBuffer ret = new StringBuffer();
boolean first = true;
for (Enumeration e = request.getParameterNames(); e.hasMoreElements(); ) {
           String name = (String) e.nextElement();
           String value = request.getParameter(name);
           if(
               name.equals(password) || name.equals(CTX_KEY) ||
               name.equals(new_pwd) || name.equals(verify_pwd) ||
               name.equals(errorMessage) )
	   { continue ;}
	   else {     if(first) {
           	    ret.append("?").append(encodeParam(name)).append("=").append(encodeParam(value));
		 	first = false;
		   } else {
           	    ret.append("&").append(encodeParam(name)).append("=").append(encodeParam(value));
		   }
	   }
  }
  return ret.toString();

}
/**
 * Splits on any run of CR or LF and appends <br> after each piece, so "a\r\nb" becomes
 * "a<br>b<br>" and blank lines vanish; a null input throws because StringTokenizer needs a string.
 */
protected String convertForHtml(String str)
{
	StringTokenizer strTok = new StringTokenizer(str,"\n\r");
	StringBuffer buf = new StringBuffer();
	while (strTok.hasMoreTokens())
	{
		buf.append(strTok.nextToken()).append("<br>");
	}
	return buf.toString();
}
/**
 * Form-encodes in UTF-8, so a space becomes + and & becomes %26; null passes through as null, and
 * since UTF-8 is always supported the catch branch is not expected to run.
 */
static String encodeParam(String value)
{
	if (value == null)
		return null;
	try
	{
		return URLEncoder.encode(value, "UTF-8");
	}
	catch (UnsupportedEncodingException ex)
	{
		throw new IllegalStateException(ex.getMessage());
	}
}
}

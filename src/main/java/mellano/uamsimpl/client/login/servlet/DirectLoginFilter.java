/*
 * Guards a web application by requiring a valid login ticket on each request, sending users
 * without one through a login flow and then back to the requested URL. init reads properties and
 * fetches services from the system registry; when the disable flag is set it stops early and
 * doFilter just passes requests on. doFilter lets forms paths through, routes logout URLs to
 * logout, and otherwise either drives a direct or form-based login or adds the application id to
 * an existing valid ticket. Unfinished form logins are kept in an LRU table under a random hex key
 * that travels in the ctx parameter.
 */
package mellano.uamsimpl.client.login.servlet;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsProfileService;
import mellano.uams.login.direct.UamsDirectLoginContext;
import mellano.uams.login.servlet.ServletLoginService;
import mellano.uams.login.servlet.UamsMarker;
import mellano.uams.ticket.UamsTicketAttrHelper;
import mellano.uams.ticket.UamsTicketAttribute;
import mellano.uamsimpl.shared.login.EnvironmentAdditionalData;
import mellano.uamsimpl.shared.service.UamsSystemPropertiesReader;
import mellano.uamsimpl.shared.ticket.UamsTicketAttributeImpl;
import mellano.uamsimpl.shared.utils.CacheResult;
import mellano.uamsimpl.shared.utils.LRUTable;
import mellano.uamsimpl.shared.utils.Tracer;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uamsx.acm.client.login.direct.DirectLoginServiceWraper;

import java.io.IOException;
import java.net.InetAddress;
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
 * The public constructor already runs init, and init(FilterConfig) runs it again, so a
 * container-created instance does the property reads and service lookups twice, with the second
 * pass replacing the fields the first one set.
 */
public class DirectLoginFilter implements Filter {
    
    /**
     * Stored by init(FilterConfig) and setFilterConfig and cleared by destroy; no request path
     * reads it.
     */
    protected FilterConfig config = null;
    
    /** UAMS Ticket Attribute Key (in HttpRequest) */
    protected String TICKET_ATT = "UAMS_SESSION";
    
    /** Profile Attribute Key (in HttpSession) */
    protected String PROFILE_ATT = "PROFILE";
    
    /** UAMS Logout String */
    protected String UAMS_LOGOUT = "Logout";
    
    /** UAMS error/failure message */
    protected String errorMessage = "errorMessage";
    
    /** name of the param passed to uams forms */
    protected String UAMS_ID = "UAMS_ID";
    /**
     * Servlet path segments that isFormsRequest compares whole, so /UamsForms/Login.jsp or
     * /x/form_images/a.gif pass unchecked while /UamsFormsOld/a.jsp does not.
     */
    protected String UAMS_FORMS_DIR = "UamsForms";
    protected String UAMS_FORMS_IMAGES = "form_images";
    
    /** session attribute key of the application id */
    public static final String APP_ID = "app_id";
    
    // form page names - all must lay in Uams forms root directory
    public static final String PN_UAMS_FAILURE_PAGE_NAME = "/FailurePage.jsp";
    /**
     * Appended as they are to the forms URL returned by the info collector to build redirect
     * targets.
     */
    public static final String PN_UAMS_REJECT_PAGE_NAME = "/RejectPage.jsp";
    public static final String PN_UAMS_LOGOUT_PAGE_NAME = "/LogoutPage.jsp";
    
    /**
     * Recomputed from the info collector right before each redirect that uses them; a value left
     * from an earlier request is not read again.
     */
    protected String failurePage;
    protected String rejectPage;
    protected String logoutPage;
    
    /** name of param passed to servlet login context value */
    protected String CTX_KEY = "ctx";
    
    /** reference to login filter service */
    protected ServletLoginService loginService = null;
    /**
     * Used only for direct logins; form logins and all ticket checks go through loginService.
     */
    protected DirectLoginServiceWraper directLoginService = null;
    
    /** profile service for cached profile */
    protected UamsProfileService profileService = null;
    
    /** Uams System properties service (reader) */
    protected UamsSystemPropertiesReader propsReaderService = null;
    
    /** Ticket attribute helper service for login ticket */
    protected UamsTicketAttrHelper ticketAttrHelper = null;
    
    /** Servlet Marker service for ticket */
    protected UamsMarker marker = null;
    
    // Pattern names  
    public static final String PN_INFO_COLLECTOR = "info.collector.class";
    /**
     * With no configured class name this null default reaches Class.forName, which throws
     * NullPointerException, so init ends with an Error; the property is required whenever security
     * is on.
     */
    public static final String DEFAULT_INFO_COLLECTOR = null;
    
    /** Info collector instance */
    protected LoginInfoCollector infoCollector = null;
    
    /** Servlet login context history (LRU data hashTable) history size pattern name */
    public static final String PN_CTX_HISTORY_SIZE = "ctx.histories.size";
    
    /** Servlet login context history (LRU hashTable) - history default size (max entries) */
    protected static int DEFAULT_CTX_HISTORY_SIZE = 10000;
    
    /** Servlet login context history (LRU hashTable) - entry ttl pattern name */
    public static final String PN_CTX_HISTORY_TTL = "ctx.histories.ttl";
    
    /** Servlet login context history (LRU hashTable) - history default time to live */
    protected static int DEFAULT_CTX_HISTORY_TTL = 3000;
    
    /** 
     * Login context holder LRU data hashTable - used to save login context from the time specified 
     * by ttl as from login initiation (internal login login before successfull one
     */
    protected LRUTable ctxHistoryLRU = null;
    
    /** Security flag pattern name */
    public static final String PN_SECURITURY_FLAG = "servlet.login.disable";
    
    /** Security flag - default value */
    public static final String DEFAULT_PN_SECURITURY_FLAG = "false";
    
    /** Security flag */
    protected boolean securityOn;
    
    /** Present failure reason pattern name */
    public static final String PN_FAILURE_REASON_FLAG = "servlet.login.presentFailureReason";
    
    /** Present failure reason  - default value */
    public static final String DEFAULT_PN_FAILURE_REASON_FLAG = "false";
    
    /** Language for failure and reject defult page */
    public static final String PN_SERVLT_LOCALE_LANGUAGE = "servlet.locale.language";
    
    /** Country for failure and reject defult page */
    public static final String PN_SERVLT_LOCALE_COUNTRY = "servlet.locale.country";
    
    /** Reject error message message key */
    public static final String REJECT_ERROR_MESSAGE = "LOGINFILTER.wrong_username_password";
    
    /** Reject error message default message key */
    public static final String REJECT_ERROR_MESSAGE_DEFAULT =
            "You have entered wrong username or password. Please try again";
    
    /** Loacle for defult page - default value */
    protected Locale locale = Locale.getDefault();
    
    /** Present failure reason flag - if true, failure reason is presented in failure page, otherwise not */
    protected boolean presentFailureMessage;
    
    /** Pattern name of random generator algorith (used to create ctx */
    public static final String PN_LOGIN_RAND_ALGORITHM = "servlet.login.random.algorithm";
    
    /** Unigue random value random number generator algorithm */
    public static final String DEFAULT_LOGIN_RAND_ALGORITHM = "SHA1PRNG";
    
    //
    // Direct access Login parameters
    //
    
    public static final String USERNAME = "USERNAME";
    /**
     * Request parameter names for a direct login, which logs in with the credentials and
     * environment carried by the request itself instead of through the forms.
     */
    public static final String PASSWORD = "PASSWORD";
    public static final String DIRECTLOGIN = "DIRECTLOGIN";
    public static final String ENVIRONMENT = "ENVIRONMENT";
    
    protected String username = USERNAME;
    /**
     * password, new_pwd and verify_pwd name the parameters that getParams and getUserParams leave
     * out of rebuilt redirect query strings, so those values are not copied into a redirect URL.
     */
    protected String password = PASSWORD;
    protected String new_pwd = "NEW_PASSWORD";
    protected String verify_pwd = "VERIFY_PASSWORD";
    
    // unique random value random number generator (used to create ctx )
    protected SecureRandom random;
    
    protected boolean first = true;
    
    /**
     * Resolved once in init and passed to each direct login next to the client's remote host.
     */
    protected String host = null;
    
    /**
     * Default Uams servlet login filter constructor.
     * @throws ServletException
     */
    public DirectLoginFilter() throws ServletException {
        init();
    }
    
    /**
     * Uams servlet login filter initialization of class members, UAMS System and services.
     * @throws ServletException
     */
    public void init() throws ServletException {
        System.out.println("===============DirectLoginFilter====================");
        System.out.println("===============DirectLoginFilter====================");
        System.out.println("===============DirectLoginFilter====================");
        System.out.println("===============DirectLoginFilter====================");
        System.out.println("===============DirectLoginFilter====================");
        System.out.println("===============DirectLoginFilter====================");
        System.out.println("===============DirectLoginFilter====================");
        // get UamsSystemProperties service
        try {
            // Every later setting, including the security flag, comes from this reader, so a
            // failed lookup ends construction with an Error rather than a ServletException.
            propsReaderService = (UamsSystemPropertiesReader) UamsSystem
                .getService(null, "UamsSystemProperties");
        } catch (Exception e) {
            
            String msg = UamsException.getNestedMessage("$$$$$ Failed to get UamsSystemProperties $$$$", e);
            System.out.println(msg);
            DebugLog.log("N/A", msg);
            throw new Error(msg);
        }
        
        // security is on only while servlet.login.disable is "false"
        securityOn = propsReaderService.getString(null, PN_SECURITURY_FLAG, DEFAULT_PN_SECURITURY_FLAG).equals("false");
        // Only the exact string true enables failure reasons; any other value, including TRUE,
        // keeps them hidden.
        presentFailureMessage = propsReaderService.getString(null, PN_FAILURE_REASON_FLAG,
                DEFAULT_PN_FAILURE_REASON_FLAG).equals("true");
        
        // Returning here leaves the service fields null; doFilter tests securityOn before anything
        // else and passes requests straight down the chain, so those fields are not touched.
        if (!securityOn) {
            return;
        }
        
        // The locale is replaced only when both language and country are set; with just one of
        // them the JVM default stays.
        String language = propsReaderService.getString(null, PN_SERVLT_LOCALE_LANGUAGE, null);
        String country = propsReaderService.getString(null, PN_SERVLT_LOCALE_COUNTRY, null);
        if (((null != language) && (null != country))) {
            locale = new Locale(language, country);
        }
        
        // get ServletLoginService through UamsSystem services register
        try {
            // Reads and validates the request ticket, runs form logins and performs logout.
            loginService = (ServletLoginService) UamsSystem.getService(null, "UamsLoginServletService");
        } catch (Exception e) {
            String msg = UamsException.getNestedMessage("$$$$$ Failed to get ServletLoginService $$$$", e);
            System.out.println(msg);
            throw new Error(msg);
        }
        
        // get direct login service through UamsSystem services register
        try {
            directLoginService = (DirectLoginServiceWraper) UamsSystem.getService(null, "UamsDirectLogin");
        } catch (Exception e) {
            String msg = UamsException.getNestedMessage("$$$$$ Failed to get UamsDirectLogin $$$$", e);
            System.out.println(msg);
            throw new Error(msg);
        }
        
        // get UamsProfileService through UamsSystem services register
        try {
            // Used only when an already logged-in request names an APP_ID, to load the profile for
            // that application.
            profileService = (UamsProfileService) UamsSystem.getService(null, "UamsProfileService");
        } catch (Exception e) {
            String msg = UamsException.getNestedMessage("$$$$$ Failed to get UamsProfileService $$$$", e);
            DebugLog.log("N/A", msg);
            throw new Error(msg);
        }
        
        // get an instance of info collector class as apecified by pn_info_collector - 
        // instantiate this class and set it to info collector. 
        String collectorClass = propsReaderService.getString(null, PN_INFO_COLLECTOR, DEFAULT_INFO_COLLECTOR);
        // The info collector supplies the base URL of the forms directory for the failure, reject
        // and logout redirects.
        try {
            // The named class needs an accessible no-argument constructor and must implement
            // LoginInfoCollector; otherwise instantiation or the cast fails and init throws Error.
            infoCollector = (LoginInfoCollector) Class.forName(collectorClass).newInstance();
        } catch (Exception e) {
            String msg = UamsException.getNestedMessage("UamsSystem error: failed to load info collector class "
                    + collectorClass, e);
            DebugLog.log("N/A", msg);
            System.out.println(msg);
            throw new Error(msg);
        }
        
        // get UamsTicketAttrHelper through UamsSystem services register
        // used to add created ticket (UAMS Session) to http request attribute
        try {
            ticketAttrHelper = (UamsTicketAttrHelper) UamsSystem.getService(null, "UamsTicketAttrHelper");
        } catch (Exception e) {
            String msg = UamsException.getNestedMessage("Faled to get UamsTicketAttrHelper service", e);
            System.out.println(msg);
            throw new Error(msg);
        }
        
        // get UamsMarker service name (name as set by servlet.login.marker.service)
        // and save as UamsMarker
        // used to add created ticket (UAMS Session) to http session
        String markerService = propsReaderService.getString(null, "servlet.login.marker.service", null);
        // There is no default marker service name, so a missing property stops init with an Error.
        if (null == markerService) {
            String msg = "Faled to get servlet.login.marker.service service name";
            System.out.println(msg);
            throw new Error(msg);
        }
        
        // get UamsMarker(servlet.login.marker.service) through UamsSystem services register
        // used to add created ticket (UAMS Session) to http session 
        try {
            marker = (UamsMarker) UamsSystem.getService(null, markerService);
        } catch (Exception e) {
            String msg = UamsException.getNestedMessage("Faled to get servlet.login.marker.service service", e);
            System.out.println(msg);
            throw new Error(msg);
        }
        
        // Create History LRU Data hashTable and random value ctx generator
        // get random generartor algorithm name (as set by servlet.login.random.algorithm
        String randomAlgorithm = propsReaderService.getString(null, PN_LOGIN_RAND_ALGORITHM,
                DEFAULT_LOGIN_RAND_ALGORITHM);
        // The random generator and context table are built together; an unknown algorithm name or
        // a failing property read ends init with one generic Error.
        try {
            
            // create unigue random value generator
            random = SecureRandom.getInstance(randomAlgorithm);
            // Seeds the generator with 8 bytes from generateSeed; saveCtx then draws one 64-bit
            // value per saved context.
            random.setSeed(random.generateSeed(8));
            
            // read history properties (size, ttl) and create login context history LRU data hashTable
            int ctxHistorySize = UamsSystem.getPropertyInt(PN_CTX_HISTORY_SIZE, DEFAULT_CTX_HISTORY_SIZE);
            // Size and TTL are read through UamsSystem.getPropertyInt rather than the properties
            // reader used elsewhere in init, with defaults of 10000 and 3000.
            int ctxHistoryTtl = UamsSystem.getPropertyInt(PN_CTX_HISTORY_TTL, DEFAULT_CTX_HISTORY_TTL);
            ctxHistoryLRU = new LRUTable(ctxHistorySize, ctxHistoryTtl);
            
            
        } catch (Exception e) {
            String msg = UamsException.getNestedMessage("failed: ", e);
            DebugLog.log("N/A", msg);
            
            throw new Error(msg);
        }
        
        try {
            host = InetAddress.getLocalHost().getHostName();
            
        } catch (Exception e) {
            String msg = UamsException.getNestedMessage("Failed to obtain host name: ", e);
            DebugLog.log("NA", e);
            throw new Error(msg);
        }
    }
    
    /**
     * Container entry point; stores the config, then repeats the full initialization the
     * constructor already ran.
     */
    public void init(FilterConfig filterConfig) throws ServletException {
        this.config = filterConfig;
        init();
        
    }
    
    /**
     * Only drops the config; services, the context table and the random generator stay as they
     * are.
     */
    public void destroy() {
        this.config = null;
    }
    
    public FilterConfig getFilterConfig() {
        return this.config;
    }
    
    public void setFilterConfig(FilterConfig filterConfig) {
        this.config = filterConfig;
    }
    
    /**
     * Content type and no-cache header are set before any branch, so they apply to passed-through
     * requests and redirects alike. Checks run in this order: security flag, forms path, logout
     * URL, ticket validity, then login or pass-through.
     */
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException,
            ServletException {
        
        ((HttpServletResponse) res).setContentType("text/html; charset=UTF-8");
        // prevent the browser from caching the page
        ((HttpServletResponse) res).addHeader("Cache-Control", "no-cache");
        
        // getSession() creates a session when none exists, so each filtered request ends up with
        // one, even when security is off or the path is a forms path.
        HttpSession session = ((HttpServletRequest) req).getSession();
        if (!securityOn) {
            chain.doFilter(req, res);
            return;
        }
        
        // getRequestURL excludes the query string; login redirects append rebuilt parameters to
        // it, and logout parses it for APP_ID and a message.
        String url = ((HttpServletRequest) req).getRequestURL().toString();
        if (isFormsRequest((HttpServletRequest) req)) {
            // requests for the login forms and their images pass through unchecked
            chain.doFilter(req, res);
            return;
        }
        
        // Any URL containing Logout, anywhere and case-sensitively, triggers logout, whether or
        // not a ticket is present.
        if (url.indexOf(UAMS_LOGOUT) != -1) {
            logout(req, res, url, null);
            return;
        }
        // Key of a saved unfinished login, present when an earlier CONTINUE_NEEDED redirect
        // appended ctx=<hex key>.
        String ctxValue = req.getParameter(CTX_KEY);
        String loginTkt = loginService.getTicket(req);
        boolean isValidTkt = false;
        
        // Validation runs only when a ticket exists; isValidTkt stays false otherwise, and a
        // validation error becomes an Error instead of a redirect.
        if (null != loginTkt) {
            try {
                isValidTkt = loginService.isValidTicket(req, res);
            } catch (UamsOperationException e) {
                e.printStackTrace();
                throw new Error(UamsException.getNestedMessage("UAMS Login Filter Internal error", e));
            }
        }
        
        // A present but invalid ticket ends in logout with an expiry message, so the request is
        // not passed on.
        if ((null != loginTkt) && !isValidTkt) {
            logout(req, res, url,
                    "Your user session is not valid, probably due to user session expiration");
            return;
        }
        
        if (null == loginTkt) {	// not logged in yet.
            
            // A non-empty APP_ID parameter is stored in the session; without one, the session
            // value from an earlier request is used. Example: a first request with APP_ID=crm
            // stores crm, and the later request carrying only ctx reads crm from the session.
            String appId = req.getParameter("APP_ID");
            if ((null != appId) && (!appId.equals(""))) {
                session.setAttribute(APP_ID, appId);
            } else {
                appId = (String) session.getAttribute(APP_ID);
                if ((null == appId) || (appId.equals(""))) {
                    String errorMessage = "Application Id was not received in url";
                    
                    try {
                        // The reject URL is built from the forms URL here, and the error text is
                        // URL-encoded by LoginFilter.encodeParam before being appended.
                        rejectPage = infoCollector.getUamsFormsUrl(req) + PN_UAMS_REJECT_PAGE_NAME;
                    } catch (UamsOperationException e1) {
                        throw new Error("Url to reject page is not configured ");
                    }
                    ((HttpServletResponse) res).sendRedirect(rejectPage + "?error=" + LoginFilter.encodeParam(errorMessage));
                    return;
                }
            }
            
            // These locals shadow the username and password fields, which hold parameter names,
            // not values.
            String username = req.getParameter(USERNAME);
            String password = req.getParameter(PASSWORD);
            String environment = req.getParameter(ENVIRONMENT);
            String isDirectLoginCallStr = req.getParameter(DIRECTLOGIN);
            boolean isDirectLoginCall = false;
            // A direct login needs all three values non-null and DIRECTLOGIN equal to Y ignoring
            // case; an empty string still counts as present.
            if (null != username && null != password && null != environment && (null != isDirectLoginCallStr)
                    && (isDirectLoginCallStr.equalsIgnoreCase("Y"))) {
                isDirectLoginCall = true;
            }
            UamsLoginContext generalCtx;
            
            if (isDirectLoginCall) {
                // The extra login data carries the application id and the selected environment,
                // the latter under EnvironmentAdditionalData.SELECTED_USER_ENV_KEY.
                Hashtable additionalData = new Hashtable(2);
                additionalData.put("appId", appId);
                additionalData.put(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY, environment);
                // The direct login gets the client's remote host and this server's host name; the
                // branches below cast its result to UamsDirectLoginContext to read
                // getErrorMessage.
                generalCtx = directLoginService.login(null, username,
                        new UamsPasswordCredential(password), null, 0L, req.getRemoteHost(), host, additionalData);
                Tracer.TRACE("Client host: " + req.getRemoteHost());
            } else if (null == ctxValue) {
                // Starts a fresh form login with nothing saved.
                generalCtx = loginService.login(req, res);
            } else {
                // continue a login that is in progress with its saved context
                generalCtx = loginService.login(getCtx(ctxValue), req, res);
            }
            // if ctx==null then filter has redirected the client
            if (null == generalCtx) {
                return;
            }
            // The status selects the response; a status other than the four cases below falls out
            // of the switch with no redirect and no call down the chain.
            int lastResult = generalCtx.getStatus();
            switch (lastResult) {
                case UamsLoginContext.COMPLETE: // logged in
                    
                    // On completion the saved context, if any, is removed so its key no longer
                    // resolves in getCtx.
                    String keyValue = req.getParameter(CTX_KEY);
                    if (null != keyValue) {
                        // Table access is synchronized on the filter, the same lock saveCtx and
                        // getCtx hold.
                        synchronized (this) {
                            this.ctxHistoryLRU.remove(keyValue);
                        }
                        Tracer.TRACE(keyValue + " was removed from hashTable");	
                    } 
                    
                    loginTkt = generalCtx.getTicket();
                    
                    //set initial ticket to the response wrapper
                    try {
                        // The initial ticket goes onto the response through the marker service;
                        // the ticket extended with the app id is put on the request below.
                        marker.setTicket(res, ticketAttrHelper.getInitTicket(null, loginTkt));
                    } catch (UamsException e1) {
                        e1.printStackTrace();
                        throw new Error(UamsException
                                .getNestedMessage(
                                        "UAMS Direct Login Filter Internal error ,couldn't ticketAttrHelper.getInitTicket",
                                        e1));
                    }
                    
                    
                    //Set extended attributes to ticket.
                    try {
                        //Create extended attribute object (appID)	  
                        UamsTicketAttributeImpl attrImpl = new UamsTicketAttributeImpl("appId");
                        attrImpl.add(appId);
                        //set the extended ticket to the http request	  
                        req.setAttribute(TICKET_ATT, ticketAttrHelper.setAttributes(null, loginTkt,
                                new UamsTicketAttribute[] { attrImpl }, null));
                    } catch (UamsException e) {
                        e.printStackTrace();
                        throw new Error(UamsException
                                .getNestedMessage("UAMS Login Filter Internal error ,couldn't get extendedTkt", e));
                    }
                    
                    // get profile and appIds from UamsLoginContext and save those values in HttpSession 
                    Hashtable profile = generalCtx.getProfile();
                    // The local appId is overwritten with the profile's value before being stored,
                    // so the session keeps what the login reports.
                    appId = (String) profile.get("appId");
                    session.setAttribute(PROFILE_ATT, profile);
                    session.setAttribute(APP_ID, appId);
                    ((HttpServletResponse) res).sendRedirect(url);
                    
                    
                    // After storing the profile the client is redirected to the requested URL
                    // without its original parameters, instead of this request being passed down
                    // the chain.
                    break;
                case UamsLoginContext.CONTINUE_NEEDED: // login not finished yet, keep its context
                    // For a direct login, CONTINUE_NEEDED is reported like a failure, with the
                    // direct context's message when reasons are shown.
                    if (isDirectLoginCall) {
                        try {
                            failurePage = infoCollector.getUamsFormsUrl(req) + PN_UAMS_FAILURE_PAGE_NAME;
                        } catch (UamsOperationException e1) {
                            throw new Error("Url to failure page is not configured ");
                        }
                        if (presentFailureMessage) {
                            String encodedString = convertForHtml(((UamsDirectLoginContext)generalCtx).getErrorMessage());
                            ((HttpServletResponse) res).sendRedirect(failurePage + "?failureMessage=" + LoginFilter.encodeParam(encodedString));
                        } else {
                            ((HttpServletResponse) res).sendRedirect(failurePage);
                        }
                    } else {
                        // For a form login the context is saved under a new random key, and the
                        // client returns to the same URL with its parameters rebuilt and ctx
                        // appended. Example: /app/home with APP_ID=crm and key 3f2a gives
                        // /app/home?APP_ID=crm&ctx=3f2a; with no other parameters it gives
                        // /app/home?ctx=3f2a.
                        ctxValue = saveCtx(generalCtx);
                        String params = getParams(req);
                        String termin = (params.equals("") ? "?" : "&");
                        ((HttpServletResponse) res).sendRedirect(url + params + termin + CTX_KEY + "="
                                + ctxValue);
                    }
                    break;
                case UamsLoginContext.FAILURE: // login failed
                    try {
                        // Failure goes to the failure page in each case; only whether a reason is
                        // added to the query depends on the flags.
                        failurePage = infoCollector.getUamsFormsUrl(req) + PN_UAMS_FAILURE_PAGE_NAME;
                    } catch (UamsOperationException e1) {
                        throw new Error("Url to failure page is not configured ");
                    }
                    // a context that failed before reaching the LoginSP (a lost ctx) carries no profile, so no reason
                    if (presentFailureMessage && (isDirectLoginCall || null != generalCtx.getProfile())) {
                        String encodedString;
                        if (isDirectLoginCall) {
                            encodedString = convertForHtml(((UamsDirectLoginContext)generalCtx).getErrorMessage());
                        } else {
                            // failure message is taken from the profile
                            encodedString = convertForHtml((String) generalCtx.getProfile().get("FailureErrorMessage"));
                        }
                        ((HttpServletResponse) res).sendRedirect(failurePage + "?failureMessage=" + LoginFilter.encodeParam(encodedString));
                    } else {
                        ((HttpServletResponse) res).sendRedirect(failurePage);
                    }
                    break;
                case UamsLoginContext.REJECTED: // login rejected
                    // A rejected direct login goes to the failure page, not the reject page.
                    if (isDirectLoginCall) {
                        try {
                            failurePage = infoCollector.getUamsFormsUrl(req) + PN_UAMS_FAILURE_PAGE_NAME;
                        } catch (UamsOperationException e1) {
                            throw new Error("Url to failure page is not configured ");
                        }
                        if (presentFailureMessage) {
                            String encodedString = convertForHtml(((UamsDirectLoginContext)generalCtx).getErrorMessage());
                            ((HttpServletResponse) res).sendRedirect(failurePage + "?failureMessage=" + LoginFilter.encodeParam(encodedString));
                        } else {
                            ((HttpServletResponse) res).sendRedirect(failurePage);
                        }
                    } else {
                        // For a rejected form login the saved context is dropped and the profile
                        // decides between the reject page and a retry.
                        keyValue = req.getParameter(CTX_KEY);
                        if (null != keyValue) {
                            synchronized (this) {
                                this.ctxHistoryLRU.remove(keyValue);
                            }
                            Tracer.TRACE(keyValue + " was removed from hashTable");
                        }
                        
                        profile = generalCtx.getProfile();
                        String errMessage = (String) profile.get("RejectErrorMessage");
                        // IsFatal true sends the user to the reject page with the message; false
                        // sends them back to the same URL with their parameters and an
                        // errorMessage parameter.
                        Boolean isFatal = ((Boolean) profile.get("IsFatal"));
                        if (isFatal.booleanValue()) {
                            try {
                                rejectPage = infoCollector.getUamsFormsUrl(req) + PN_UAMS_REJECT_PAGE_NAME;
                            } catch (UamsOperationException e1) {
                                throw new Error("Url to reject page is not configured ");
                            }
                            ((HttpServletResponse) res).sendRedirect(rejectPage + "?error=" + LoginFilter.encodeParam(errMessage));
                        } else {
                            // getUserParams omits ctx and the password fields, so the retry starts
                            // a new login with the user's other inputs. Example: /app/login with
                            // USERNAME=u1 and PASSWORD=x gives
                            // /app/login?USERNAME=u1&errorMessage=...
                            String params = getUserParams(req);
                            String termin = (params.equals("") ? "?" : "&");
                            ((HttpServletResponse) res).sendRedirect(url + params + termin + "errorMessage="
                                    + LoginFilter.encodeParam(errMessage));
                        }
                    }
                    break;
            }
            
        } else {
            // A present ticket that failed validation has already returned through logout, so this
            // test holds whenever this branch is reached.
            if (isValidTkt) {
                // already logged in: pass the request on with the ticket and profile
                loginTkt = loginService.getTicket(req);
                // A non-empty APP_ID on a logged-in request switches applications: the old session
                // is invalidated and a new one gets the profile loaded for that id.
                String appId = req.getParameter("APP_ID");
                if ((null != appId) && (!appId.equals(""))) {
                    session.invalidate();
                    HttpSession httpSession = ((HttpServletRequest) req).getSession(true);
                    Hashtable httpProfile = null;
                    try {
                        httpProfile = profileService.getProfile(loginTkt, appId);
                    } catch (UamsException e) {
                        e.printStackTrace();
                        throw new Error(UamsException
                                .getNestedMessage("UAMS Login Filter Internal error, couldn't get profile", e));
                    }
                    httpSession.setAttribute(PROFILE_ATT, httpProfile);
                    httpSession.setAttribute(APP_ID, appId);
                } else {
                    // Without APP_ID the id comes from the session; when neither has one, the
                    // request passes on with no ticket attribute set.
                    appId = (String) session.getAttribute(APP_ID);
                }
                if (!((null == appId) || (appId.equals("")))) {
                    try {
                        //Create extended attribute object (appID)	  
                        UamsTicketAttributeImpl attrImpl = new UamsTicketAttributeImpl("appId");
                        attrImpl.add(appId);
                        //set the extended ticket to the http request	  
                        req.setAttribute(TICKET_ATT, ticketAttrHelper.setAttributes(null, loginTkt,
                                new UamsTicketAttribute[] { attrImpl }, null));
                    } catch (UamsException e) {
                        e.printStackTrace();
                        throw new Error(UamsException
                                .getNestedMessage(
                                        "UAMS Login Filter Internal error, couldn't get extendedTkt", e));
                    }
                }
                // The only call down the chain for a request with security on that is not a forms
                // request.
                chain.doFilter(req, res);
            }
            
        }
        
    }
    
    /**
     * Logs out the current ticket if there is one, clears the session, and redirects to the logout
     * page carrying the app id and an optional message.
     */
    protected void logout(ServletRequest req, ServletResponse res, String url, String errMessage) throws IOException {
        
        // Logout is sent to the login service only when the request has a ticket; the session is
        // cleared either way.
        String loginTkt = loginService.getTicket(req);
        
        if (null != loginTkt) {
            loginService.logout(res, loginTkt);
        }
        
        try {
            logoutPage = infoCollector.getUamsFormsUrl(req) + PN_UAMS_LOGOUT_PAGE_NAME;
        } catch (UamsOperationException e1) {
            throw new Error("Url to logout page is not configured ");
        }
        
        // The caller's message is URL-encoded here; a message cut from the URL below is used as
        // found.
        if (null != errMessage) {
            errMessage = LoginFilter.encodeParam(errMessage);
        }
        //	do not change the below lines order !!!
        String queryString = null;
        // The app id must be read before invalidate, which discards the session attributes; the
        // session value wins over the APP_ID parameter.
        HttpSession httpSession = ((HttpServletRequest) req).getSession();
        String appId = (String) httpSession.getAttribute("app_id");
        if (null == appId) {
            appId = ((HttpServletRequest) req).getParameter("APP_ID");
        }
        if (null != appId) {
            queryString = "APP_ID=" + appId;
        }
        
        httpSession.invalidate();
        // A new session is created after invalidation; nothing is stored in it here.
        httpSession = ((HttpServletRequest) req).getSession(true);
        
        // An APP_ID found in the URL overrides the earlier value, taking text up to the first
        // ampersand. Example: /x/Logout/APP_ID=crm&message=bye gives the query APP_ID=crm and the
        // message bye.
        int appIdIndex = url.indexOf("APP_ID");
        int andIndex = url.indexOf("&");
        if (appIdIndex != -1) {
            if (andIndex != -1) {
                queryString = url.substring(appIdIndex, andIndex);
            } else {
                queryString = url.substring(appIdIndex);
            }
        }
        if (andIndex != -1) {
            // skip the 9 characters of "&message=" to reach the message
            errMessage = url.substring(andIndex + 9);
        }
        
        try {
            // The four combinations of message and query string choose the redirect; when present,
            // the message comes first as message=.
            if ((null != errMessage) && (null != queryString)) {
                ((HttpServletResponse) res).sendRedirect(logoutPage + "?message=" + errMessage + "&"
                        + queryString);
            } else if ((null != errMessage) && (null == queryString)) {
                ((HttpServletResponse) res).sendRedirect(logoutPage + "?message=" + errMessage);
            } else if ((null == errMessage) && (null != queryString)) {
                ((HttpServletResponse) res).sendRedirect(logoutPage + "?" + queryString);
            } else if ((null == errMessage) && (null == queryString)) {
                ((HttpServletResponse) res).sendRedirect(logoutPage);
            }
            
        } catch (IOException e) {
            throw e;
        }
    }
    
    // true when a segment of the request servlet path names the forms folder or its images folder
    private boolean isFormsRequest(HttpServletRequest request) {
        // A null servlet path is treated as empty, which has no segments and so is not a forms
        // request.
        String path = (null != request.getServletPath()) ? request.getServletPath() : "";
        StringTokenizer st = new StringTokenizer(path, "/");
        while (st.hasMoreTokens()) {
            String segment = st.nextToken();
            if (segment.equals(UAMS_FORMS_DIR) || segment.equals(UAMS_FORMS_IMAGES)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * The key is the random 64-bit value in hex without padding, e.g. 255 becomes ff and -1
     * becomes ffffffffffffffff.
     */
    protected synchronized String saveCtx(UamsLoginContext ctx) {
        String ctxKey = Long.toHexString(random.nextLong());
        this.ctxHistoryLRU.put(ctxKey, ctx);
        return ctxKey;
    }
    
    /**
     * Returns null when the table gives no result for the key.
     */
    protected synchronized UamsLoginContext getCtx(String ctxValue) {
        	    
    	CacheResult result = this.ctxHistoryLRU.get(ctxValue);
    	return (UamsLoginContext) ((null != result) ? result.getObject(): null);
    }
    
    /**
     * Rebuilds the request's parameters as a query string starting with ?, encoding each value and
     * skipping ctx, errorMessage and the three password fields; only the first value of a
     * multi-valued parameter is kept. Example: a=1 and ctx=9 give ?a=1, and no remaining
     * parameters give an empty string.
     */
    protected String getParams(ServletRequest req) {
        
        StringBuffer encodedParams = new StringBuffer();
        boolean first = true;
        
        Enumeration enm = req.getParameterNames();
        String paramName;
        String paramValue;
        
        while (enm.hasMoreElements()) {
            paramName = (String) enm.nextElement();
            paramValue = req.getParameter(paramName);
            if (paramName.equals(CTX_KEY) || paramName.equals(errorMessage) || paramName.equals(
                    password) || paramName.equals(new_pwd) || paramName.equals(this.verify_pwd)) {
                continue;
            }
            if (first) {
                first = false;
                encodedParams.append("?").append(paramName).append("=").append(LoginFilter.encodeParam(paramValue));
            } else {
                encodedParams.append("&").append(paramName).append("=").append(LoginFilter.encodeParam(paramValue));
            }
        }// while 
        
        return encodedParams.toString();
    }
    
    /**
     * Gives the same result as getParams: the same five names are skipped, only tested in a
     * different order.
     */
    protected String getUserParams(ServletRequest req) {
        
        StringBuffer encodedParams = new StringBuffer();
        boolean first = true;
        
        Enumeration enm = req.getParameterNames();
        String paramName;
        String paramValue;
        
        while (enm.hasMoreElements()) {
            paramName = (String) enm.nextElement();
            paramValue = req.getParameter(paramName);
            if (paramName.equals(password) || paramName.equals(CTX_KEY) || paramName.equals(
                    errorMessage) || paramName.equals(new_pwd) || paramName.equals(this.verify_pwd)) {
                continue;
            }
            if (first) {
                first = false;
                encodedParams.append("?").append(paramName).append("=").append(LoginFilter.encodeParam(paramValue));
            } else {
                encodedParams.append("&").append(paramName).append("=").append(LoginFilter.encodeParam(paramValue));
            }
        }// while 
        
        return encodedParams.toString();
    }
    
    // turns each line of the text into a line ending with <br>
    protected String convertForHtml(String s) {
        // Carriage returns and line feeds both split the text, and empty lines drop out, so a\r\nb
        // gives a<br>b<br>.
        StringTokenizer st = new StringTokenizer(s, "\n\r");
        StringBuffer outString = new StringBuffer();
        while (st.hasMoreTokens()) {
            outString.append(st.nextToken()).append("<br>");
        }
        return outString.toString();
    }
    
}

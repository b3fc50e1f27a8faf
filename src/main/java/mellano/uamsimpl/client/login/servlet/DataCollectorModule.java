/*
 * Gathers a username and password from servlet request parameters, or redirects the browser to a
 * login or change-password JSP when they are absent. init must run first: it resolves the
 * system-properties reader from the management context, loads the LoginInfoCollector that supplies
 * the base forms URL, and fixes the parameter names, locale, credential lifetime and local host
 * name that the inner DataCollector reads. The change-password path takes two calls: the first
 * stores a GO_TOSRV flag in the login context profile and redirects, and a later call that finds
 * the flag and all three parameters returns login data carrying the new credential.
 */
package mellano.uamsimpl.client.login.servlet;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.servlet.UamsDataCollector;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.shared.login.CredChangeNotVerifiedAdditionalData;
import mellano.uamsimpl.shared.login.CredExpiredRespAdditionalData;
import mellano.uamsimpl.shared.service.UamsSystemPropertiesReader;
import mellano.uamsimpl.shared.utils.Tracer;
import mellano.uamsimpl.shared.utils.resource.UamsLanguageResource;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DataCollectorModule
    extends UamsAbstractModule {

  /**
   * Built while the module object is constructed, through the overridable createService factory;
   * terminate clears it, after which getService returns null.
   */
  protected UamsService dataCollector = createService();

  /**
   * Request parameter names used when the module configuration does not set the matching PN_ keys
   * below.
   */
  protected String DEFAULT_PN_USERNAME = "USERNAME";
  protected String DEFAULT_PN_CREDENTIAL = "PASSWORD";
  protected String DEFAULT_PN_NEW_CREDENTIAL = "NEW_PASSWORD";
  protected String PN_USERNAME = "servlet.datacollector.username";
  protected String PN_CREDENTIAL = "servlet.datacollector.password";
  protected String PN_NEW_CREDENTIAL = "servlet.datacollector.new_password";
  protected String PN_NEW_CREDENTIALS_EXPIRATION =
      "new.credential.expiration";
  protected String PN_UAMS_PROPS_READER = "servlet.datacollector.syspropsreader";

  /**
   * Fallback texts used when UamsLanguageResource has no entry for the matching key under the
   * current locale.
   */
  protected static final String PASSWORD_EXPIRED_DEFAULT =
      "Password has expired and must be replaced";
  protected static final String INVALID_NEW_PASSWORD_DEFAULT =
      "Invalid new password. Password does not apply to password validation policy.";
  protected static final String PASSWORD_EXPIRED =
      "DATACOLLECTORMODULE.password_expired";
  protected static final String INVALID_NEW_PASSWORD =
      "DATACOLLECTORMODULE.invalid_new_password";

  /**
   * Lifetime of a new password in days; init turns it into milliseconds in credExpiration.
   */
  protected int DEFAULT_NEW_CREDENTIALS_EXPIRATION = 30;
  protected long credExpiration;

  public static final String PN_UAMS_LOGIN_FORM_NAME = "/LoginForm.jsp";
  public static final String PN_UAMS_CHANGE_PWD_FORM_NAME =
      "/ChangePasswordForm.jsp";

  protected String loginForm = null;
  protected String changePwdForm = null;
  /**
   * TARGET_TAG names the query parameter carrying the original request URL; GO_TOSERVER is the
   * profile key marking that the change-password form has been shown.
   */
  protected String TARGET_TAG = "target";
  protected String GO_TOSERVER = "GO_TOSRV";

  /**
   * These hold the names of request parameters, not user values; init sets them from the module
   * configuration.
   */
  protected String username = null;
  protected String cred = null;
  protected String new_cred = null;
  protected String localHost = null;

  protected UamsSystemPropertiesReader propsReaderService = null;
  protected LoginInfoCollector infoCollector = null;

  /**
   * Stays the JVM default unless init finds both a language and a country.
   */
  protected Locale locale = Locale.getDefault();

  protected UamsService createService() {
    return new DataCollector();
  }

  public UamsModuleDescriptor introduce() {
    return null;
  }

  public void init(UamsModuleManagmentContext ctx, UamsConfigProperties prop)
      throws UamsOperationException {

    // Without the reader service name nothing else can be set up, so init stops here with a
    // configuration error.
    String serviceName = prop.getString(PN_UAMS_PROPS_READER, null);
    if (serviceName == null) {
      throw new UamsConfigurationException(
          "not configured: " + PN_UAMS_PROPS_READER);
    }

    propsReaderService = (UamsSystemPropertiesReader) ctx.lookup(
        serviceName);
    if (propsReaderService == null) {
      throw new UamsOperationException(
          "PropsReaderService service not found: " +
          serviceName);
    }

    // The class is created reflectively and needs a public no-argument constructor; a missing
    // class, a failed constructor or a class of the wrong type all end in UamsOperationException.
    String infoCollectorClassName =
        propsReaderService.getString(null, "info.collector.class",
                                     LoginFilter.DEFAULT_INFO_COLLECTOR);

    try {
      infoCollector = (LoginInfoCollector) Class.forName(
          infoCollectorClassName).newInstance();
    }
    catch (Exception ex) {
      String msg = UamsException.getNestedMessage(
          "UamsSystem error: failed to load info collector class " +
          infoCollectorClassName,
          ex);
      System.out.println(msg);
      throw new UamsOperationException(msg);
    }

    username = prop.getString(PN_USERNAME, DEFAULT_PN_USERNAME);
    cred = prop.getString(PN_CREDENTIAL, DEFAULT_PN_CREDENTIAL);
    new_cred = prop.getString(PN_NEW_CREDENTIAL, DEFAULT_PN_NEW_CREDENTIAL);

    String language = propsReaderService.getString(null,
        "servlet.locale.language", null);
    String country = propsReaderService.getString(null,
        "servlet.locale.country", null);

    // If only one of the two values is set, the default locale is kept.
    if (language != null && country != null) {
      locale = new Locale(language, country);
    }

    // The cast applies to the int from getInt before the multiplications, so the product is
    // computed in long; with the default 30 days it is 2,592,000,000 ms, which would overflow an
    // int.
    credExpiration = (long) prop.getInt(PN_NEW_CREDENTIALS_EXPIRATION,
        DEFAULT_NEW_CREDENTIALS_EXPIRATION) * 24 * 60 * 60 * 1000;
    try {
      // The host name is reused as both host values in every LoginInputData built by
      // DataCollector.
      localHost = InetAddress.getLocalHost().getHostName();
    }
    catch (Exception ex) {
      String msg = UamsException.getNestedMessage("failed: ",
                                                  ex);
      System.out.println(msg);
      throw new UamsOperationException(msg);
    }
  }

  public void terminate() throws UamsOperationException {
    dataCollector = null;
  }

  public UamsService getService() {
    return dataCollector;
  }

  public class DataCollector
      implements UamsDataCollector, UamsService {

    public DataCollector() {
      super();
    }

    /**
     * With both username and password parameters present, this returns login data. Otherwise it
     * redirects to the login form and returns null. Failures while building or sending the
     * redirect are raised as UamsOperationException.
     */
    public UamsLoginInputData collectLoginData(ServletRequest request,
                                               ServletResponse response) throws
        UamsOperationException {

      String name = request.getParameter(username);
      String password = request.getParameter(cred);

      // Both parameters must be present; an empty string counts as present.
      if (name != null && password != null) {
        UamsPasswordCredential cred = new UamsPasswordCredential(

            password);
        return new LoginInputData(name, cred, null, 0, localHost, localHost,
                                  null);
      }

      try {
        String url = infoCollector.getUamsFormsUrl(request) + "/LoginForm.jsp";
        url += prepareForwardURL(request);

        // getPartParams drops errorMessage, so it is added here exactly once, encoded.
        if (request.getParameter("errorMessage") != null)
          if (url.indexOf("?") != -1)
            url += "&errorMessage=" +
                encodeParam(request.getParameter("errorMessage"));
          else
            url += "?errorMessage=" +
                encodeParam(request.getParameter("errorMessage"));

        System.out.println("******* DC: url = " + url);
        HttpServletResponse res = (HttpServletResponse) response;
        res.sendRedirect(url);
      }
      catch (Throwable ex) {
        throw new UamsOperationException(UamsException.getNestedMessage(
            "failed to redirect to login form", ex));
      }

      // null tells the caller a redirect was sent and no login data is available yet.
      return null;
    }

    public UamsLoginInputData collectLoginData(UamsLoginContext loginContext,
                                               ServletRequest request,
                                               ServletResponse response)
        throws UamsOperationException {

      Object storedInteractData = null;
      String Msg = null;
      boolean isGoToSrv = false;

      // Throws if the context, its profile or the interactData entry is missing, or if the entry
      // has an unknown type.
      storedInteractData = getStoredInteractionData(loginContext);
      int id = 0;
      // Both known cases choose a localized message and read the GO_TOSRV flag, which is absent,
      // and so false, until the change-password form has been shown once.
      if (storedInteractData instanceof CredExpiredRespAdditionalData) {
        Msg = UamsLanguageResource.getString(PASSWORD_EXPIRED, locale);
        if (Msg == null)
          Msg = PASSWORD_EXPIRED_DEFAULT;
        Tracer.TRACE("Old cred expired and must be replaced.");
        Object obGts = loginContext.getProfile().get(GO_TOSERVER);
        isGoToSrv = (obGts == null) ? false : ( (Boolean) obGts).booleanValue();
      }
      else if (storedInteractData instanceof CredChangeNotVerifiedAdditionalData) {
        Msg = UamsLanguageResource.getString(INVALID_NEW_PASSWORD, locale);
        if (Msg == null)
          Msg = INVALID_NEW_PASSWORD_DEFAULT;
        Tracer.TRACE("You have entered an invalid password. Please try another.");
        Object obGts = loginContext.getProfile().get(GO_TOSERVER);
        isGoToSrv = (obGts == null) ? false : ( (Boolean) obGts).booleanValue();
      }
      else {
        return null;
      }

      String name = request.getParameter(username);
      String password = request.getParameter(cred);
      String new_password = request.getParameter(new_cred);
      String pwdTarget = request.getParameter("PWD_TARGET");
      String pwdReason = null;

      // Login data is built only after the form has been shown; on the first pass the code
      // redirects even when all three parameters are present.
      if (name != null && password != null && new_password != null && isGoToSrv) {
        UamsPasswordCredential cred = new UamsPasswordCredential(
            password);

        // The new credential expires credExpiration ms from now, 30 days ahead with the default
        // setting.
        long exp = System.currentTimeMillis() + credExpiration;
        UamsPasswordCredential new_cred = new UamsPasswordCredential(
            new_password,
            exp);
        // The new credential travels in the table under new_credential, while the old password
        // stays the primary credential.
        Hashtable newCreds = new Hashtable();
        newCreds.put("new_credential", new_cred);
        return new LoginInputData(name, cred, pwdTarget, 1L,
                                  localHost, localHost, newCreds);

      }
      else {
        String url = null;
        try {
          // Setting the flag before redirecting is what lets the next call pass the check above
          // and return data.
          url = infoCollector.getUamsFormsUrl(request) +
              "/ChangePasswordForm.jsp";
          // mark that the change password form has been shown
          loginContext.getProfile().put(GO_TOSERVER, Boolean.TRUE);
          url += prepareForwardURL(request);
          // The output of prepareForwardURL always begins with ?, so further parameters join with
          // &; sign carries the message and m_user the username.
          url += "&sign=" + encodeParam(Msg) + "&m_user=" + encodeParam(name);
          System.out.println("******* DC change pwd: url = " + url);
          HttpServletResponse res = (HttpServletResponse) response;
          res.sendRedirect(url);
        }
        catch (Throwable ex) {
          String msg = UamsException.getNestedMessage(
              "failed to redirect to change password form", ex);
          System.out.println(msg);
          throw new UamsOperationException(msg);
        }

        return null;

      }
    }

    /**
     * Accepts exactly the two types that the context-based collectLoginData handles.
     */
    protected boolean checkKnownResponseTypes(Object storedData) {
      if ((storedData instanceof CredExpiredRespAdditionalData) ||
          (storedData instanceof CredChangeNotVerifiedAdditionalData)) {
        return true;
      }
      return false;
    }

    protected Object getStoredInteractionData(UamsLoginContext loginContext)
        throws UamsOperationException {
      if (loginContext == null) {
        throw new UamsOperationException("context is missing");
      }

      Object ret = null;
      Hashtable profile = loginContext.getProfile();
      if (profile != null && (ret = profile.get("interactData")) != null) {

        ret = profile.get("interactData");

        if (checkKnownResponseTypes(ret) == false) {
          System.out.println("Unknown response type: " +
                             ret.getClass().getName());
          throw new UamsOperationException("unknown response type: " +
              ret.getClass().getName());
        }
      }
      else {
        throw new UamsOperationException("interaction data missing");
      }

      return ret;
    } //getStoredInteractionData

    /**
     * The query string gets the kept request parameters plus target, the encoded request URL;
     * getRequestURL leaves out the query string, so the original parameters survive only through
     * getPartParams.
     */
    protected String prepareForwardURL(ServletRequest request) {
      String parts = getPartParams(request);
      HttpServletRequest httpReq = (HttpServletRequest) request;
      StringBuffer requestURL = httpReq.getRequestURL();
      String url = "";
      if (parts != null) {
        url = parts + "&" + TARGET_TAG + '=' +
            encodeParam(requestURL.toString());
      }
      else {
        url = "?" + TARGET_TAG + '=' + encodeParam(requestURL.toString());
      }
      return url;
    }

    /**
     * Form encoding in UTF-8, so a space becomes +; null passes through unchanged. Every Java
     * platform must support UTF-8, so the catch only converts the checked exception.
     */
    private String encodeParam(String value) {
      if (value == null)
        return null;
      try {
        return URLEncoder.encode(value, "UTF-8");
      }
      catch (UnsupportedEncodingException ex) {
        throw new IllegalStateException(ex.getMessage());
      }
    }

    /**
     * Builds ?n1=v1&n2=v2 in the order the request enumerates its parameters, taking only the
     * first value of a multi-valued parameter; returns null when no parameter is left.
     */
    protected String getPartParams(ServletRequest request) {
      StringBuffer params = new StringBuffer();
      boolean first = true;

      Enumeration names = request.getParameterNames();
      String name = null;
      String value = null;
      while (names.hasMoreElements()) {
        name = (String) names.nextElement();
        value = request.getParameter(name);
        // skip password and message parameters
        if (name.equals("NEW_PASSWORD") || name.equals("PASSWORD") ||
            name.equals(cred) || name.equals(new_cred) ||
            name.equals("errorMessage") ||
            name.equals("sign")) {
          continue;
        }
        if (first) {
          first = false;
          params.append("?").append(encodeParam(name)).append("=")
              .append(encodeParam(value));
          continue;
        }
        params.append("&").append(encodeParam(name)).append("=")
            .append(encodeParam(value));
      } //while

      return (params.length() == 0) ? null : params.toString();
    }
  }
}

package mellano.uamsimpl.client.authentication.cred;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsSystem;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uams.auth.UamsAuthenticationService;
import mellano.uamsimpl.server.ejb.srv.PublicService;
import mellano.uamsimpl.server.ejb.srv.PublicServiceHome;

import java.util.Hashtable;
import java.util.Properties;

import javax.ejb.EJBObject;
import javax.naming.Context;
import javax.naming.InitialContext;

/**
 *  Remote implementation for UamsAuthenticationService.
 *  Uses EJB protocol.
 */
public class AuthServiceImpl implements UamsAuthenticationService {

  /**
   * User name credential for access to authentication service.
   */
  protected String m_user = null;

  /**
   * User password credential for access to authentication service.
   */
  protected String m_cred = null;

  /**
   * URL for authentication service.
   */
  protected String m_url = "t3://127.0.0.1";

  /**
   * Name of authentication service home-object.
   */
  protected String m_beanHomeName = "uams.PublicServiceHome"; 

  /**
   * InitialContext factory for authentication service.
   */
  protected String m_icFactory = "weblogic.jndi.TengahInitialContextFactory";

  /**
   * Authentication service url property name.
   */
  protected static final String PN_AUTH_SERVICE_URL = "authentication.service.url";

  /**
   * Authentication service user property name.
   */
  protected static final String PN_AUTH_SERVICE_USER = "authentication.service.user";

  /**
   * Authentication service credential property name.
   */
  protected static final String PN_AUTH_SERVICE_CRED = "authentication.service.cred";

  /**
   * Authentication service home-object name property name.
   */
  protected static final String PN_AUTH_SERVICE_HOMENAME = "authentication.service.homename";

  /**
   * Authentication service object-factory class property name.
   */
  protected static final String PN_AUTH_SERVICE_ICFACTORY = "authentication.service.factory";

  /**
   * Create a new AuthServiceImpl object and initialize its properties.
   */
  public AuthServiceImpl() {
    // Runs inside the constructor, so a subclass override of init runs before that subclass's own
    // fields are assigned.
    init();
  }

  /**
   * Performs the initialization of the AuthServiceImpl.
   */
  protected void init() {
    // Each property falls back to the current field value, so the field initializers act as the
    // defaults.
    m_url = UamsSystem.getProperty(PN_AUTH_SERVICE_URL, m_url);
    m_cred = UamsSystem.getProperty(PN_AUTH_SERVICE_CRED, m_cred);
    m_user = UamsSystem.getProperty(PN_AUTH_SERVICE_USER, m_user);
    m_beanHomeName = UamsSystem.getProperty(PN_AUTH_SERVICE_HOMENAME, m_beanHomeName);
    m_icFactory = UamsSystem.getProperty(PN_AUTH_SERVICE_ICFACTORY, m_icFactory);
  }

  /**
   * Create a new service instance for given parameters.
   * @param user The user name.
   * @param cred The user credential.
   * @param url A String object representing url connection string.
   */
  public AuthServiceImpl(String user, String cred, String url) {
    // This constructor skips init, so no properties are read and home name and factory keep their
    // field defaults.
    m_user = user;
    m_cred = cred;
    m_url = url;
  }

  /**
   * Authenticate user, represented by credential param, and on success
   * returns Ticket credential. The ticket may be used in the future for 
   * implicit authentication.
   * @param ctx A UamsAuthenticationContext object representing UamsContext.
   * @param loginAs A String object representing way user was authenticated first time, like "globalLogin", "CSS2".
   * @param cred The UamsCredential object to use in order to authenticate the caller.
   * @param connectionId A String object representing connection id.
   * @param flags A bit set describing flags set for credential as LG_REQUIRED, LG_FORCE_GLOBAL, LG_VALIDATE_ONLY etc.
   * @param timeout A long value representing timeout for operation;
   * @param addInfo A Object object representing additional info.
   * @return UamsAuthenticationContext the resulted Authentication context.
   */
  public UamsAuthenticationContext authenticate(UamsAuthenticationContext ctx, String loginAs, UamsCredential cred, String connectionId, long flags, long timeout, Object addInfo) {
    // On any failure the context passed in is returned; if only remove() fails, the service's
    // result is still returned.
    UamsAuthenticationContext uascResult = ctx;
    try {
        PublicService authService = null;
        PublicServiceHome authHome = null;

        // A new initial context and bean are created for every call, and the bean is removed after
        // use.
        Context ic = getInitialContext();
        try {
          authHome = (PublicServiceHome) ic.lookup(m_beanHomeName);
          authService = authHome.create();
          try {
            uascResult = authService.authenticate(ctx, loginAs, cred, connectionId, flags, timeout, addInfo);
          } finally {
            ((EJBObject)authService).remove();
          }
        } finally {
          ic.close();
        }
    } catch (Exception e) {
        // Exceptions are printed rather than thrown, so callers learn the outcome only from the
        // returned context.
        String s = UamsException.getNestedMessage("Exception: ", e);
        System.out.println(s);
    }
    return uascResult;
  }

  /**
   * Get initial context in order to perform lookup operation.
   * @return An InitialContext object.
   * @throw Exception On any error getting the initial context
   */
  protected Context getInitialContext() throws Exception {
    // Properties is a Hashtable, so it can be passed directly to the InitialContext constructor.
    Hashtable h = new java.util.Properties();
    h.put(Context.INITIAL_CONTEXT_FACTORY, m_icFactory);
    h.put(Context.PROVIDER_URL, m_url);
    // Principal and credentials are sent only when a user is set; a null credential becomes an
    // empty string and stays stored in m_cred for later calls.
    if (m_user != null) {
      h.put(Context.SECURITY_PRINCIPAL, m_user);
      if (m_cred == null) {
        m_cred = "";
      }
      h.put(Context.SECURITY_CREDENTIALS, m_cred);
    }
    return new InitialContext(h);
  }
}

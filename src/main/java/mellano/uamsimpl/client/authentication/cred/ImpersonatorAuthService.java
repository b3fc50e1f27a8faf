package mellano.uamsimpl.client.authentication.cred;

import mellano.uams.UamsCredential;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uams.auth.UamsAuthenticationService;
import mellano.uams.auth.UamsTicketCredential;

/**
 *  Implementation for UamsAuthenticationService.
 *  Uses delegated UamsAuthenticationService instance for real authentication.
 */
public class ImpersonatorAuthService implements UamsAuthenticationService {

  /**
   * User name credential for access to authentication service.
   */
  protected String m_impUser = null;

  /**
   * User password credential for access to authentication service.
   */
  protected String m_impCred  = null;

  /**
   * Impersonator user property name.
   */
  protected static final String PN_IMPERSONATOR_AUTH_SERVICE_USER = "impersonator.auth.service.user";

  /**
   * Impersonator credential property name.
   */
  protected static final String PN_IMPERSONATOR_AUTH_SERVICE_CRED = "impersonator.auth.service.cred";

  /**
   * Delegate authentication service class name property name.
   */
  protected static final String PN_IMPERSONATOR_AUTH_SERVICE_DELEGATE = "impersonator.auth.service.delegate";

  /**
   * Default impersonator credentials.
   */
  protected static final String DEFAULT_IMPERSONATOR_AUTH_SERVICE_USER = null;

  /**
   * Default impersonator credentials.
   */
  protected static final String DEFAULT_IMPERSONATOR_AUTH_SERVICE_CRED = null;

  /**
   * Default impersonator delegate class name.
   */
  protected static final String DEAFULT_IMPERSONATOR_AUTH_SERVICE_DELEGATE = null;

  /**
   * Underlying delegate implementation for authentication services.
   */
  protected UamsAuthenticationService m_delegateAuthS = null;

  /**
   * Ticket credential taken from delegate authentication service. 
   * This ticket will be used to get impersonator rights.
   */
  protected String m_delegateTicket = null;

  /**
   * BIT mask for SINGLE SIGN ON flag.
   */
  public static final long SSO = 0x01000000;


  /**
   * Create a new delegate based ImpersonatorAuthService object and initialize its properties.
   */
  public ImpersonatorAuthService() {
    // User and credential default to null when the properties are absent.
    m_impUser = UamsSystem.getProperty(PN_IMPERSONATOR_AUTH_SERVICE_USER,
                                       DEFAULT_IMPERSONATOR_AUTH_SERVICE_USER);
    m_impCred = UamsSystem.getProperty(PN_IMPERSONATOR_AUTH_SERVICE_CRED,
                                       DEFAULT_IMPERSONATOR_AUTH_SERVICE_CRED);

    // The named class must implement UamsAuthenticationService and have an accessible no-argument
    // constructor for newInstance.
    String delegate =
      UamsSystem.getProperty(PN_IMPERSONATOR_AUTH_SERVICE_DELEGATE,
                             DEAFULT_IMPERSONATOR_AUTH_SERVICE_DELEGATE);

    // Any load, instantiation or cast failure becomes an Error, so no instance is built with an
    // unusable delegate.
    try {
      m_delegateAuthS = (delegate != null) ? (UamsAuthenticationService) Class.forName(delegate).newInstance() :
                                             null;
    } catch (Exception e) {
      e.printStackTrace();
      throw new Error("ImpersonatorAuthService >>> Failed initialize delegate authentication service . ");
    }
    if (m_delegateAuthS == null) {
      throw new Error("ImpersonatorAuthService >>> Failed initialize delegate authentication service . ");
    }

    // The impersonator logs in once, at construction, with a password credential and zero flags
    // and timeout; the ticket obtained is reused by every later authenticate call.
    UamsAuthenticationContext uascResult = m_delegateAuthS.authenticate(null,
                                                                        m_impUser,
                                                                        new UamsPasswordCredential(m_impCred),
                                                                        null,
                                                                        0,
                                                                        0,
                                                                        null);
    // status 1 means the authentication completed
    m_delegateTicket =
        (uascResult.getStatus() == UamsAuthenticationContext.COMPLETE) ?
        uascResult.getTicket() : null;

    // A status other than 1 or a null ticket both stop construction with an Error.
    if (m_delegateTicket == null) {
        throw new Error("ImpersonatorAuthService >>> Delegate Authentication Failed.");
    }

  }

  /**
   * Authenticate user, represented by credential param, and on success
   * returns Ticket credential. The ticket may be used in the future for
   * implicit authentication.
   *
   * @param ctx A UamsAuthenticationContext object representing UamsContext.
   * @param login A String object representing way user was authenticated first time, like "globalLogin", "CSS2".
   * @param cred The UamsCredential object to use in order to authenticate the caller.
   * @param connectionId A String object representing connection id.
   * @param flags A bit set describing flags set for credential as LG_REQUIRED, LG_FORCE_GLOBAL, LG_VALIDATE_ONLY etc.
   * @param timeout A long value representing timeout for operation;
   * @param addInfo A Object object representing additional info.
   * @return UamsAuthenticationContext the resulted Authentication context.
   */
  public UamsAuthenticationContext authenticate(UamsAuthenticationContext ctx,
                                                String login,
                                                UamsCredential cred,
                                                String connectionId,
                                                long flags,
                                                long timeout,
                                                Object addInfo) {

    // The delegate always receives the impersonator's ticket as the credential; context, login and
    // the other arguments are passed through unchanged.
    UamsAuthenticationContext uascResult = null;

    // SSO is ORed in, so it is set whatever the caller passes; for example flags 0x2 become
    // 0x01000002.
    uascResult = m_delegateAuthS.authenticate(ctx,
                                              login,
                                              new UamsTicketCredential(m_delegateTicket),
                                              connectionId,
                                              flags | SSO, // Use SSO flag to get delegated security credential.
                                              timeout,
                                              addInfo);
    return uascResult;
  }

}

/*
 * Provides a credential-change service that checks a user's old credential against the stored user
 * object, replaces it and writes the user back through an object manager found by name. init
 * resolves the session control and user manager services named in the configuration, optionally
 * loads an event bundle, and only then builds the inner CredentialService, so getService returns
 * null until init succeeds and again after terminate. The inner service reads the outer module's
 * usersManager and logEvents fields and its active state. It reports success or failure events
 * keyed by a ticket derived from the session argument.
 */
package mellano.uamsimpl.server.cred;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.cred.UamsCredentialService;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.log.UamsEvents;
import mellano.uamsimpl.shared.utils.debug.DebugLog;


public class UamsCredentialServiceModule extends UamsAbstractModule
{
public static final   String      PN_SESSION_CONTROL = "session.ctrl.service";
public static final   String      PN_USERS_MANGER    = "users.manager";
public static final   String      PN_EVENT_BUNDLE    = "event.bundle";

public UamsCredentialServiceModule()
{
  sessionCtrl = null;
  usersManager = null;
  service = null;
  m_secret = null;
  logEvents = null;
}

//###############################
public UamsModuleDescriptor introduce()
{
  return null;
}

//#################################################################
public void init(UamsModuleManagmentContext ctx, UamsConfigProperties config)
              throws UamsOperationException
{
  // Each required service is resolved in two steps, and each step has its own configuration error:
  // one when the property is missing and one when the context cannot resolve the name.
  String  serviceName = config.getString(PN_SESSION_CONTROL, null);
  if ( serviceName == null )
  {
    throw new UamsConfigurationException("Session control service "
                                         + PN_SESSION_CONTROL + " not configured.");
  }
  sessionCtrl = (UamsSessionCtrlService)ctx.lookup(serviceName);
  if ( sessionCtrl == null )
  {
    throw new UamsConfigurationException("Session control service " + serviceName
                                         + " was not found.");
  }

  serviceName = config.getString(PN_USERS_MANGER, null);
  if ( serviceName == null )
  {
    throw new UamsConfigurationException("User manager service "
                                         + PN_USERS_MANGER + " not configured.");
  }
  usersManager = (UamsObjectManager)ctx.lookup(serviceName);
  if ( usersManager == null )
  {
    throw new UamsConfigurationException("User manager service " + serviceName
                                         + " was not found.");
  }

  // The event bundle is optional: leaving the property unset keeps logEvents null and turns off
  // event reporting, but naming a bundle that cannot be found stops init with an operation error.
  serviceName = config.getString(PN_EVENT_BUNDLE, null);
  if ( serviceName != null )
  {
    logEvents = (UamsEvents)UamsLogEventBundle.getBundle(serviceName);
    if ( logEvents == null )
    {
      throw new UamsOperationException("LogEvents bundle not found: " + serviceName);
    }
  }

  // The service is created only after every required lookup above has succeeded.
  service = createService();
}

//#################################################################
public void terminate() throws UamsOperationException
{
  // Clearing service makes getService return null after shutdown.
  service = null;
  sessionCtrl = null;
  usersManager = null;
  logEvents = null;
}

//##################################################################
public UamsService getService()
{
  return service;
}

//#################################################################
protected UamsService createService()
{
  return new CredentialService();
}

//#################################################################
private void reportChangeCredSuccess(final String ticket, final String userName)
{
  // Reporting is skipped when no bundle was configured, and any Exception thrown by the bundle is
  // discarded, so a logging problem does not change the outcome of the credential change.
  if(logEvents != null)
  {
    try
    {
      logEvents.reportCRED_CHANGE_CRED_SUCCESSEvent(userName, ticket, "UAMS", userName);
    }
    catch(Exception ue)
    {
    }
  }
}

//#################################################################
private void reportChangeCredFailure(final String ticket, final String userName)
{
  // As on the success path, nothing is reported without a bundle, and bundle exceptions are
  // dropped.
  if(logEvents != null)
  {
    try
    {
      logEvents.reportCRED_CHANGE_CRED_FAILUREEvent(userName, ticket, "UAMS", userName);
    }
    catch(Exception ue)
    {
    }
  }
}
//#################################################################
private String getTicket(final Object session) throws UamsNotFoundException, UamsOperationException
{
  // Turns the session argument into a ticket string for event reports. Null becomes "N/A", a
  // UamsSession gives its name, a String is used as is, and any other type is rejected with an
  // operation error.
  if(session == null)
  {
    return "N/A";
  }
  else if(session instanceof UamsSession)
  {
    return ((UamsSession)session).getName();
  }
  else if(session instanceof String)
  {
    return (String)session;
  }
  else
  {
    throw new UamsOperationException("Unknown session object");
  }
}


/**
 * UamsCredentialServiceModule.CredentialService
 *
 */
protected class CredentialService implements UamsCredentialService
{
  public CredentialService()
  {
  }
  /**
   * changeCredentials
   *
   * @param session Object
   * @param userName String
   * @param oldCredential UamsCredential
   * @param newCredential UamsCredential
   */
  public void changeCredentials(Object session,
                                String userName,
                                UamsCredential oldCredential,
                                UamsCredential newCredential)
         throws UamsSecurityException,
                UamsNotFoundException,
                UamsVerificationException,
                UamsOperationException
  {
    // The active check runs first, so a call on an inactive module fails with
    // UamsNotActiveException without touching the user store or reporting an event.
    if ( !isActive() )
    {
      throw new UamsNotActiveException();
    }
    UamsUser  userObject = null;
    // The ticket is derived outside the try block, so an unsupported session type raises its
    // UamsOperationException directly, with no failure event and no debug log.
    String ticket = getTicket(session);
    try
    {
      userObject = (UamsUser)usersManager.getObject(session, userName);
      // The old credential must match before anything changes. A mismatch raises
      // UamsSecurityException, which the handler below reports as a failure and rethrows.
      if ( !userObject.checkCredentials(oldCredential) )
      {
        throw new UamsSecurityException("Invalid old credentials for user " + userName);
      }
      userObject.setCredentials(newCredential);
      // setCredentials only changes the fetched object; writing it back through setObject is what
      // stores it, and success is reported only after that call returns.
      usersManager.setObject(session, userObject);
      reportChangeCredSuccess(ticket, userName);
    }
    catch ( UamsVerificationException uve )
    {
      reportChangeCredFailure(ticket, userName);
      throw uve;
    }
    catch ( UamsNotFoundException unfe )
    {
      reportChangeCredFailure(ticket, userName);
      throw unfe;
    }
    catch ( UamsOperationException uoe )
    {
      // Operation errors are logged for debugging and rethrown, but they are not reported as a
      // failure event. A null user name is logged as "N/A".
      DebugLog.log((userName!=null)?userName:"N/A", uoe);
      throw uoe;
    }
    catch ( UamsSecurityException use )
    {
      reportChangeCredFailure(ticket, userName);
      throw use;
    }
    catch ( UamsException ue )
    {
      // Any other UamsException reaches this last handler and is rethrown as a
      // UamsOperationException carrying the nested message, so other checked UamsException
      // subtypes reach the caller as an operation error.
      DebugLog.log((userName!=null)?userName:"N/A", ue);
      throw new UamsOperationException(UamsException.getNestedMessage(ue));
    }
  }
}

//==================================

protected UamsSessionCtrlService  sessionCtrl;
/**
 * Resolved in init from the users.manager property; the inner service loads and stores UamsUser
 * objects through it.
 */
protected UamsObjectManager       usersManager;
protected UamsService             service;
protected Object                  m_secret;
/**
 * Optional event bundle; while it is null, no success or failure events are reported.
 */
protected UamsEvents              logEvents;
}

/*
 * Offers a password-oriented credential service that wraps clear-text passwords in
 * UamsPasswordCredential objects and passes them to another credential service found by name at
 * init. init reads the cred.service property, looks that service up in the module context and only
 * then creates the inner PwdCredentialService, which uses the outer module's credService field.
 * Both change methods check that this module is active before delegating. Blank passwords are
 * rejected here, before the delegate is reached.
 */
package mellano.uamsimpl.server.cred.pwd;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.cred.UamsCredentialService;
import mellano.uams.cred.UamsPasswordCredentialService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;


public class UamsPwdCredentialServiceModule extends UamsAbstractModule
{
public static final   String      PN_CRED_SERVICE     = "cred.service";


public UamsPwdCredentialServiceModule()
{
  service = null;
  credService = null;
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
  // A missing property and a name that the context cannot resolve raise separate configuration
  // errors; in both cases service stays null.
  String  serviceName = config.getString(PN_CRED_SERVICE, null);
  if ( serviceName == null )
  {
    throw new UamsConfigurationException("Credential service "
                                         + PN_CRED_SERVICE + " not configured.");
  }
  credService = (UamsCredentialService)ctx.lookup(serviceName);
  if ( credService == null )
  {
    throw new UamsConfigurationException("Credential service " + serviceName
                                         + " was not found.");
  }
  // Created only after the delegate is resolved, so getService returns null until init succeeds.
  service = createService();
}

//#################################################################
public void terminate() throws UamsOperationException
{
  // After terminate, getService returns null.
  service = null;
  credService = null;
}

//##################################################################
public UamsService getService()
{
  return service;
}

//#################################################################
protected UamsService createService()
{
  return new PwdCredentialService();
}


/**
 * UamsPwdCredentialServiceModule.PwdCredentialService
 *
 */
protected class PwdCredentialService implements UamsPasswordCredentialService
{
  public PwdCredentialService()
  {
  }
  /**
   * changePassword
   *
   * @param session Object
   * @param userName String
   * @param oldPassword String
   * @param newPassword String
   */
  public void changePassword(Object session,
                             String userName,
                             String oldPassword,
                             String newPassword)
                                        throws UamsSecurityException,
                                               UamsNotFoundException,
                                               UamsVerificationException,
                                               UamsOperationException
  {
    // An inactive module fails here, before any password is converted or the delegate is called.
    if ( !isActive() )
    {
      throw new UamsNotActiveException();
    }
    // Arguments are evaluated left to right, so the old password is wrapped first. A blank old
    // password therefore fails with UamsVerificationException before the new one is checked and
    // before the delegate sees either.
    credService.changeCredentials(session,
                                  userName,
                                  createPasswordCredential(session, oldPassword),
                                  createPasswordCredential(session, newPassword));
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
    if ( !isActive() )
    {
      throw new UamsNotActiveException();
    }
    // Already-built credentials pass through unchanged; only this module's active state is checked
    // before delegating.
    credService.changeCredentials(session,
                                  userName,
                                  oldCredential,
                                  newCredential);
  }


  /**
   * createPasswordCredential
   *
   * @param session Object
   * @param clearPassword String
   * @return UamsCredential
   */
  public UamsCredential createPasswordCredential(Object session,
                                                 String clearPassword)
                                           throws UamsSecurityException,
                                                  UamsVerificationException,
                                                  UamsOperationException
  {
    // Only blank input is rejected: null, "" and "   " all fail because the test trims. A value
    // such as " abc " passes and is wrapped untrimmed, keeping its spaces. The session argument is
    // not consulted.
    if ( clearPassword == null
         || clearPassword.trim().equals("") )
    {
      throw new UamsVerificationException("Empty password");
    }
    return new UamsPasswordCredential(clearPassword);
  }


  /**
   * createPasswordCredential
   *
   * @param session Object
   * @param clearPassword String
   * @param expiration long
   * @return UamsCredential
   */
  public UamsCredential createPasswordCredential(Object session,
                                                 String clearPassword,
                                                 long   expiration)
                                           throws UamsSecurityException,
                                                  UamsVerificationException,
                                                  UamsOperationException
  {
    // Uses the same blank check as the single-argument form. The expiration value goes to the
    // credential constructor without any check here.
    if ( clearPassword == null
         || clearPassword.trim().equals("") )
    {
      throw new UamsVerificationException("Empty password");
    }
    return new UamsPasswordCredential(clearPassword, expiration);
  }


}

//==================================

protected UamsService               service;
/**
 * The delegate credential service, resolved from the cred.service property; both change methods
 * pass their requests to it.
 */
protected UamsCredentialService     credService;
}

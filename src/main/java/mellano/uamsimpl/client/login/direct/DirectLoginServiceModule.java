/*
 * Adapts a login service provider to the direct login service interface. init reads the provider's
 * name from the "loginsp.service" property and looks it up in the module context. Only after that
 * does it build the service through createService, so an overriding createService can rely on
 * loginSP being set. The inner service reads the module's loginSP field on every call, so it works
 * only between init and terminate. Provider results come back wrapped in a DirectLoginContext that
 * carries an error message for rejected or failed attempts, and a wrapped context passed back in
 * is unwrapped before it reaches the provider.
 */
package mellano.uamsimpl.client.login.direct;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.login.direct.DirectLoginService;
import mellano.uams.login.direct.UamsDirectLoginContext;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.shared.login.DirectLoginContext;
import mellano.uamsimpl.shared.login.RejectReason;

import java.util.Hashtable;

public class DirectLoginServiceModule extends UamsAbstractModule {

  /**
   * Provider that does the real login, ticket check and logout. init sets it and terminate clears
   * it.
   */
  protected UamsLoginSP loginSP = null;

  protected UamsService service = null;

  public DirectLoginServiceModule() {
  }

  public UamsModuleDescriptor introduce() {
    return null;
  }

  public void init(UamsModuleManagmentContext moduleContext,
                   UamsConfigProperties props) throws UamsOperationException {
    // A missing property and a name the context cannot resolve both stop init with a configuration
    // exception, and service is left unset.
    String lsp = props.getString("loginsp.service", null);
    if (lsp == null)
      throw new UamsConfigurationException("LoginSP service is not configured.");
    loginSP = (UamsLoginSP) moduleContext.lookup(lsp);
    if (loginSP == null)
      throw new UamsConfigurationException("LoginSP " + lsp + " is not found.");

    service = createService();
  }

  protected UamsService createService() {
    return new MyLoginService();
  }

  public void terminate() throws UamsOperationException {
    service = null;
    loginSP = null;
  }

  public UamsService getService() {
    return service;
  }

  /**
   * Non-static inner class, so each call goes through the enclosing module's current loginSP.
   * Subclasses such as the ticket-attribute variant extend it and call super.login.
   */
  public class MyLoginService implements DirectLoginService {
    protected MyLoginService() {
    }

    public UamsDirectLoginContext login(UamsLoginContext ctx, String passport,
                                        UamsCredential credential,
                                        String appID,
                                        long ticketLifetime,
                                        String enterpriseHintName,
                                        String clientAddress,
                                        Hashtable inputData) {

      LoginInputData indata = new LoginInputData(passport, credential, appID,
          ticketLifetime,
          enterpriseHintName, clientAddress,
          inputData);
      // A context returned earlier by this method is a DirectLoginContext wrapper. Unwrapping it
      // hands the provider the inner context rather than the wrapper.
      if (ctx instanceof DirectLoginContext) {
        ctx = ( (DirectLoginContext) ctx).getContext();
      }
      UamsLoginSPResponse resp = loginSP.login(ctx, indata);
      Object interaction = resp.getInteractionData();
      // Only REJECTED paired with a RejectReason, or FAILURE paired with a UamsException, gets an
      // error message. Any other status or interaction type leaves the message unset.
      DirectLoginContext loginCtx = new DirectLoginContext(resp.getLoginCtx());
      // status 4: rejected, status 3: failed with an exception
      if (loginCtx.getStatus() == UamsLoginContext.REJECTED &&
          (interaction instanceof RejectReason))
        loginCtx.setErrorMessage( ( (RejectReason) interaction).getMessage());
      if (loginCtx.getStatus() == UamsLoginContext.FAILURE &&
          (interaction instanceof UamsException))
        loginCtx.setErrorMessage( ( (UamsException) interaction).getMessage());
      return loginCtx;
    }

    public boolean isValidTicket(String ticket) {
      return loginSP.isValidTicket(ticket);
    }

    public boolean logout(String ticket) {
      return loginSP.logout(ticket);
    }

  } // MyLoginService
}

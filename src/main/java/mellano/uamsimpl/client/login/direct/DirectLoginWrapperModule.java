/*
 * Offers simplified password logins on top of another direct login service, whose module name
 * comes from the "delegate.direct.login" property. init runs the base module's init first, then
 * looks up the delegate, then resolves the local host name. A failure at any of these steps aborts
 * with an exception. The inner wrapper reads loginService and localHost from the module at call
 * time, and each short overload turns its few arguments into one full login call on the delegate.
 * The full login, the ticket check and logout pass straight through.
 */
package mellano.uamsimpl.client.login.direct;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.direct.DirectLoginService;
import mellano.uams.login.direct.UamsDirectLoginContext;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.login.EnvironmentAdditionalData;
import mellano.uamsimpl.shared.service.AbstractServiceModule;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.net.InetAddress;
import java.util.Hashtable;

public class DirectLoginWrapperModule extends AbstractServiceModule {

  public static final String PN_DELEGATE_DIRECT_LOGIN = "delegate.direct.login";

  /**
   * Delegate that does the actual work. The cast assumes the named module really is a
   * DirectLoginService; otherwise a ClassCastException is thrown.
   */
  protected DirectLoginService loginService = null;

  /**
   * Host name of this machine, resolved once in init. Every simplified login sends it as both the
   * enterprise hint name and the client address.
   */
  protected String localHost = null;

  public DirectLoginWrapperModule() {
  }

  public void init(UamsModuleManagmentContext moduleContext,
                   UamsConfigProperties props) throws UamsOperationException {

    super.init(moduleContext, props);
    String ls = props.getString(PN_DELEGATE_DIRECT_LOGIN, null);
    if (ls == null)
      throw new UamsConfigurationException("Service " +
                                           PN_DELEGATE_DIRECT_LOGIN +
                                           " was not configured.");

    loginService = (DirectLoginService) moduleContext.lookup(ls);
    if (loginService == null) {
      throw new UamsConfigurationException("Service " + ls +
                                           " was not faound.");

    }
    try {
      // Any exception here, including an unknown host, is logged and rethrown as
      // UamsOperationException with the cause's message nested in.
      localHost = InetAddress.getLocalHost().getHostName();
    } catch (Exception ex) {
      String msg = UamsException.getNestedMessage("Failed to obtain host name: ",
                                                  ex);
      DebugLog.log("NA", ex);
      throw new UamsOperationException(msg);
    }

  }

  public void terminate() throws UamsOperationException {
    super.terminate();
    loginService = null;
  }

  /**
   * The base module's init is the one that calls this; init in this class never calls it directly.
   */
  protected UamsService createService() {
    return new DirectLoginWrapper();
  }

  /**
   * Non-static, so all its calls depend on init having set loginService and localHost in the
   * enclosing module.
   */
  protected class DirectLoginWrapper implements DirectLoginServiceWrapper {
    protected DirectLoginWrapper() {
    }

    /**
     * Passes a null context, a null appID argument, a zero ticket lifetime and no input data at
     * all. The password is wrapped in a UamsPasswordCredential.
     */
    public UamsDirectLoginContext login(String passport, String password) {
      return loginService.login(null, passport, new UamsPasswordCredential(password),
                                null, 0L, localHost, localHost, null);
    }

    /**
     * The appId goes into the input data under "appId" while the appID argument stays null.
     * Hashtable rejects null values, so a null appId is left out.
     */
    public UamsDirectLoginContext login(String passport, String password,
                                        String appId) {
      Hashtable indata = new Hashtable(1);
      if (appId != null) indata.put("appId", appId);
      return loginService.login(null, passport, new UamsPasswordCredential(password),
                                null, 0L, localHost, localHost, indata);
    }

    public UamsDirectLoginContext login(String passport, String password,
                                        String appId,
                                        String selectedUser) {
      // Holds up to two entries. A null selectedUser is also left out, as with appId.
      Hashtable indata = new Hashtable(2);
      if (appId != null) indata.put("appId", appId);
      if (selectedUser != null) indata.put(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY, selectedUser);
      return loginService.login(null, passport, new UamsPasswordCredential(password),
                                null, 0L, localHost, localHost, indata);
    }

    /**
     * The full form is forwarded unchanged, so no local host name or input data is filled in here.
     */
    public UamsDirectLoginContext login(UamsLoginContext ctx, String passport,
                                        UamsCredential credential,
                                        String appID,
                                        long ticketLifetime,
                                        String enterpriseHintName,
                                        String clientAddress, Hashtable indata) {
      return loginService.login(ctx, passport, credential, appID, ticketLifetime,
                                enterpriseHintName, clientAddress, indata);
    }

    public boolean isValidTicket(String ticket) {
      return loginService.isValidTicket(ticket);
    }

    public boolean logout(String ticket) {
      return loginService.logout(ticket);
    }
  } //DirectLoginWrapper
}

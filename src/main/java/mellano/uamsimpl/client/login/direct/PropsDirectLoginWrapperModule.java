/*
 * Variant of the wrapper module that also feeds the module's configuration properties into the
 * input data of each login. init runs the parent setup, which resolves the delegate service and
 * the host name, and then keeps the properties for the service to read at call time. Each login
 * builds or takes an input table, adds properties under keys not yet present, then adds the
 * explicit arguments and forwards one full login call to the delegate. Ticket checks and logouts
 * go straight to the delegate.
 */
package mellano.uamsimpl.client.login.direct;

import mellano.uams.UamsCredential;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.direct.UamsDirectLoginContext;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.login.EnvironmentAdditionalData;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class PropsDirectLoginWrapperModule extends DirectLoginWrapperModule {

  /**
   * The whole configuration, including keys such as "delegate.direct.login" that are used for
   * setup; all of them end up in login input data.
   */
  protected UamsConfigProperties props;

  public PropsDirectLoginWrapperModule() {
  }

  public void init(UamsModuleManagmentContext moduleContext,
                   UamsConfigProperties props) throws UamsOperationException {
    super.init(moduleContext, props);
    this.props = props;
  }

  public void terminate() throws UamsOperationException {
    super.terminate();
    props = null;
  }

  protected UamsService createService() {
    return new PropsDirectLoginWrapper();
  }

  protected class PropsDirectLoginWrapper implements DirectLoginServiceWrapper {
    protected PropsDirectLoginWrapper() {
    }

    // copies module properties into the input data without overriding existing keys
    protected void fillIndata(Hashtable indata) {
      // Keys already in the table win, so values the caller put in are kept.
      Iterator itr = props.entrySet().iterator();
      while (itr.hasNext()) {
        Map.Entry item = (Map.Entry)itr.next();
        if ( !indata.containsKey(item.getKey()))
          indata.put(item.getKey(), item.getValue());
      }
    }

    public UamsDirectLoginContext login(String passport, String password) {
      // Unlike the parent's two-argument login, this passes a table, so configured properties,
      // such as an appId property, still reach the delegate.
      Hashtable indata = new Hashtable();
      fillIndata(indata);
      return loginService.login(null, passport, new UamsPasswordCredential(password),
                                null, 0L, localHost, localHost, indata);
    }

    public UamsDirectLoginContext login(String passport, String password,
                                        String appId) {
      Hashtable indata = new Hashtable();
      fillIndata(indata);
      // Put after fillIndata, so an explicit appId replaces a configured one. With an appId
      // property of "portal", login(p, pw, "crm") sends appId "crm", while a null appId keeps
      // "portal".
      if (appId != null) indata.put("appId", appId);
      return loginService.login(null, passport, new UamsPasswordCredential(password),
                                null, 0L, localHost, localHost, indata);
    }

    public UamsDirectLoginContext login(String passport, String password,
                                        String appId,
                                        String selectedUser) {
      Hashtable indata = new Hashtable();
      fillIndata(indata);
      if (appId != null) indata.put("appId", appId);
      // Same order for selectedUser: an explicit value overrides a property with the same key.
      if (selectedUser != null) indata.put(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY, selectedUser);
      return loginService.login(null, passport, new UamsPasswordCredential(password),
                                null, 0L, localHost, localHost, indata);
    }

    public UamsDirectLoginContext login(UamsLoginContext ctx, String passport,
                                        UamsCredential credential,
                                        String appID,
                                        long ticketLifetime,
                                        String enterpriseHintName,
                                        String clientAddress, Hashtable indata) {
      // A non-null table from the caller is filled in place, so it still holds the copied
      // properties after the call.
      if (indata == null)
        indata = new Hashtable();
      fillIndata(indata);
      return loginService.login(ctx, passport, credential, appID, ticketLifetime,
                                enterpriseHintName, clientAddress, indata);
    }

    public boolean isValidTicket(String ticket) {
      return loginService.isValidTicket(ticket);
    }

    public boolean logout(String ticket) {
      return loginService.logout(ticket);
    }
  }

}

/*
 * Extends the direct login module so that a successful login whose input data names an "appId"
 * gets a ticket carrying that value as an attribute. init runs the parent's init first, which
 * already builds the service through the overridden createService. It then looks up the ticket
 * attribute helper named by "ticket.attr.helper". The inner service calls the parent login, checks
 * the outcome and the input data, and asks the helper for a new ticket with the attribute added.
 * Logins that do not qualify get the parent's context back unchanged.
 */
package mellano.uamsimpl.client.login.direct;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.direct.UamsDirectLoginContext;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.ticket.UamsTicketAttrHelper;
import mellano.uams.ticket.UamsTicketAttribute;
import mellano.uamsimpl.shared.login.DirectLoginContext;
import mellano.uamsimpl.shared.login.ExtTicketDirectLoginContext;
import mellano.uamsimpl.shared.login.LoginContext;
import mellano.uamsimpl.shared.ticket.UamsTicketAttributeImpl;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.util.Hashtable;

public class ExtTicketDirectLoginModule extends DirectLoginServiceModule {

  public static final String PN_TICKET_ATTR_HELPER = "ticket.attr.helper";

  /**
   * Looked up in init after the parent's setup; the service reads it at each login.
   */
  protected UamsTicketAttrHelper helper = null;

  public ExtTicketDirectLoginModule() {
  }

  public void init(UamsModuleManagmentContext moduleContext,
                   UamsConfigProperties props) throws UamsOperationException {
    super.init(moduleContext, props);
    String th = props.getString(PN_TICKET_ATTR_HELPER, null);
    if (th == null)
      throw new UamsConfigurationException("Service " +
                                           PN_TICKET_ATTR_HELPER +
                                           " was not configured.");
    helper = (UamsTicketAttrHelper) moduleContext.lookup(th);
    if (helper == null)
      throw new UamsConfigurationException("Service " + th +
                                           " was not faound.");

  }

  protected UamsService createService() {
    return new ExtTicketDirectLogin();
  }

  public void terminate() throws UamsOperationException {
    super.terminate();
    helper = null;
  }

  protected class ExtTicketDirectLogin extends DirectLoginServiceModule.MyLoginService {
    protected ExtTicketDirectLogin() {
    }

    public UamsDirectLoginContext login(UamsLoginContext ctx, String passport,
                                        UamsCredential credential,
                                        String appID,
                                        long ticketLifetime,
                                        String enterpriseHintName,
                                        String clientAddress,
                                        Hashtable inputData) {
      // Runs the whole parent flow, including unwrapping the context and setting error messages,
      // before any ticket attribute work.
      UamsDirectLoginContext loginCtx = super.login(ctx, passport, credential, appID,
          ticketLifetime, enterpriseHintName, clientAddress, inputData);
      // only a successful login (status 1) gets the appId ticket attribute
      if (loginCtx.getStatus() != UamsLoginContext.COMPLETE)
        return loginCtx;
      if (inputData == null)
        return loginCtx;

      UamsTicketAttribute[] attrs = new UamsTicketAttribute[1];
      attrs[0] = new UamsTicketAttributeImpl("appId");
      // The value must be a String or the cast throws ClassCastException. A missing key means no
      // attribute is added.
      String appIDA = (String)inputData.get("appId");
      if ( appIDA == null)
        return loginCtx ;
      try {
        attrs[0].add(appIDA);
      } catch (UamsIllegalArgumentException ex) {
      }
      String ticket = null;
      try {
        // The current ticket is passed as both of the first two arguments, together with a
        // one-element attribute array. For example, input data {appId=crm} gives a single "appId"
        // attribute holding "crm".
        ticket = helper.setAttributes(loginCtx.getTicket(), loginCtx.getTicket(), attrs, null);
      } catch (UamsException ex) {
        System.out.println("Failed to set ticket attributes ; " + ex.getMessage());
        DebugLog.log("NA", ex);
        // A helper failure turns an already complete login into a failure context carrying the
        // exception message, so the caller does not get the unmodified ticket.
        return new DirectLoginContext(LoginContext.FAILURE_CTX, ex.getMessage());
      }
      // Keeps the parent context and pairs it with the ticket the helper returned.
      return new ExtTicketDirectLoginContext(loginCtx, ticket);
    }
  } //ExtTicketDirectLogin

}

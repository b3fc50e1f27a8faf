/*
 * Step login module that adds ticket validation. init resolves a ticket helper service named by
 * the ticket.helper property and throws a configuration error if the name is missing or the lookup
 * returns null; the inner service then checks tickets with that helper.
 */
package mellano.uamsimpl.server.login.step;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.login.step.AbstractStepLoginSPModule;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

public class StepLoginSpModule extends AbstractStepLoginSPModule {

  public static final String PN_TICKET_HELPER = "ticket.helper";

  protected UamsTicketHelper ticketHelper = null ;
  
  public void init(
    UamsModuleManagmentContext mngcontext,
    UamsConfigProperties config)
    throws UamsOperationException {
    super.init(mngcontext, config);
    String tck = config.getString(PN_TICKET_HELPER,null);
    if (tck == null) {
        throw new UamsConfigurationException("Ticket helper service "+tck+" not configured.");
    }
    ticketHelper = (UamsTicketHelper)mngcontext.lookup(tck);
    if (ticketHelper == null) {
        throw new UamsConfigurationException("Ticket helper service "+tck+" was not found.");
    }
  }

  protected UamsService createService() {
    return new StepLoginSP();
  }

  public void terminate() throws UamsOperationException {
    super.terminate();
    ticketHelper = null ;
  }

  protected class StepLoginSP extends AbstractStepLoginSP {

    /**
     * Any UamsException from the helper is logged and read as an invalid ticket, so callers such
     * as the caching subclass fall back to a fresh login instead of failing.
     */
    public boolean isValidTicket(String ticket) {
      try {
        return ticketHelper.isValid(m_secret,ticket);
      } catch (UamsException ex) {
        DebugLog.log("NA", ex);
        return false;
      }
    }

  }

}

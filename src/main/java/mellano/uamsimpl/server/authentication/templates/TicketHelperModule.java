/*
 * Makes the ticket helper available as a module service. init creates the class named by the
 * ticket.helper.class config property through its no-argument constructor, getService returns that
 * instance, and terminate drops it. A missing or unloadable class name ends in
 * UamsOperationException.
 */
package mellano.uamsimpl.server.authentication.templates;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

public class TicketHelperModule extends UamsAbstractModule{
	
	public static final String PN_TICKET_HELPER_CLASS = "ticket.helper.class";
	public static final String MODULE_NAME = "ticket.helper";
	
	protected UamsTicketHelper helper = null;
	
	public TicketHelperModule(){
		m_name = MODULE_NAME;
	}
	
	public UamsModuleDescriptor introduce(){
		return null;
	}
	
	public void init(UamsModuleManagmentContext mmctx, UamsConfigProperties config)
		throws UamsOperationException {
			try {
				helper = (UamsTicketHelper)Class.forName(config.getString(PN_TICKET_HELPER_CLASS,null)).newInstance();
			} catch (Exception e){
			    String msg = UamsException.getNestedMessage(new StringBuffer().append(getName()).append(" module: failed to load ticket helper class.").toString(), e);
			    throw new UamsOperationException(msg);
			}
	}
	
	public void terminate() throws UamsOperationException {
		helper = null;
	}

	public UamsService getService(){
		// Returns null before init and after terminate.
		return helper;
	}
}

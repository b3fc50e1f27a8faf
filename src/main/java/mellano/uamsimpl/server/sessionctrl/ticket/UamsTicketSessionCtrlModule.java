/*
 * Wraps a delegate session-control service so callers can pass tickets where it expects session
 * names. getSession, closeSession and resetIdleTime turn the ticket into its initial ticket
 * through the helper before forwarding, while openSession, setSession and getSessions pass
 * straight through. init must run first: it looks up the delegate and the helper by the names
 * configured under delegate.service and ticket.attribute.helper, and only then creates the inner
 * service that getService returns. terminate drops all three references, so getService returns
 * null afterwards.
 */
package mellano.uamsimpl.server.sessionctrl.ticket;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uams.ticket.UamsTicketAttrHelper;

public class UamsTicketSessionCtrlModule
	extends UamsAbstractModule
{
	public static final String	PN_DELEGATE					= "delegate.service";
	public static final String	PN_TICKET_ATTR_HELPER		= "ticket.attribute.helper";

	protected UamsSessionCtrlService	service;

	protected UamsSessionCtrlService 	delegate;
	protected UamsTicketAttrHelper		helper;
	
	/**
	 * The inner class reads the outer delegate and helper fields on every call, so it works only
	 * between init and terminate.
	 */
	class UamsTicketSessionCtrlSrv	
		implements UamsSessionCtrlService
	{
		public UamsSession openSession(Object context, String tiedName, UamsUser user, UamsPropertiesReader properties)
			throws	UamsException
		{
			return delegate.openSession(context, tiedName, user, properties);
		}

		public UamsSession getSession(Object context, String sessionName)
			throws	UamsException
		{
			// The sessionName argument is treated as a ticket and turned into its initial ticket
			// before the delegate looks it up.
			return delegate.getSession(context, helper.getInitTicket(context, sessionName));
		}

		public void setSession(Object context, UamsSession session)
			throws	UamsException
		{
			delegate.setSession(context, session);
		}

		public void closeSession(Object context, String sessionTicket)
			throws	UamsException
		{
			delegate.closeSession(context, helper.getInitTicket(context, sessionTicket));
		}

		public UamsEnumeration getSessions(Object context, String userName, int sesType)
			throws	UamsException
		{
			return delegate.getSessions(context, userName, sesType);
		}

		public void resetIdleTime(Object context, String sessionTicket)
			throws	UamsException
		{
			delegate.resetIdleTime(context, helper.getInitTicket(context, sessionTicket));
		}
	}

	/********************************************************************************************
	 ************************************* UamsSessionCtrlModule ********************************
	 ********************************************************************************************/
	
	public UamsModuleDescriptor introduce()
	{
		return	null;
	}
		
	public void init(UamsModuleManagmentContext context, UamsConfigProperties config)
		throws UamsOperationException
	{
		String name = config.getString(PN_DELEGATE, null);

		if (name == null)
			throw new UamsConfigurationException("not configured: "+ PN_DELEGATE);

		// A null from lookup is reported as a missing service; a service of the wrong type fails
		// here with ClassCastException instead.
		delegate = (UamsSessionCtrlService)context.lookup(name);
		if (delegate == null)
			throw new UamsOperationException("not found: "+ name);

		name = config.getString(PN_TICKET_ATTR_HELPER, null);
		if (name == null)
			throw new UamsConfigurationException("not configured: "+ PN_TICKET_ATTR_HELPER);
			
		helper = (UamsTicketAttrHelper)context.lookup(name);
		if (helper == null)
			throw new UamsOperationException("not found: "+ name);
		
		// Created last, so getService stays null if any lookup above fails.
		service = new UamsTicketSessionCtrlSrv();
	}

	public void terminate()
		throws	UamsOperationException
	{
		service = null;
		delegate = null;
		helper = null;
	}
	
	public UamsService getService()
	{
		return	service;
	}
}

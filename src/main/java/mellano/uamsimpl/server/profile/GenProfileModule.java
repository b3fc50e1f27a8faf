/*
 * Builds a user profile table for a ticket by resolving the session behind it and passing the
 * table to each configured ProfileCreHandler in order. init looks up the session-control service,
 * the handlers and the ticket attribute helper by the names given in properties. The
 * session-control and helper names are required, while the handler list may be absent. The
 * one-argument getProfile reads an "appId" attribute from the ticket and delegates to the
 * two-argument form, which maps the ticket to its initial ticket, fetches the session and lets
 * every handler add entries.
 */
package mellano.uamsimpl.server.profile;

import mellano.uams.UamsAttribute;
import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsProfileService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uams.ticket.UamsTicketAttrHelper;

import java.util.Hashtable;

public class GenProfileModule extends UamsAbstractModule 
{

	public static final String 	PN_SESSION_CTRL = "session.ctrl"; 
	public static final String  PN_PROF_HANDLERS = "profile.creation.handlers";
	public static final String	PN_TICKET_ATTR_HELPER = "ticket.attribute.helper"; 
	
	protected UamsSessionCtrlService sessionCtrl = null;
	protected ProfileCreHandler[] handlers = null;
	protected UamsService service = null;
	protected UamsTicketAttrHelper tktAttrHelper = null; 
	
	public void init(UamsModuleManagmentContext ctx, 
			UamsConfigProperties properties)throws UamsOperationException 
	{
		// The service object is created before any lookup, so it already exists if init throws
		// part way through.
		service = new GenProfileServiceImpl();
		
		String name = 
			properties.getString(PN_SESSION_CTRL,null);
		if(name == null)
		{
			throw new UamsConfigurationException(
					"not configured: "+PN_SESSION_CTRL);
		}
		sessionCtrl = (UamsSessionCtrlService)ctx.lookup(name);
		if(sessionCtrl == null)
		{
			throw new UamsOperationException("sessionCtrl not found: "+name);
		}
		
		String[] profHandlers = 
			properties.getStringArray(PN_PROF_HANDLERS,null);
		
		// An absent handler list gives an empty array, and getProfile then returns an empty table
		// even for a valid session.
		int len = profHandlers==null ? 0 : profHandlers.length; 
		handlers = new ProfileCreHandler[len]; 
		for(int i=0; i < len; ++i)
		{
			ProfileCreHandler pch = 
				(ProfileCreHandler)ctx.lookup(profHandlers[i]);
			if(pch == null)
			{
				throw new UamsOperationException(
						"ProfileHandler not found: "+profHandlers[i]);
			}
			handlers[i] = pch;  
		}
		
		name = 
			properties.getString(PN_TICKET_ATTR_HELPER,null);
		if(name == null)
		{
			throw new UamsConfigurationException(
					"not configured: "+PN_TICKET_ATTR_HELPER);
		}
		tktAttrHelper = (UamsTicketAttrHelper)ctx.lookup(name);
		if(tktAttrHelper == null)
		{
			throw new UamsOperationException(
					"ticket attibute helper not found: "+name);
		}
	}

	public UamsModuleDescriptor introduce() {return null;}
	
	public void terminate() 
	{
		sessionCtrl = null;
		handlers = null;
		tktAttrHelper = null;
	}
	
	public UamsService getService() {return service;}
	
	protected class GenProfileServiceImpl implements UamsProfileService
	{
		/* (non-Javadoc)
		 * @see mellano.uams.login.UamsProfileService#getProfile(java.lang.String)
		 */
		public Hashtable getProfile(String ticket) 
			throws UamsNotFoundException, UamsNotActiveException, UamsException 
		{
			// With an appId attribute, its value and the initial ticket are passed on; without it,
			// the ticket goes on with an empty appId, and the two-argument form maps it to the
			// initial ticket anyway.
			UamsAttribute attr = tktAttrHelper.getAttribute(ticket, ticket, "appId");
			if(attr != null)
			{
				return 
					getProfile(
						tktAttrHelper.getInitTicket(ticket, ticket), 
						(String)attr .get()
					);
			}
			else
			{
				return getProfile(ticket,"");
			}
		}

		/* (non-Javadoc)
		 * @see mellano.uams.login.UamsProfileService#getProfile(java.lang.String, java.lang.String)
		 */
		public Hashtable getProfile(String ticket, String appId) 
			throws UamsNotFoundException, UamsNotActiveException, UamsException
		{
			// A null appId is normalised to the empty string, so handlers never receive null.
			if(appId == null) { appId = ""; }
			
			String tkt = tktAttrHelper.getInitTicket(ticket, ticket);
			
			Hashtable profile = new Hashtable();
			
			UamsSession session = null;
			try 
			{
				// Any UamsException from the session lookup yields an empty table instead of an
				// error, so callers cannot tell an invalid ticket from a session whose handlers
				// added nothing.
				session = sessionCtrl.getSession(tkt,tkt);
			} 
			catch (UamsException e) 
			{
				//session ticket is invalid
				return profile;
			}
			
			// Handlers run in configured order on one shared table, so a later handler overwrites
			// an earlier entry with the same key; for example, a session property named "roleList"
			// is replaced if the role handler runs after it.
			for(int i=0; i < handlers.length; ++i)
			{
				handlers[i].handle(profile, session, appId);
			}
			
			return profile;
		}
	}//end of inner class
}//end of GenProfileModule

package mellano.uams.auth;

import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsSystem;

/**
 * This class represents authentication service.
 *
 */
public class UamsAuthentication
{
    /**
     * location of the authentication service class
     */
    protected final static String PN_AUTH_SERVICE_CLASS = 
    				"authentication.service.class";

    /**
     * Default authentication service class name
     */
    protected final static String DEFAULT_AUTH_SERVICE_CLASS = 
    				"mellano.uams.auth.AuthenticationServiceStub";

    /**
     * Location of the ticket helper class
     */
    protected final static String PN_TICKET_HELPER_CLASS =
    				"authentication.tickethelper.class";

    /**
     * Default ticket helper packagename
     */
    protected final static String DEFAULT_TICKET_HELPER_CLASS = 
    				"mellano.uams.auth.TicketHelperStub";

    /**
     * Authentication service stub
     */
    protected static volatile UamsAuthenticationService m_service = null;

    /**
     * Ticket helper stub 
     */
    protected static volatile UamsTicketHelper m_ticketHelper = null;

	/**
	 * Gets the service stub
	 */
	public final static UamsAuthenticationService getAuthenticationService(Object ctx) 
	{
        // Unlocked fast path once a service is cached.
        if (m_service != null)
            return m_service;

		synchronized(UamsAuthentication.class)
		{
            // Checked again under the class lock so a thread that waited does not replace a
            // service another thread just loaded.
            if (m_service != null)
            	return m_service;

            try
            {
            	try
            	{
	            	m_service = (UamsAuthenticationService)
	            						UamsSystem.getService
	            							(ctx, "UamsAuthentication");
            	}
            	catch (UamsNotFoundException exc)
            	{
	            	// Used only when the registry has no UamsAuthentication entry: the class named
	            	// by the property, or the stub by default, is created reflectively.
	            	m_service = (UamsAuthenticationService) Class.forName
	            			(UamsSystem.getProperty(PN_AUTH_SERVICE_CLASS,
		                    	                    DEFAULT_AUTH_SERVICE_CLASS)).newInstance();
            	}
            }
			catch (Exception ex)
			{
	            // Any load failure, including a bad class name or a class of the wrong type,
	            // reaches the caller as an Error.
	            String msg = UamsException.getNestedMessage(
		            		"Failed to load authentication service.", ex);
	            // TODO: log
	            throw new Error(msg);
			}
		}		

		return m_service;    
	}
	
    /**
     * Gets ticket helper stub
     */
	public final static UamsTicketHelper getTicketHelper(Object ctx)
	{
		// Same locked registry-then-property lookup as the authentication service, with the ticket
		// helper stub as default; only the registry's helper is kept, since a lookup made while the
		// system is still starting (a module's init or activate) finds nothing yet.
		if (m_ticketHelper != null)
			return m_ticketHelper;

		synchronized(UamsAuthentication.class)
		{
			if (m_ticketHelper != null)
				return m_ticketHelper;

			try 
			{				
				try
				{
					m_ticketHelper = (UamsTicketHelper)
								UamsSystem.getService
									(ctx, "UamsTicketHelper");
				}
				catch (UamsNotFoundException exc)
				{
					return (UamsTicketHelper) Class.forName
							(UamsSystem.getProperty(PN_TICKET_HELPER_CLASS,
				                    	            DEFAULT_TICKET_HELPER_CLASS)).newInstance();
				}
			}
			catch (Exception ex)
			{
				String msg = UamsException.getNestedMessage("Failed to load " +
							 "TicketHelper service.", ex);
				// TODO: log that
				throw new java.lang.Error(msg);
			}
		}

		return m_ticketHelper;
	}
}

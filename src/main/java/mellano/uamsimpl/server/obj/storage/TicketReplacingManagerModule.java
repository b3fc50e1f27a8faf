/*
 * Lets getObject accept a ticket where a principal name is expected. The configured ticket helper
 * decides whether the name is a ticket and, if so, swaps it for the principal name before the
 * delegate lookup. Other operations and non-ticket names are forwarded unchanged.
 */
package mellano.uamsimpl.server.obj.storage;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;

public class TicketReplacingManagerModule extends DelegationObjectManagerModule
{
    public static final String PN_TICKET_HELPER_SERVICE = "ticket_helper.service"; 

    /**
     * Construct and initializes the TicketReplacingManagerModule instance.
     */
    public TicketReplacingManagerModule()
    {
        super();
    }

    public void init(UamsModuleManagmentContext context,UamsConfigProperties props) throws UamsOperationException
    {
		super.init(context,props);

        // The ticket helper is mandatory: a missing key raises UamsConfigurationException, and a
        // failed lookup raises UamsOperationException.
        String name = props.getString(PN_TICKET_HELPER_SERVICE,null);
        if( name == null ) throw new UamsConfigurationException("not configured: "+PN_TICKET_HELPER_SERVICE);
        ticketHelper = (UamsTicketHelper) context.lookup(name);
        if( ticketHelper == null ) throw new UamsOperationException("ticket helper service not found: "+name);
    }
    
    protected UamsService createService()
    {
        return new TicketReplaceService();
    }

    protected class TicketReplaceService extends DelegationObjectManagerModule.DelegationManagerService 
    {
        protected TicketReplaceService()
        { 
            super(); 
        }

		public UamsObject getObject(Object sess,String name) throws UamsException
		{
            // The session is passed through untouched; only the name changes, so the delegate sees
            // the resolved principal name.
            if( ticketHelper.isTicket(sess,name) )
                name = ticketHelper.getPrincipalName(sess,name);
            return super.getObject(sess,name);
		}
    }

    protected UamsTicketHelper ticketHelper = null;
}

/*
 * Session storage module that forwards every call to another session storage service and
 * translates tickets on the way. init reads two service names from its properties, looks both up
 * in the module context and creates the service only once both are found. Calls keyed by a ticket
 * (resetIdleTime, removeObject, getObject) first map the ticket through the helper's getInitTicket
 * and pass the result to the delegate. addObject, setObject, getObjects and getNames pass their
 * arguments unchanged. terminate clears all three references, so getService returns null
 * afterwards.
 */
package mellano.uamsimpl.server.sessionctrl.storage;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSessionStorageService;
import mellano.uams.ticket.UamsTicketAttrHelper;

public class ExtTicketSessionStorageModule extends UamsAbstractModule
{
    /**
     * Property that names the session storage service to delegate to; it is required.
     */
    public static final String PN_DELEGATE_STORAGE = "delegate.session.storage";
    /**
     * Property that names the UamsTicketAttrHelper service used to map tickets; it is required.
     */
    public static final String PN_TICKET_ATTR_HELPER = "ticket.attr.helper";
    
        
    protected UamsSessionStorageService delegate = null;                
    protected UamsTicketAttrHelper ticketHelper = null;               
    protected UamsService service = null;                

    
    /**
     * No module descriptor is supplied.
     */
    public UamsModuleDescriptor introduce() 
    {
        return null;
    }
    

    public void init( UamsModuleManagmentContext ctx, 
                      UamsConfigProperties     properties) 
        throws UamsOperationException 
    {
        // With a null default, a missing property is detected below and init fails with
        // UamsConfigurationException.
        String serviceName = properties.getString( 
            PN_DELEGATE_STORAGE, null);
        
        if (serviceName == null)
        {
            throw new UamsConfigurationException(
                "Service " + PN_DELEGATE_STORAGE + " was not configured.");
        }
        else
        {
            // The lookup result is cast without a type check, so a service of another type fails
            // here with ClassCastException.
            this.delegate = 
                (UamsSessionStorageService)ctx.lookup(serviceName);
        
            if (this.delegate == null)
            {
                throw new UamsConfigurationException(
                    "Service " + serviceName + " was not found.");
            }
        }
        
        
        // The same local is reused for the second service name.
        serviceName = 
            properties.getString( PN_TICKET_ATTR_HELPER, null);
        
        if (serviceName == null)
        {
            throw new UamsConfigurationException(
                "Service " + PN_TICKET_ATTR_HELPER + " was not configured.");
        }
        else
        {
            this.ticketHelper = 
                (UamsTicketAttrHelper)ctx.lookup(serviceName);
        
            if (this.ticketHelper == null)
            {
                throw new UamsConfigurationException(
                    "Service " + serviceName + " was not found.");
            }
        }
        
        // The service is created last, so if either check above throws, getService keeps returning
        // the value it had before this init.
        this.service = createService();
    }

    public void terminate() throws UamsOperationException
    {
        this.service = null;
        this.delegate = null;
        this.ticketHelper = null;
    }
    

    public UamsService getService()
    {
        return this.service;
    }
    


    /**
     * Public and overridable, so a subclass can supply another storage implementation.
     */
    public UamsService createService()
    {
        return new ExtTicketSessionStorage();
    }



    /**
     * Object Management service implementation.
     */
    protected class ExtTicketSessionStorage
        implements UamsSessionStorageService
    {
        /**
         * The caller's ticket is swapped for the one getInitTicket returns for it, and the
         * delegate receives only that value.
         */
        public void resetIdleTime(Object caller, String ticket)
            throws UamsException
        {
            delegate.resetIdleTime(caller, 
                ticketHelper.getInitTicket(caller, ticket));
        }

        
        public void addObject(Object caller, UamsObject obj)
            throws UamsDuplicationException,
                   UamsVerificationException, 
                   UamsNotActiveException, 
                   UamsException
        {
            // The object goes to the delegate unchanged; no ticket mapping applies here.
            delegate.addObject(caller, obj);
        }

        
        public void removeObject(Object caller, String ticket)
            throws UamsNotFoundException,
                   UamsNotActiveException, 
                   UamsException
        {
            delegate.removeObject(caller, 
                ticketHelper.getInitTicket(caller, ticket));
        }

        
        public UamsObject getObject(Object caller, String ticket)
            throws UamsNotFoundException,
                   UamsNotActiveException, 
                   UamsException
        {
            return delegate.getObject(caller, 
                ticketHelper.getInitTicket(caller, ticket));
        }

        
        public void setObject(Object caller, UamsObject obj)
            throws UamsNotFoundException,
                   UamsVerificationException,
                   UamsNotActiveException,
                   UamsException
        {
            delegate.setObject(caller, obj);
        }
        

        /**
         * The name mask and count go to the delegate unchanged, so the mask is matched against
         * whatever keys the delegate stores.
         */
        public UamsEnumeration getObjects(
            Object caller, String nameMask, long maxCount)
            throws UamsNotActiveException, 
                   UamsException
        {
            return delegate.getObjects(caller, nameMask, maxCount);
        }
        

        public UamsEnumeration getNames(
            Object caller, String nameMask, long maxCount)
            throws UamsNotActiveException, 
                   UamsException
        {
            return delegate.getNames(caller, nameMask, maxCount);
        }
    }
}

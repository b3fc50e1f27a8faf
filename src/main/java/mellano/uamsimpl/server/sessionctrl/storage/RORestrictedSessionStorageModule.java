/*
 * Session storage module that gives limited access to a delegate session storage. Only getObject
 * and resetIdleTime reach the delegate. Adding, setting, removing and listing sessions each throw
 * UamsSecurityException without touching it. init requires the delegate service name in its
 * properties and resolves it through the module context.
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
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSessionStorageService;

public class RORestrictedSessionStorageModule
    extends UamsAbstractModule

{
    /**
     * Required property that names the session storage service to delegate to.
     */
    public static final String PN_DELEGATE_STORAGE = "delegate.session.storage";


    protected UamsSessionStorageService delegate = null;
    protected UamsService service = null;


    public UamsModuleDescriptor introduce() 
    {
        return null;
    }


    public void init(UamsModuleManagmentContext ctx, UamsConfigProperties properties) 
        throws UamsOperationException 
    {
        // The service is created before the delegate is resolved; its methods read the delegate
        // field at call time, so they use whatever the lookup below assigns.
        service = createService();

        String service_name = properties.getString(PN_DELEGATE_STORAGE, null);
        // A missing property is reported as UamsConfigurationException.
        if (service_name == null) throw new UamsConfigurationException("not configured: " + PN_DELEGATE_STORAGE);

	delegate = (UamsSessionStorageService)ctx.lookup(service_name);
        // A name that resolves to nothing is reported as UamsOperationException instead, and the
        // delegate field stays null.
        if (delegate == null) throw new UamsOperationException("not found delegate storage: " + service_name);
    }


    public void terminate() 
        throws UamsOperationException
    {
        delegate = null;
	service = null;
    }


    public UamsService getService()
    {
        return service;
    }


    // subclasses may override this to supply another storage implementation
    protected UamsService createService()
    {
        return new RestrictedSessionStorage();
    }


    /**
     * Session Store service implementation.
     */
    protected class RestrictedSessionStorage 
        implements UamsSessionStorageService
    {
        /**
         * An idle-time reset is passed through unchanged, so callers can keep a session alive even
         * though they cannot change it.
         */
        public void resetIdleTime(Object caller, String ticket)
            throws UamsException
        { 
	    delegate.resetIdleTime(caller, ticket);
	}


        /**
         * Each write or listing below throws a UamsSecurityException with no message and never
         * calls the delegate.
         */
        public void addObject(Object caller, UamsObject obj)
            throws UamsDuplicationException,
                   UamsVerificationException, 
                   UamsNotActiveException, 
                   UamsException
        {
	    throw new UamsSecurityException();
	}


        public void removeObject(Object caller, String ticket)
            throws UamsNotFoundException,
                   UamsNotActiveException, 
                   UamsException
        {
	    throw new UamsSecurityException();
	}


        /**
         * Reads by ticket are passed straight to the delegate, whose exceptions propagate
         * unchanged.
         */
        public UamsObject getObject(Object caller, String ticket)
            throws UamsNotFoundException,
                   UamsNotActiveException, 
                   UamsException
        { return delegate.getObject(caller, ticket); }


        public void setObject(Object caller, UamsObject obj)
            throws UamsNotFoundException,
                   UamsVerificationException,
                   UamsNotActiveException,
                   UamsException
        {
	    throw new UamsSecurityException();
	}


        /**
         * Enumeration is refused, so callers can fetch only sessions whose ticket they already
         * hold.
         */
        public UamsEnumeration getObjects(Object caller, String nameMask, long maxCount)
            throws UamsNotActiveException, 
                   UamsException
        {
	    throw new UamsSecurityException();
	}


        public UamsEnumeration getNames(Object caller, String nameMask, long maxCount)
            throws UamsNotActiveException, 
                   UamsException
        {
	    throw new UamsSecurityException();
	}
    }

}

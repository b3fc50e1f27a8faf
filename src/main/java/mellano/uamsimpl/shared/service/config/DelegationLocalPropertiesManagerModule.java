/*
 * Forwards every UamsLocalPropertiesManager call to another service that is found by name at init.
 * init reads delegate.service and looks the service up in the management context before building
 * the forwarding service, so the delegate is in place before any call can reach it. The forwarding
 * service passes the caller's session and arguments through unchanged and returns whatever the
 * delegate returns. Subclasses can add checks by overriding createService and the forwarding
 * methods.
 */
package mellano.uamsimpl.shared.service.config;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

import java.util.Hashtable;

/** This module provides delegation for a UamsLocalPropertiesManager service */
public abstract class DelegationLocalPropertiesManagerModule  extends UamsAbstractModule
{
    /** Delegate service name */
    public static final String PN_DELEGATE_SERVICE = "delegate.service";

    /** Reference to the accual service instance */
    protected UamsLocalPropertiesManager delegateManager = null;
    /** We do not use static session for delegation. We use a session passed by the caller. */
    protected Object delegateSession = null;
    /** Reference to the service instance */
    protected UamsService service = null;

    public void init(UamsModuleManagmentContext modManContext, UamsConfigProperties properties) throws UamsOperationException
    {
        String delManName = properties.getString(PN_DELEGATE_SERVICE,null);
        // A missing name is reported as a configuration error, while a name that resolves to
        // nothing is reported as an operation error.
        if(delManName == null)throw new UamsConfigurationException("Delegation service not configured: "+PN_DELEGATE_SERVICE);

        // The cast requires the named service to implement UamsLocalPropertiesManager; any other
        // service type fails here with a ClassCastException.
        delegateManager = (UamsLocalPropertiesManager)modManContext.lookup(delManName);
        if (delegateManager == null)throw new UamsOperationException("Delegation service not found: "+delManName);

        service = createService();
    }

    /** This method creates an instance of the service implementation and returns it.
     * @return New instance of the service implementation
     */
    protected UamsService createService()
    {
        // As an inner class, the returned service reads delegateManager from this module on each
        // call, so it follows any later change to that field.
        return new DelegationLocalPropertiesManagerService();
    }

    public UamsModuleDescriptor introduce()
    {
        return null;
    }

    public void terminate() throws UamsOperationException
    {
        // After this the module offers no service, and a forwarding instance already handed out
        // has no delegate left to call.
        service = null;
        delegateManager = null;
    }

    public UamsService getService()
    {
        return service;
    }

    /** This class implements delegation services of UamsLocalPropertiesManager API */
    public class DelegationLocalPropertiesManagerService implements UamsLocalPropertiesManager
    {

        public String get(Object session, String name, String defaultValue) throws UamsSecurityException, UamsOperationException
        {
            return delegateManager.get(session,name,defaultValue);
        }

        public void remove(Object session, String key) throws UamsSecurityException, UamsIllegalArgumentException, UamsOperationException
        {
            delegateManager.remove(session,key);
        }

        public void set(Object session, String key, String value) throws UamsSecurityException, UamsIllegalArgumentException, UamsOperationException
        {
            delegateManager.set(session,key,value);
        }

        public Hashtable getEntries(Object session) throws UamsSecurityException, UamsOperationException
        {
            return delegateManager.getEntries(session);
        }

        public void putAll(Object session, Hashtable entries) throws UamsSecurityException, UamsOperationException
        {
            delegateManager.putAll(session,entries);
        }

        public void removeAll(Object session) throws UamsSecurityException, UamsOperationException
        {
            delegateManager.removeAll(session);
        }

    }
}

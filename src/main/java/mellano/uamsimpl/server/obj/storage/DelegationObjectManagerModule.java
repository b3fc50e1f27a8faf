package mellano.uamsimpl.server.obj.storage;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;

/**
 * Provides the base implementation of delegated UamsObjectManagers Plugins. 
 * The super class for delegation managers.<br> 
 *
*/
public abstract class DelegationObjectManagerModule extends UamsAbstractModule
{
    /**
     * Configuration property indicating the delegate object manager service used by this module
     */
    public static final String PN_DELEGATE_SERVICE = "delegate.service";

    /**
     * Returns <code>null</code>.
     */
    public UamsModuleDescriptor introduce() {
		return null;
    }
      
    /**
     * Loads the configued delegate service and create the <code>DelegationManagerService</code> service.
     */
    public void init(UamsModuleManagmentContext context,
                     UamsConfigProperties props) throws UamsOperationException {
        // The delegate is required. A missing property and a failed lookup both stop
        // initialisation.
        String delegate = props.getString(PN_DELEGATE_SERVICE,null);
        if( delegate == null ) 
            throw new UamsConfigurationException("Delegation service not configured: " + PN_DELEGATE_SERVICE);
        delegateManager = (UamsObjectManager) context.lookup(delegate);
        if( delegateManager == null )
            throw new UamsOperationException("Delegation service not found: "+delegate);
		// This must run after the delegate is resolved, because a subclass's createService may
		// return delegateManager itself as the service.
		service = createService() ;
    }

    /**
     * Clears the delegate service references.
     */
    public void terminate() throws UamsOperationException {
		// After terminate, getService returns null until init runs again.
		service = null ;
        delegateManager = null;
    }

    /**
     * returns the <code>DelegationManagerService</code> service provided by this module.
     */
    public UamsService getService() {
		return service ;
    }
    
    /**
     * Creates the service provided by this module.
     */
    protected UamsService createService()
    {
        return new DelegationManagerService();
    }
    
    /**
     * The object manager service that forwards every call to the delegate manager.
     */
    public class DelegationManagerService implements UamsObjectManager{
        protected DelegationManagerService(){}
        
        public void addObject(Object sess,UamsObject object) throws UamsException {
            delegateManager.addObject(sess,object);
        }
        public void removeObject(Object sess,String name) throws UamsException {
            delegateManager.removeObject(sess,name);
        }

        public UamsObject getObject(Object sess,String name) 
                    throws UamsException {
            return delegateManager.getObject(sess,name);
        }

        public void setObject(Object sessId,UamsObject object)
                 throws UamsException {
            delegateManager.setObject(sessId,object);
        }

        public UamsEnumeration  getObjects(Object sessId,String filter,long max)  
                throws UamsException {
            return delegateManager.getObjects(sessId,filter,max);
        }

        public UamsEnumeration getNames(Object sessId,String filter,long max) 
                throws UamsNotActiveException,UamsException{
            return delegateManager.getNames(sessId,filter,max);
        }
    }
    
    protected UamsObjectManager delegateManager = null;
    protected Object delegateSession = null ;
    protected UamsService service = null ;
}

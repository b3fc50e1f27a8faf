package mellano.uams.module;

import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;

 /**
  * Base module that keeps the name and the active flag. Subclasses supply the descriptor, init,
  * terminate and the service.
  */
 abstract public class UamsAbstractModule implements UamsModule {
                
    
    protected String         m_name;

    /**
     * Modules start out inactive, so activeCheck throws until activate has run.
     */
    protected boolean		 m_active = false;
   
        
            
    
    /**
     * Return a module name
     */
    public String getName() {
        return m_name;
    }

    
    /**
     * Set a module name
     */
    public void setName(String value) {
        m_name = value;
    }
    
    
    /**
     * Return a module descriptor
     */
    abstract public UamsModuleDescriptor introduce();
    
    
    /**
     * Initialize a module with its management context and configuration properties
     */
    abstract public void init(UamsModuleManagmentContext mmContext, UamsConfigProperties modProps) throws UamsOperationException;
    
    
    /**
     * Terminate a module
     */
    abstract public void terminate() throws UamsOperationException;
    
    
    /**
     * Return a module public service
     */
    abstract public UamsService getService();
    
    
     /**
     * Activate module
     */
    public void activate() throws UamsOperationException {
        // Only sets the flag. Overrides should still call this, or isActive stays false and
        // activeCheck keeps throwing.
        m_active = true;
    }
         
    
     /**
     * Deactivate module
     */
    public void deactivate() throws UamsOperationException {
        m_active = false;
    }
    
    
    /**
     * Return a true if module activated
     */
    public boolean isActive() {
	    return m_active;
    }  
    
    
    
    /**
     * The service of the module that the properties hold under the name, or null when they hold
     * none. The base modules find each other this way.
     */
    protected static UamsService getModuleService(UamsConfigProperties props, String name) {
        UamsModule module = (UamsModule) props.getObject(name, null);
        return module == null ? null : module.getService();
    }

    /**
     * Throws if the module is not active
     */
    protected void activeCheck() throws UamsNotActiveException {
        // Goes through isActive rather than the field, so a subclass that overrides isActive
        // controls this check.
        if (!isActive()) {
            throw new UamsNotActiveException();
        }
    }
    
}

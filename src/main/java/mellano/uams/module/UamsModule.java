package mellano.uams.module;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;

/**
 * In the base implementation, activate and deactivate only toggle what isActive reports.
 */
public interface UamsModule {
       
    /**
     * Lookup names for the shared property sets; implementations and callers must use the same
     * text.
     */
    public static final String UAMS_PROPERTIES_LOOKUP_NAME = "uams.properties";
    public static final String SYSTEM_PROPERTIES_LOOKUP_NAME = "system.properties";
    
    
    /**
     * Return a module name
     */
    String getName();

    
    /**
     * Set a module name
     */
    void setName(String value);
    
    
    /**
     * Return a module descriptor
     */
    UamsModuleDescriptor introduce();
    
    
    /**
     * Initialize a module with its management context and configuration properties
     */
    void init(UamsModuleManagmentContext mmContext, UamsConfigProperties modProps) throws UamsOperationException;
    
    
    /**
     * Terminate a module
     */
    void terminate() throws UamsOperationException;
    
    
     /**
     * Activate module
     */
    void activate() throws UamsOperationException;
    
    
    /**
     * Deactivate module
     */
    void deactivate() throws UamsOperationException;
    
    
     /**
     * Return a true if module activated
     */
    boolean isActive();
    
    
    /**
     * Return a module public service
     */
    UamsService getService();
    
    
}

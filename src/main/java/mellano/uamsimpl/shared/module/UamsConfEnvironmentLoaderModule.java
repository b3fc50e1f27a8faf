/*
 * Exposes configuration properties as an environment-loader service. The constructor creates the
 * inner loader, and init needs a module bound as "system.properties" and keeps the config
 * properties it is given. The loader's getters read those properties until terminate clears them.
 * A static flag lets only one instance be constructed for the life of the class.
 */
package mellano.uamsimpl.shared.module;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

public class UamsConfEnvironmentLoaderModule extends UamsAbstractModule{

  private static boolean isInstance = false;
  
  public static final String MODULE_NAME = "uams.system.properties";
  
  public UamsConfEnvironmentLoaderModule() throws UamsSecurityException {
    super();
    // The flag is set once a constructor succeeds and is never reset, so every later construction
    // throws UamsSecurityException, even after terminate.
    if ( isInstance) {
      throw new UamsSecurityException();
    }
    m_name = MODULE_NAME;
    loader = new MyUamsEnvironmentLoader();
    isInstance = true;
  }
  
  public UamsModuleDescriptor introduce() {
    return null;
  }

  public void init(UamsModuleManagmentContext ctx,
                   UamsConfigProperties props) 
    throws UamsOperationException {
    env = (UamsEnvironmentLoader)ctx.lookup(
             "system.properties"
          );
             
    // If the "system.properties" lookup finds nothing, init stops here before props is stored.
    if ( env == null ) {
      throw new UamsOperationException(
                  "Failed to obtain system environment loader module."
                );
    }
    m_properties = props;
  }

  public void terminate() throws UamsOperationException {
    m_properties = null;
    env = null;
  }
  
  public UamsService getService() {
    return loader;
  }

  ////////////////////////////////////////////////////////////
  //// Protected

  protected UamsConfigProperties m_properties = null;
  
  private UamsEnvironmentLoader env = null;
  
  private MyUamsEnvironmentLoader loader = null;
  
  private class MyUamsEnvironmentLoader 
     implements UamsEnvironmentLoader, UamsService {

    /**
     * Every getter reads m_properties, which only init sets and terminate clears, so the getters
     * must be called between those two calls.
     */
    public String getProperty(String key) {
      return m_properties.getString(key, null);
    }
    
    public String getProperty(String key, String defVal) {
      return m_properties.getString(key, defVal);
    }
    
    public int getPropertyInt(String key, int    defVal) {
      return m_properties.getInt(key, defVal);
    }
    
    public boolean getPropertyBoolean(String key, boolean  defVal) {
      return m_properties.getBoolean(key, defVal);
    }

  }
}

package mellano.uamsimpl.client.authentication.cred;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsAuthenticationService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

/**
 *  Initialization module wrapper for remote implementation 
 *  for UamsAuthenticationService. Allows configuration via UAMS configuration
 *  engine parameters.
 */

public class AuthServiceModule extends UamsAbstractModule {

  /**
   * The authentication service instance.
   */
  protected UamsAuthenticationService m_authService = null;

  /**
   * The configuration parameters for module.
   */
  protected UamsConfigProperties m_config = null;

  /**
   * Create new module instance.
   */
  public AuthServiceModule() {}

  /**
   * Introduce module to all interested parties. No descriptor is provided.
   * @see mellano.uams.module.UamsAbstractModule
   */
  public UamsModuleDescriptor introduce(){
     return null;
  }

  /**
   * Init method for Uams modules. Called as part of uams core initialization.
   * Stores the module configuration and creates the authentication service.
   *  
   * @param context The UamsModuleManagmentContext for which this module is initialized
   * @param config The UamsConfigProperties containing the properties for this module
   * @throws UamsOperationException
   * @see mellano.uams.module.UamsModule#init(mellano.uams.module.UamsModuleManagmentContext, mellano.uams.module.UamsConfigProperties)
   */
  public void init(UamsModuleManagmentContext context, UamsConfigProperties config) throws UamsOperationException
  {
    // m_config must be set before the service is built, because MyAuthServiceImpl reads it in its
    // constructor.
    m_config = config;
    m_authService = new MyAuthServiceImpl(this);
  }

  /**
   * Uams modules terminator. Called as part of application shutdown. 
   * @see mellano.uams.module.UamsModule#terminate()
   */
  public void terminate() throws UamsOperationException {
    // After terminate, getService returns null until init runs again.
    m_config = null;
    m_authService = null;
  }

  /**
   * Return module service instance. 
   * @see mellano.uams.module.UamsModule#getService()
   */
  public UamsService getService(){ 
    return m_authService;
  }

  /**
   * The service class wrapper for authentication service.
   */
  static protected class MyAuthServiceImpl extends AuthServiceImpl {

      /**
       * The authentication service module providing this implementation.
       */
      private final AuthServiceModule m_module;

      /**
       * Create a new MyAuthServiceImpl object.
       * @param module A AuthServiceModule object providing this implementation for the service.
       */
      public MyAuthServiceImpl(AuthServiceModule module) {
        // The super constructor has already called the empty init override while m_module was
        // still null; myinit runs only after m_module is set.
        m_module = module;
        myinit();
      }

      /**
       * Override default implementation in order to prevent initialization before module parameters set.
       */
      protected void init() {
      }

      /**
       * Initialize service parameters from module parameters.
       */
      protected void myinit() {
        // Each value falls back to the AuthServiceImpl field default when the module configuration
        // lacks the key.
        m_url = m_module.m_config.getString(PN_AUTH_SERVICE_URL, m_url);
        m_cred = m_module.m_config.getString(PN_AUTH_SERVICE_CRED, m_cred);
        m_user = m_module.m_config.getString(PN_AUTH_SERVICE_USER, m_user);
        m_beanHomeName = m_module.m_config.getString(PN_AUTH_SERVICE_HOMENAME, m_beanHomeName);
        m_icFactory = m_module.m_config.getString(PN_AUTH_SERVICE_ICFACTORY, m_icFactory);
      }
  }

}

package mellano.uamsimpl.shared.service;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

/**
 * <code>AbstractServiceModule</code> is a base class for modules which implement services that are not depending on
 * other services, and thus might be not stateless.
 * 
 * 
 */
public class AbstractServiceModule extends UamsAbstractModule
{

  /* The service implemented by this module */
  protected UamsService service = null;

  /*
   * (non-Javadoc)
   * 
   * @see mellano.uams.module.UamsAbstractModule#introduce()
   */
  public UamsModuleDescriptor introduce()
  {
    // No descriptor is supplied, so callers get null.
    return null;
  }

  /**
   * Initializes the module.
   * 
   * See <code>init</code> in <code>mellano.uams.module.UamsAbstractModule</code>
   * 
   * @param mmc
   *          The context that the module should retrieve its dependencies from.
   * @param config
   *          The configuration map that was defined for this module.
   * 
   * @throws UamsOperationException
   *           when initialization fails for any reason
   * 
   * 
   */
  public void init(UamsModuleManagmentContext mmc, UamsConfigProperties config) throws UamsOperationException {

    // Do the creation now.
    service = createService();

  }

  /**
   * See <code>terminate</code> in <code>mellano.uams.module.UamsAbstractModule</code>
   * 
   * @throws UamsOperationException
   *           when termination fails for any reason
   * 
   * 
   */
  public void terminate() throws UamsOperationException {
    // Just throw the service away
    service = null;
  }

  /**
   * Returns the initialized service.
   * 
   * See <code>getService</code> in <code>mellano.uams.module.UamsAbstractModule</code>
   * 
   */
  public UamsService getService()
  {
    // This is null before init and again after terminate.
    return service;
  }

  /**
   * Creates the <code>UamsService</code> implemented by this module.
   * <p>
   * This method is only called from the <code>init</code> method. In between it is returned by the
   * <code>getService</code> method.
   * 
   * @return the new <code>UamsService</code> created.
   * 
   */
  protected UamsService createService()
  {
    // This returns the current field, which is still null on the first init. The module therefore
    // only exposes a service if a subclass overrides this method.
    return service;
  }

}

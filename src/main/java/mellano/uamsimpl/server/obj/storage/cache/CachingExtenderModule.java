/*
 * Publishes a CachingManagerExtender service that forwards invalidate and clear to another
 * CachingManagerExtender. The target is looked up under the name given by "cache.manager.class".
 * The forwarding methods run no active check and pass the secret through unchanged.
 */
package mellano.uamsimpl.server.obj.storage.cache;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

/**
 * object cache extender
 */
public class CachingExtenderModule
extends UamsAbstractModule
{
  /**
   * Property naming the module-context entry of the extender that receives forwarded calls.
   */
  protected static final String PN_CACHE_MANAGER_CLASS = "cache.manager.class";

  private UamsService m_service = null;
  private CachingManagerExtender m_cache = null;

  public UamsModuleDescriptor introduce() { return null; }

  public void init( UamsModuleManagmentContext moduleCtx, UamsConfigProperties properties )
    throws UamsOperationException
  {
    // The lookup result is stored without a null check; the forwarding methods use it on every
    // call.
    m_cache = (CachingManagerExtender) moduleCtx.lookup(
                                  properties.getString(PN_CACHE_MANAGER_CLASS, null));

    // The service is built once per init and returned by getService until terminate.
    m_service = new CachingExtenderImpl();
  }

  public void terminate() throws UamsOperationException
  {
    // After terminate, getService returns null.
    m_cache = null;
    m_service = null;
  }

  public UamsService getService() { return m_service; }

  private class CachingExtenderImpl
  implements CachingManagerExtender
  {
    public void clear(Object secret)
    {
      m_cache.clear(secret);
    }

      public void invalidate ( Object secret, String name ) {
        m_cache.invalidate(secret, name);
      }
  }
}

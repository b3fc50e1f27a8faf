/*
 * Exposes a CacheObjectInvalidator service that forwards clear and invalidate calls to another
 * invalidator. That target is looked up in the module context under the name given by
 * "cache.storage.class". init resolves the target and then builds the service, and terminate drops
 * both references. Each forwarded call first runs the module's activeCheck, so calls are meant to
 * happen while the module is active.
 */
package mellano.uamsimpl.server.obj.storage.cache;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.service.CacheObjectInvalidator;

/**
 * object cache extender
 */
public class CacheObjectInvalidatorModule
extends UamsAbstractModule
{
  /**
   * Property whose value is the module-context name of the invalidator that receives the forwarded
   * calls.
   */
  protected static final String PN_CACHE_MANAGER_CLASS = "cache.storage.class";

  private UamsService m_service = null;
  private CacheObjectInvalidator m_cache = null;

  public UamsModuleDescriptor introduce() { return null; }

  public void init( UamsModuleManagmentContext moduleCtx, UamsConfigProperties properties )
    throws UamsOperationException
  {
    // A null lookup result aborts init with a configuration error before any service is created.
    m_cache = (CacheObjectInvalidator) moduleCtx.lookup(
                                  properties.getString(PN_CACHE_MANAGER_CLASS, null) );

    if( m_cache == null )
    {
      throw new UamsConfigurationException( "Failed to obtain cache manager class." );
    }

    // createService is overridable, so subclasses reuse this lookup but can supply another
    // service.
    m_service = createService();
  }

  
  public void terminate() throws UamsOperationException
  {
    // After terminate, getService returns null until init runs again.
    m_cache = null;
    m_service = null;
  }

  
  public UamsService getService() 
  { 
    return m_service; 
  }

  
  /**
   * create caching extender service
   * @return extender
   */
  protected UamsService createService() 
  {
    return new CachingExtenderImpl();
  }
  
  
  protected class CachingExtenderImpl
  implements CacheObjectInvalidator
  {
    /**
     * clear cashe contents
     * @param secret
     */
    public void clear(Object secret)
    throws UamsException 
    {
      // The qualified super call reaches the outer module's activeCheck from inside the inner
      // class; the target is only called after this check returns.
      CacheObjectInvalidatorModule.super.activeCheck();
      
      m_cache.clear(secret);
    }

      
    public void invalidate( Object session, String objName )
    throws UamsException
    {
      CacheObjectInvalidatorModule.super.activeCheck();
      
      m_cache.invalidate(session, objName);
    }
  }
}

/*
 * Wraps a delegated object manager so that each object update or removal is followed by
 * invalidating that object's name in a list of cache invalidators. init resolves the names listed
 * under "cache.invalidators" through the module context, in order. Any name that cannot be found
 * is a configuration error. createService supplies the notifying service. That service runs the
 * delegated operation first and notifies the invalidators only after it returns normally. With no
 * names configured, the array stays null and the service only delegates.
 */
package mellano.uamsimpl.server.obj.storage.cache;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.obj.storage.DelegationObjectManagerModule;
import mellano.uamsimpl.shared.service.CacheObjectInvalidator;

public class CacheInvalidatorNotifierModule
extends DelegationObjectManagerModule
{
  /**
   * list of cache invalidators
   */
  public static final String PN_CACHE_INVALIDATORS = "cache.invalidators";
  
  /**
   * Stays null when "cache.invalidators" is absent; both service methods test for null and then
   * skip notification.
   */
  protected CacheObjectInvalidator[] invalidators = null;


  /**
   * module initialization
   */
  public void init (UamsModuleManagmentContext moduleCtx,
                    UamsConfigProperties properties)
  throws UamsOperationException
  {
    // Parent initialization runs first, so a failure there stops init before any invalidator is
    // resolved.
    super.init(moduleCtx, properties);
    
    String[] invalNames = properties.getStringArray(PN_CACHE_INVALIDATORS, null);
    if (invalNames != null) {
      invalidators = new CacheObjectInvalidator[invalNames.length];
      for (int i = 0; i < invalNames.length; i++) {
        // The cast assumes the service registered under each name implements
        // CacheObjectInvalidator.
        invalidators[i] = (CacheObjectInvalidator) moduleCtx.lookup(invalNames[i]);
        if (invalidators[i] == null) {
          throw new UamsConfigurationException("Object invalidator "+
                              invalNames[i]+" was not found.");
        }
      }
    }
  }

  
  /**
   * create notiffying service
   */
  protected UamsService createService ()
  {
    return new CacheInvalidatorNotifier();
  }


  /**
   * notiffying service implementation
   */
  protected class CacheInvalidatorNotifier
  extends DelegationManagerService
  {
    /**
     * object update
     */
    public void setObject(Object session, UamsObject object)
    throws UamsException 
    {
      // If the delegated update throws, no invalidator is called, so caches are told only about
      // changes the delegate accepted.
      super.setObject(session, object);
      
      if (invalidators == null) return;
      for (int i = 0; i < invalidators.length; i++) {
        // Invalidators are called in configured order; an exception from one skips the remaining
        // ones and propagates to the caller.
        invalidators[i].invalidate(session, object.getName());
      }
    }


    /**
     * object delete
     */
    public void removeObject(Object session, String objectName)
    throws UamsException 
    {
      super.removeObject(session, objectName);
      
      if (invalidators == null) return;
      for (int i = 0; i < invalidators.length; i++) {
        invalidators[i].invalidate(session, objectName);
      }
    }    
  }
}

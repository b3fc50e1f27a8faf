/*
 * Wraps another session storage service, found by name in the module context, and forwards every
 * storage call to it unchanged except resetIdleTime, which it drops when allow.reset.idle is
 * false. init must resolve the delegate before createService is used, since the inner
 * RefreshBlockSessionStorage reads this module's delegate and allowRefresh fields on each call.
 * After terminate both references are cleared, so getService returns null and a service handed out
 * earlier has no delegate left to call.
 */
package mellano.uamsimpl.server.sessionctrl.storage;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSessionStorageService;

/** 
 *
 *   this module blocks the reset idle-time ability of storage
 */

public  class RefreshBlockSessionStorageModule extends UamsAbstractModule  {

  /**
   * Names the service in the module context that actually stores sessions; init fails with a
   * configuration error when it is absent.
   */
  public static final String PN_DELEGATE_STORAGE  = "delegate.session.storage";
  /**
   * Defaults to true, so idle resets pass through unless this is set to false.
   */
  public static final String PN_ALLOW_REFRESH = "allow.reset.idle";



 //internals
  protected UamsSessionStorageService delegate = null;
  /**
   * Created in init and returned by getService.
   */
  protected UamsService service = null;
  protected boolean allowRefresh = true;

 ///////////////////////////////////////////////////////////////
 public  UamsModuleDescriptor introduce(){
     // No module descriptor is provided.
     return null;
 }

  public void init(UamsModuleManagmentContext UamsMmCtx, UamsConfigProperties props 
           ) throws UamsOperationException {


      // #1 create delegate
      String service_name = props.getString(PN_DELEGATE_STORAGE, null);
      if( service_name == null ){
           throw new UamsConfigurationException("not configured: " + PN_DELEGATE_STORAGE);
      }

      // A name that resolves to nothing is reported as an operation error rather than a
      // configuration error.
      delegate = (UamsSessionStorageService) UamsMmCtx.lookup(service_name);
      if( delegate == null ){
         throw new UamsOperationException("not found delegate storage: "+service_name);
      }

      allowRefresh = props.getBoolean(PN_ALLOW_REFRESH, true);

      //make our own service
      service = createService();


  }



  public void terminate() throws UamsOperationException{
       delegate = null;
       service = null;
  }

  public UamsService getService(){
     return service;
  }


   protected UamsService createService(){
       return new RefreshBlockSessionStorage();
   }

    protected class RefreshBlockSessionStorage implements UamsSessionStorageService {


   public void resetIdleTime(Object secret, String sessId)
          throws UamsException{
        // When refresh is blocked the call returns normally without touching the delegate, so
        // callers see no sign that the reset was skipped.
        if( allowRefresh ){
            delegate.resetIdleTime(secret, sessId);
        }
     }


   /** secret from outer. objects from outer  */
  public void addObject(Object secret, UamsObject obj)
      throws UamsDuplicationException,UamsVerificationException,
        UamsNotActiveException,UamsException {

      // Forwarding methods pass the secret and arguments through as given, and exceptions from the
      // delegate reach the caller as thrown.
      delegate.addObject(secret, obj);
   }


    /** secret from outer. names from outer */
  public void removeObject(Object secret, String name)
     throws UamsNotFoundException,UamsNotActiveException,
        UamsException {
     delegate.removeObject(secret, name);
  }


      /** secret from outer. names from outer */
  public UamsObject getObject(Object secret, String name)
       throws UamsNotFoundException, UamsNotActiveException,
        UamsException{
     return delegate.getObject(secret, name);
   }


  public void setObject(Object secret, UamsObject obj)
          throws UamsNotFoundException, UamsVerificationException,
        UamsNotActiveException,UamsException {
     delegate.setObject(secret, obj);
  }

  //----------------------------------------------------------- enumeration --
  /** filter and limit is given to server */
  public UamsEnumeration getObjects(Object secret,
                     String filter, long limit)
                throws UamsNotActiveException,UamsException {
      // Filter and limit are handed to the delegate unchanged.
      return    delegate.getObjects(secret, filter, limit);
  }

  /** filter and limit is given to server */
  public UamsEnumeration getNames(Object secret,
                     String filter, long limit)
                throws UamsNotActiveException,UamsException {

      return    delegate.getNames(secret, filter, limit);
   }

} //endof: inner class
}

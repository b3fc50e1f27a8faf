/*
 * Listens for ObjectChangeEventMessage events on a configured topic and invalidates the named
 * object through the forwarding service inherited from CacheObjectInvalidatorModule. init stores
 * the module context and runs the parent init, which resolves the target cache. It then requires
 * "event.service" and "event.topic". activate registers a new listener before calling
 * super.activate; deactivate calls super.deactivate before removing that listener. Both log a
 * UamsSecurityException and rethrow it as UamsOperationException. isApplicable is the filter hook
 * for subclasses, and here it accepts every change message.
 */
package mellano.uamsimpl.server.obj.storage.cache;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.events.UamsEventListener;
import mellano.uams.events.UamsEventMessage;
import mellano.uams.events.UamsEventService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.events.ObjectChangeEventMessage;
import mellano.uamsimpl.shared.service.CacheObjectInvalidator;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

/**
 * invalidates cached objects on object change notifications
 */

public class NotifiedCacheInvalidatorModule
extends CacheObjectInvalidatorModule
{
  /**
   * notification service reference
   */
  public static final String PN_EVENT_SERVICE = "event.service";
  /**
   * Looked up in init and used to add and remove the listener; cleared by terminate.
   */
  protected UamsEventService eventService;

  /**
   * Holds the instance registered in activate, so deactivate removes the same object.
   */
  protected UamsEventListener listener = null;


  /**
   * expected topic
   */
  public static final String PN_TOPIC_NAME = "event.topic";
  /**
   * Required; init fails if "event.topic" is not set.
   */
  protected String eventsTopic = null;

  /**
   * Kept because it is the first argument to both addEventListener and removeEventListener.
   */
  protected UamsModuleManagmentContext moduleCtx = null;


  /**
   * module initialization
   */
  public void init(UamsModuleManagmentContext moduleCtx,
      UamsConfigProperties properties)
  throws UamsOperationException
  {
    // Stored before the parent init so the context is set even if later steps throw.
    this.moduleCtx = moduleCtx;

    super.init(moduleCtx, properties);

    // event service
    String toFind = properties.getString(NotifiedCacheInvalidatorModule.PN_EVENT_SERVICE, null);
    if (toFind == null) {
      throw new UamsConfigurationException("not configured: "+
        NotifiedCacheInvalidatorModule.PN_EVENT_SERVICE);
    }

    eventService = (UamsEventService) moduleCtx.lookup(toFind);

    if (eventService == null) {
      // A missing event service is raised as an operation error, whereas a missing property is a
      // configuration error.
      throw new UamsOperationException("service not found:"+toFind);
    }


    //topic of interest
    eventsTopic = properties.getString(PN_TOPIC_NAME, null);

    if (null == eventsTopic) {
      throw new UamsConfigurationException("not configured: "+PN_TOPIC_NAME);
    }
  }


  /**
   * register change listener
   */
  public void activate()
  throws UamsOperationException
  {
    // register listener
    listener = getChangeNotifocationListener();
    try {
      // The listener is registered before the parent activation, so an event may reach the
      // service's activeCheck before that activation has finished.
      eventService.addEventListener(moduleCtx, eventsTopic, listener);
    }
    catch (UamsSecurityException ex) {
      DebugLog.log("Add listener failed", ex);
      throw new UamsOperationException(UamsException.getNestedMessage(ex));
    }
    
    super.activate();
  }


  /**
   * unregister change listener
   */
  public void deactivate ()
    throws UamsOperationException
  {
    // The parent deactivates first, then the listener stored by activate is unregistered from the
    // same topic.
    super.deactivate();

    try {
      eventService.removeEventListener(moduleCtx, eventsTopic, listener);
    }
    catch (UamsSecurityException ex) {
      DebugLog.log("Remove listener failed", ex);
      throw new UamsOperationException(UamsException.getNestedMessage(ex));
    }
  }

  /**
   * clean up
   */
  public void terminate ()
    throws UamsOperationException
  {
    super.terminate();

    // The listener and topic fields are left set; only the event service reference is dropped.
    eventService = null;
  }

  
  /**
   * creates change listener
   */
  protected UamsEventListener getChangeNotifocationListener()
  {
    return new UamsEventListener()
    {
      // isSupported filters by type; onEvent repeats the test, so a message of another type passed
      // to it directly is ignored.
      public boolean isSupported ( UamsEventMessage msg )
      { return msg instanceof ObjectChangeEventMessage; }

      
      public void onEvent( UamsEventMessage msg )
        throws UamsException
      {
        if( !(msg instanceof ObjectChangeEventMessage) ) return;
        else {
          ObjectChangeEventMessage eMsg = (ObjectChangeEventMessage) msg;
          
          // Applicable messages invalidate the named object through this module's own service,
          // with a null session.
          if( !isApplicable(eMsg) ) return;
          
          //clean up
          ((CacheObjectInvalidator)
              getService()).invalidate(null,
                                       eMsg.getObjectName());
        }
      } //onEvent
    };
  }
  
  
  /**
   * checks is applicable for message
   */
  protected boolean isApplicable(ObjectChangeEventMessage msg) { return true; }
}

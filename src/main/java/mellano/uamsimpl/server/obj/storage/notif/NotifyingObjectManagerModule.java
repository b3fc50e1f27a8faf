/*
 * Wraps a delegating object manager so that each successful set or remove is followed by an
 * ObjectChangeEventMessage published on a configured topic through an event service. init reads
 * the service name and the topic from the module properties and fails if either is absent or if
 * the service lookup returns null. The inner manager reads eventService and eventTopic from the
 * enclosing module on every call, so init must set those fields before any object is changed.
 * addObject is not overridden here.
 */
package mellano.uamsimpl.server.obj.storage.notif;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.events.UamsEventService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.obj.storage.DelegationObjectManagerModule;
import mellano.uamsimpl.shared.events.ObjectChangeEventMessage;

public class NotifyingObjectManagerModule extends DelegationObjectManagerModule {

    public static final String PN_EVENT_SERVICE = "event.service";
    protected UamsEventService eventService = null;
	
    public static final String PN_EVENT_GROUP = "event.topic";
    protected String eventTopic = null;
    
    public void init(UamsModuleManagmentContext mngContext, 
	    			 UamsConfigProperties properties)
	    			 		throws UamsOperationException 
    {
        super.init(mngContext, properties);
        
        String eventServiceName = properties.getString(PN_EVENT_SERVICE, null);
        if(eventServiceName == null)
        {
            throw new UamsConfigurationException("not configured: " + PN_EVENT_SERVICE);
        } 
        // The name is resolved through the management context, and the cast fails if the service
        // found there is not an event service.
        eventService = (UamsEventService)mngContext.lookup(eventServiceName);
        
        if(eventService == null)
        {
            throw new UamsOperationException("service not found: " + eventServiceName);
        }
        eventTopic = properties.getString(PN_EVENT_GROUP, null);
        
        if(eventTopic == null)
        {
        	throw new UamsConfigurationException("not configured: " + PN_EVENT_GROUP);
        }
    }
    
    public void terminate() throws UamsOperationException 
    {
        super.terminate();
        eventService = null;
    }

    protected UamsService createService() 
    { return new NotifyingObjectManager(); }
    
    public class NotifyingObjectManager extends DelegationManagerService 
    {
        protected NotifyingObjectManager() {}
        
        public void removeObject(Object caller, String objectName)
		        throws UamsNotFoundException,
		        	   UamsNotActiveException,
		        	   UamsException 
		{
            // The delegate runs first, and if it throws, the method exits before any event is
            // sent, so listeners only hear about removals that completed.
            super.removeObject(caller, objectName);
            
            // Once the object is gone only its name is known, so the message is built from the
            // topic, the name and a fixed type name string.
            eventService.fireEvent(caller, 
            					   new ObjectChangeEventMessage(
            					   	   eventTopic, objectName, "mellano.uams.UamsObject"));
        }

        public void setObject(Object caller, UamsObject object) 
        		throws UamsNotFoundException, 
        			   UamsVerificationException,
        			   UamsNotActiveException, 
        			   UamsException 
        {
            super.setObject(caller, object);
            
            // Unlike the removal case, the whole updated object is handed to the message.
            eventService.fireEvent(caller, 
            					   new ObjectChangeEventMessage(eventTopic, object));
        }

    }
}

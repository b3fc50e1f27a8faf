/*
 * Subscribes a catch-all listener to an event service looked up by name, for debugging. init
 * stores the context, resolves the service named by the "event.service" property and builds a
 * listener that accepts every message. activate registers that listener under topic "*" and
 * deactivate removes it, so init must run first. Security failures are printed and rethrown as
 * operation exceptions.
 */
package mellano.uamsimpl.shared.events;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.events.UamsEventListener;
import mellano.uams.events.UamsEventMessage;
import mellano.uams.events.UamsEventService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

/**
 * This module is to be used for debugging purposes only. It registers a listener with 'all-wide' topic ("*"). Basically the
 * "all-wide" topic means that all events will be propagated to this listener.
 * 
 */
public class DebugListenerModule extends UamsAbstractModule
{
	
	/**
	 * The name of the service that implements the event-distribution.
	 */
	public static final String PN_EVENT_SERVICE = "event.service";

	/**
	 * 
	 * Instance vars.
	 * 
	 */
	
	protected UamsEventService eventService = null;
	protected UamsEventListener listener = null;
	/**
	 * Kept because it is passed as the caller to both the add and the remove call.
	 */
	protected UamsModuleManagmentContext moduleCtx = null;

	/*
	 * 
	 * Methods.
	 * 
	 */
	
	public UamsModuleDescriptor introduce () { return null; }

	public void init (UamsModuleManagmentContext moduleCtx, UamsConfigProperties props) throws UamsOperationException
	{
		this.moduleCtx = moduleCtx;
		// A null default makes a missing property detectable by the check below.
		String svcName = props.getString(PN_EVENT_SERVICE, null);
		
		if ( svcName == null )
		{ throw new UamsConfigurationException("not configured: " + PN_EVENT_SERVICE); }
		
		Object obj = moduleCtx.lookup(svcName);
		
		if ( obj == null )
		{ throw new UamsOperationException("not found: " + svcName); }
		
		// The looked-up object must implement UamsEventService, or this cast throws
		// ClassCastException.
		this.eventService = (UamsEventService) obj;
		this.listener = new UamsEventListener ()
		{
			// Returning true makes the listener accept every message delivered on "*".
			public boolean isSupported (UamsEventMessage msg) { return true; }
			public void onEvent (UamsEventMessage msg) throws UamsException 
			{
			}
		};
	}

	public void activate () throws UamsOperationException
	{
		// Removal must use this same context, topic and listener instance, as deactivate does.
		try
		{ this.eventService.addEventListener(this.moduleCtx, "*", this.listener); }
		catch (UamsSecurityException ex)
		{
			System.out.println("failed: " + ex);
			ex.printStackTrace();
			throw new UamsOperationException(UamsException.getNestedMessage(ex));
		}
		
		// Reached only if registration did not throw.
		super.activate();
	}

	public void deactivate () throws UamsOperationException
	{
		try
		{ this.eventService.removeEventListener(this.moduleCtx, "*", this.listener); }
		catch (UamsSecurityException ex)
		{
			System.out.println("failed: " + ex);
			ex.printStackTrace();
			throw new UamsOperationException(UamsException.getNestedMessage(ex));
		}
		
		super.deactivate();
	}

	public void terminate () throws UamsOperationException
	{
		// After this, activate or deactivate needs a fresh init to set these again.
		this.eventService = null;
		this.listener = null;
	}
	
	public UamsService getService () { return null; }

}

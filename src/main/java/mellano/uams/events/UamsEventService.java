package mellano.uams.events;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;

/**
 *	The <code> UAMSEventService </code> interface defines the methods
 *	used to register event listeners and to fire events to them.
 *
 */
public abstract interface UamsEventService extends UamsService
{
	//=====================================================================================
	//	Abstract Methods
	//=====================================================================================

	/**
	 *	Registers a listener for events.
	 *	@param  iPrincipal	prinicipal for which the operation is done
	 *	@param  iTarget	target domain, space, object
	 *	@param  iListener	listener to register
	 */
	public abstract void addEventListener (Object             iPrincipal,
										   String             iTarget,
										   UamsEventListener  iListener)
	throws UamsOperationException,
		   UamsSecurityException;

	/**
	 *	Unregisters a listener for events.
	 *	@param  iPrincipal	prinicipal for which the operation is done
	 *	@param  iTarget	target domain, space, object
	 *	@param  iListener	listener to unregister
	 */
	public abstract void removeEventListener (Object             iPrincipal,
											  String             iTarget,
											  UamsEventListener  iListener)
	throws UamsOperationException,
		   UamsSecurityException;

	/**
	 *	Fires an event.
	 *	@param  iPrincipal	prinicipal for which the operation is done
	 *	@param  iEvent	event to deliver
	 */
	public abstract void fireEvent (Object            iPrincipal,
									UamsEventMessage  iEvent)
	throws UamsOperationException,
		   UamsSecurityException;
}

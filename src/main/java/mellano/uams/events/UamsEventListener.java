package mellano.uams.events;

import mellano.uams.UamsException;

/**
 *	An asynchronous message receiver.
 */
public interface UamsEventListener
{
	//================================================================================
	//	Public Methods
	//================================================================================

    /**
     *  Method to determine if a given event is supported by the listener.
     *  Indicates by return value if the listener would want to receive
     *  this event.
     */
    public abstract boolean isSupported (UamsEventMessage iEvent);


	/**
	 *  Reception of asynchronous event notification.
	 */
	public abstract void onEvent (UamsEventMessage iEvent)
	throws UamsException;
}

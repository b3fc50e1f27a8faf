package mellano.uams.events;

import mellano.uamscore.io.UamsSerializable;

/**
 *    This interface provides filtering capability for the some event
 * classes.
 * One example for the usage of it is the filtering of the audit events
 * according to the source (component) that generated them.
 */
public interface UamsEventSource extends UamsSerializable 
{
	/**
	 * @return		Id of the object
	 */
	int getID();
}

package mellano.uams.events;

import mellano.uamscore.io.UamsExternalizable;
import mellano.uamscore.io.UamsObjectInput;
import mellano.uamscore.io.UamsObjectOutput;

/**
 *	The UamsEventMessage is the base Abstract class for all the UAMS events.
 *	Specific events are derived from this class.
 */
public abstract class UamsEventMessage
implements UamsExternalizable, java.io.Serializable
{
	/**
	 *	An identifier for the message (used mostly in distributed systems).
	 */
	protected String topicid;

	/**
	 *  Protected constructor to prevent direct instance creation.
	 */
	protected UamsEventMessage()
	{
	}

	/**
	 *  Protected constructor to prevent direct instance creation.
	 */
	protected UamsEventMessage(String iTopicId)
	{
		super();
		topicid = iTopicId;
	}

	/**
	 *	Gets the topic id.
	 *	Note that aside from the mechanism of multiplicity, and wildcards,
	 *	the idea behind a topic name is as a string of dot separated strings,
	 *	which signifies a range of impact or hierarchical effect.  This is encoded in
	 *	the string, but the mechanism to make use of the encoding is up
	 *	to the specific event delivery mechanism being used.
	 *
	 *	For example:  If we define topics as banking/checking/etc, and use them
	 *	to convey events, this event would be the financial equivalent to
	 *  PC viruses.  It should be delivered to everyone.  However, if they result
	 *	from non-payment of bills, they should only be delivered to people
	 *	who use banking, and only to those who use checking more specifically.
	 */
	public String getTopic() 
	{
		// Null when built with the no-argument constructor and not yet read in.
		return topicid;
	}

	/**
	 *  Externalization method for message.
	 */
	public void writeExternal(UamsObjectOutput iOutput)
	throws java.io.IOException
	{
        // Only the topic id is written; subclasses adding fields must write them too, in the order
        // their readExternal reads them.
        iOutput.writeUTF(topicid);
	}

	/**
	 *	Retrieves "this" for the compiler to bind.
	 */
	public Object readExternal(UamsObjectInput iInput)
	throws java.io.IOException
	{
        // Reads in the same order writeExternal wrote and returns this, so this instance itself is
        // the restored message.
        topicid = iInput.readUTF();
		return this;
	}
}

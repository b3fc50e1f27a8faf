package mellano.uamsimpl.shared.events;

import mellano.uams.UamsOperationException;

/**
 * This interface is to be implemented by a networking component
 * to provide group-connection-method to enterprise-class
 * networking and groups.
 */

public interface GroupCommunicator 
{
	/**
	 * The name of UAMS-level configuration-bean for group-communications.
	 */
	public static final String PN_GROUP_COMMUNICATION_CONF_SVCNAME = "group.comm.props";

	/**
	 * Send the given byte-array to the group.
	 * 
	 * @param groupuid
	 * @param msgBytes
	 * @throws UamsOperationException
	 */
	public void sendMsg (String groupuid, byte[] msgBytes) throws UamsOperationException;
		
	/**
	 * Join the given group. The communicator should make sure that all received messages are sent to the given group. 
	 * 
	 * @param groupid
	 * @throws UamsOperationException
	 */
	public void joinGroup (String groupid) throws UamsOperationException;
	
	/**
	 * Leave the given group.
	 * 
	 * @param groupid
	 * @throws UamsOperationException
	 */
	public void leaveGroup (String groupid) throws UamsOperationException;
	
	/**
	 * Return the first incoming message, declared to the given group.
	 * 
	 * @return
	 * @throws UamsOperationException
	 */
	public byte[] receiveMsg () throws UamsOperationException;
	
	/**
	 * Shutdown the component. After shutting this component down, it can't be served anymore 
	 * (neither can't be participating at any group).
	 */
	public void shutdown ();
	
}

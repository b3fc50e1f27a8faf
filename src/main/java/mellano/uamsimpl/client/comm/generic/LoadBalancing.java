package mellano.uamsimpl.client.comm.generic;

/**
 * LoadBalancing - gets a list of servers, re-order them by some scheduling policy
 */
public interface LoadBalancing {
    /**
     * Sets the list of servers that need to be balanced.
     * @param list The list of objects that contains the server names. 
     */
    public void setServerNames(Object[] list);

    /**
     * Returns the next target entry that can be used to connect to a remote service. 
     * @param targets The targets that need to be balanced.
     * @return the target entry the request should be run on.
     */
    public UamsGenericTargetEntry getNextServer( UamsRemoteTarget targets ) throws Exception;
}

/*
 * Abstract target entry that pairs a service ID with a server connection reference.
 */
package mellano.uamsimpl.client.comm.generic;

public abstract class UamsGenericTargetEntry {
    public abstract int getServiceID();
    public abstract Object getServerConnRef();
}

/*
 * Holds the ordered entries for one service name plus the index of the entry the balancer chose
 * last. Entries are found by position or by the identity of their connection. The list has no
 * locking of its own, so callers lock the target object, as the balancer and the poll thread do.
 */
package mellano.uamsimpl.client.comm.impl.lc;

import mellano.uamsimpl.client.comm.generic.ObjectConnection;
import mellano.uamsimpl.client.comm.generic.UamsGenericTargetEntry;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.util.ArrayList;

public class UamsLcRemoteTargetImpl extends UamsRemoteTarget {

	protected ArrayList targetEntriesList = null;

    protected String serviceName = null;
	protected int lastConnIndx;


	protected UamsLcRemoteTargetImpl(String serviceName){
		targetEntriesList = new ArrayList();
		this.serviceName = serviceName;
		// Starts at -1 so the first pick lands on index 0, since the balancer adds one before
		// taking the remainder by the size.
		lastConnIndx = -1;
	}

	public String getServiceName(){
		return serviceName;
	}

	public int getSize(){
		return targetEntriesList.size();
	}

	public UamsGenericTargetEntry getTargetEntry(int i)
		throws IndexOutOfBoundsException
	{
			return (UamsGenericTargetEntry)targetEntriesList.get(i);
	}

	/**
	 * Compares connections with ==, so only the same instance matches; a null or
	 * non-ObjectConnection argument is logged and yields null.
	 */
	public UamsGenericTargetEntry getTargetEntry( Object srvrRef)
	{
	if (srvrRef == null){
		DebugLog.log("N/A",getClass().getName(), "getTargetEntry()"," Target entry was not found; serverRef is null ");
		return null;
	}

	if(!(srvrRef instanceof ObjectConnection)){
		DebugLog.log("N/A",getClass().getName(), "getTargetEntry()"," Target entry was not found; "+srvrRef.toString() + " is not instance of ObjectConnection");
		return null;
	}

	UamsGenericTargetEntry entry = null;
	for (int i = 0; i < targetEntriesList.size(); i++){
		entry =	(UamsGenericTargetEntry)targetEntriesList.get(i);
		if (((ObjectConnection)entry.getServerConnRef()) == ((ObjectConnection)srvrRef)){
			return entry;
		}
	}
	return null;
	}

 	public boolean add(UamsGenericTargetEntry e)
	{
		return targetEntriesList.add(e);
	}

    public void clear()
	{
		targetEntriesList.clear();
	}

	public Object remove(int index)	{
		return targetEntriesList.remove(index);
	}

	/**
	 * Matches by the entry's equals; updateTargets passes an entry taken from this same list.
	 */
	public boolean remove(Object o){
		return targetEntriesList.remove(o);
	}

	public int getLastConnIndx() {
		return lastConnIndx;
	}

	public void setLastConnIndx(int lastConnIndx) {
		this.lastConnIndx = lastConnIndx;
	}
}

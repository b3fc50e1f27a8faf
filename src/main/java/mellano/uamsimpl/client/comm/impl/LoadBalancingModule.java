/*
 * Module that publishes a round-robin balancer as its service. init creates the balancer,
 * terminate drops it, and getService returns the current one, so it returns null before init and
 * after terminate. Picks rotate through a target's entries using one counter shared by all
 * targets.
 */
package mellano.uamsimpl.client.comm.impl;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.comm.generic.LoadBalancing;
import mellano.uamsimpl.client.comm.generic.UamsGenericTargetEntry;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;

import java.util.ArrayList;

public class LoadBalancingModule extends UamsAbstractModule {
    /**
     * Pick counter guarded by the module's monitor; it is kept across terminate and a later init.
     */
    private int count = 0;
    private ListLoadBalancing balancer = null;

    public void init(UamsModuleManagmentContext context, UamsConfigProperties config) throws UamsOperationException {
      balancer = new ListLoadBalancing();
    }

    public void activate() throws UamsOperationException {
      super.activate();
    }

    public void terminate() {
      balancer = null;
    }

    public UamsModuleDescriptor introduce() {
        return null;
    }

 public UamsService getService () {
    return balancer;
 } 

    private class ListLoadBalancing implements LoadBalancing,UamsService {
        private ArrayList list = new ArrayList();
     public ListLoadBalancing() {
    }
	/**
	 * Names are added to those already held, so repeated calls accumulate.
	 */
	public void setServerNames(Object[] serverNames) {
        int len = serverNames.length;
        for (int t=0 ; t < len ; t++)
            list.add(serverNames[t]);
    }

	// round-robin over the target entries
	public UamsGenericTargetEntry getNextServer(UamsRemoteTarget target) throws Exception{
	  int position;
	  synchronized (LoadBalancingModule.this) {
	    // Masking the sign bit keeps the index non-negative after the counter wraps past
	    // Integer.MAX_VALUE; for example, with 3 entries a count of 7 gives position 1. A target
	    // with zero entries makes the modulo throw ArithmeticException.
	    position = (count++ & Integer.MAX_VALUE) % target.getSize();
	  }
	  return target.getTargetEntry(position);
	}
    }
}

package mellano.uamsimpl.client.comm.impl.lc;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.comm.generic.LoadBalancing;
import mellano.uamsimpl.client.comm.generic.ObjectConnection;
import mellano.uamsimpl.client.comm.generic.UamsGenericTargetEntry;
import mellano.uamsimpl.client.comm.generic.UamsLcTargetEntry;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.client.comm.impl.UamsTargetEntry;

/**
 * Module that exposes a round-robin balancer over UamsLcRemoteTargetImpl lists. The balancer
 * exists only between init and terminate, so getService returns null outside that span.
 */
public class LcLoadBalancingModule extends UamsAbstractModule  {

	private LCListLoadBalancing balancer = null;

	public LcLoadBalancingModule() {
		
	}

	public void init(UamsModuleManagmentContext context,
	UamsConfigProperties config) throws UamsOperationException
	{
		balancer = new LCListLoadBalancing();
		
	}

    public void activate() throws UamsOperationException
    {
    	super.activate();
    }

	public void terminate(){
		balancer = null;
	}

	public UamsModuleDescriptor introduce(){
		return null;
	}

	public UamsService getService(){
		return balancer;
	}

	//  - - - -  - - - - - - - - - - - - - - - - - - - - - - - - - 	
	private class LCListLoadBalancing implements LoadBalancing, UamsService{
		public LCListLoadBalancing(){
		;
			

		}

		/**
		 * Ignored: the servers always come from the target passed to getNextServer.
		 */
		public void setServerNames(Object serverNames[]){
		;
		}

//      if connection is available use it.
//      try all connection to use the first available one.
//      If no connection is available use the first one tried.
//  syncronization on method does not syncronize the server list.
//  the list is syncronized.
        public UamsGenericTargetEntry getNextServer(UamsRemoteTarget serverList)
        	throws Exception
        {
        	synchronized(serverList){
				return getNextServerPrivate(serverList);
       		}
        }

        private UamsGenericTargetEntry getNextServerPrivate(UamsRemoteTarget serverList)
        {
//      the target must contain at least one entry.

			int size = serverList.getSize();

			// Any other UamsRemoteTarget type fails here with ClassCastException.
			int current_index = 
				((UamsLcRemoteTargetImpl)serverList).getLastConnIndx();

			// Visit order starts just after the last chosen entry and wraps. With lastConnIndx 1
			// and size 3 the order is 2, 0, 1; the initial -1 gives 0, 1, 2. The modulo also keeps
			// an index left over from a longer list in range. An empty target fails at
			// connOrder[0].
			int connOrder[] = new int[size];

			for(int i = 0; i < connOrder.length; i++){
				connOrder[i] = ++current_index % size;
			}

			UamsTargetEntry entry =  
				(UamsLcTargetEntry)serverList.getTargetEntry(connOrder[0]);

			if (((ObjectConnection)entry.getServerConnRef()).getConnectionStatus() 
					== ObjectConnection.CONNECTION_ACTIVE){
				((UamsLcRemoteTargetImpl)serverList).setLastConnIndx(connOrder[0]);
				return entry;
			}

					
				//  Try to find a server that its connection 
				//  is established.
				for(int i = 1; i < connOrder.length; i++){
					UamsTargetEntry entry1 = 
						(UamsLcTargetEntry)serverList.getTargetEntry(connOrder[i]);
						if (((ObjectConnection)entry1.getServerConnRef()).getConnectionStatus() 
								== ObjectConnection.CONNECTION_ACTIVE){
						((UamsLcRemoteTargetImpl)serverList).setLastConnIndx(connOrder[i]);
						return entry1;
					}
				}

				//  No server has an established connection.
				//  Return first server

				((UamsLcRemoteTargetImpl)serverList).setLastConnIndx(connOrder[0]);
				return (UamsLcTargetEntry)serverList.getTargetEntry(connOrder[0]);
		}
	}
}

package mellano.uamsimpl.server.obj.storage.sum;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.JoltConnectionPool;
import mellano.uamsimpl.shared.utils.ResourcePool;

import bea.jolt.JoltSession;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Properties;

/**
 * The multi JOLT pool service module class.
 */
public class MultiJoltPoolModule extends UamsAbstractModule
{
	/**
	 * Pool list property.
	 */
	public static final String PN_POOL_LIST = "pool.list";
	/**
	 * Round robin property.
	 */
	public static final String PN_ROUND_ROBIN = "round.robin";
	/**
	 * Round robin default value.
	 */
	public static final boolean DEFAULT_ROUND_ROBIN = false;
	/**
	 * Mandotory init property.
	 */
	public static final String PN_MANDATORY_INIT = "mandatory.init";
	/**
	 * Mandotory init default value.
	 */
	public static final boolean DEFAULT_MANDATORY_INIT = false;

	protected boolean roundRobin = DEFAULT_ROUND_ROBIN;
	/**
	 * Member pools found in init, in pool.list order. There is always at least one.
	 */
	protected ResourcePool[] pools = null;
	protected UamsService service = null;
	
	protected int current = 0;

	public UamsModuleDescriptor introduce()
	{
		return null;
	}

	public void init(UamsModuleManagmentContext mContext, UamsConfigProperties initProps) throws UamsOperationException
	{
		boolean mandatoryInit = initProps.getBoolean(PN_MANDATORY_INIT, DEFAULT_MANDATORY_INIT);
		
		String[] poolNames = initProps.getStringArray(PN_POOL_LIST, null);
		if(poolNames == null)
			throw new UamsConfigurationException("Not configured "+PN_POOL_LIST);
			
		ArrayList poolsList = new ArrayList();
		for(int i = 0; i < poolNames.length; i++)
		{
			String poolName = poolNames[i];
			ResourcePool pool = (ResourcePool)mContext.lookup(poolName);
			// With mandatory.init set, a missing pool fails init. Otherwise the missing pool is
			// skipped, but at least one must be found.
			if(pool == null && mandatoryInit == true)
				throw new UamsConfigurationException("Pool " + poolName + " was not found");
			// Optional pools that were not found are skipped
			if(pool != null)
				poolsList.add(pool);
		}
			
		if(poolsList.isEmpty())
			throw new UamsConfigurationException("No pools were initialized");
		
			
		pools = (ResourcePool[])poolsList.toArray(new ResourcePool[poolsList.size()]);
		roundRobin = initProps.getBoolean(PN_ROUND_ROBIN, DEFAULT_ROUND_ROBIN);
		current = 0;
		    	
    	service = createService();
	}

	/**
     * Terminate the module.
     *
     * @throws               UamsOperationException on error
     */
	public void terminate() throws UamsOperationException
	{
		service = null;
		pools = null;
	}

	public UamsService getService()
	{
		return service;
	}
	
	protected UamsService createService()
	{
    	return new MultiPool();
	}
	
	/**
	 * Spreads session requests over several pools. The member pools do the actual pooling, so the
	 * pool hooks of this class do nothing.
	 */
	protected class MultiPool extends JoltConnectionPool implements UamsService
	{
		/**
		 * With round robin, index i is ignored and the next pool in rotation is used. Otherwise
		 * pool i is asked. With 3 pools, current goes 1, 2, 0.
		 */
		protected Object myGetIndividualResource(int i) throws RemoteException
		{
    		Object result = null;
    		if(roundRobin)
    		{
    			int ind;
    			synchronized(MultiJoltPoolModule.this)
    			{
    				ind = current;
    				current = (current + 1) % pools.length;
    			}
    			result = pools[ind].getIndividualResource();	
    		} 
    		else
    			result = pools[i].getIndividualResource();
    		
			return result;
		}
		
		/**
		 * Makes one attempt per pool and returns a session only if it is non-null and alive.
		 * Otherwise the next pool is tried. A RemoteException on the last attempt is rethrown. If
		 * no attempt yields a live session, a new RemoteException is thrown.
		 */
		public Object getIndividualResource() throws RemoteException
	    {
			JoltSession result = null;
			
	    	for(int i = 0; i < pools.length; i++)
			{
	    		try
	    		{
	    			result = (JoltSession)myGetIndividualResource(i);
	    		}
	    		catch(java.rmi.RemoteException exc)
				{
					if(i < (pools.length - 1))
						continue;
					else
						throw exc;
				}	
	    		if(result != null && result.isAlive())
	    			return result;
	    		if(result != null)
	    			releaseResource(result, true);
				
			}
	    	throw new java.rmi.RemoteException("Failed to obtain resource.");
        	
       } // end of getIndividualResource();
      
      /**
       * The pool that handed out the resource is not recorded, so the resource is offered to every
       * member pool.
       */
      public void releaseResource( Object resource )
      {
			for(int i = 0; i < pools.length; i++)
			{
				// may throw an exception.
				pools[i].releaseResource(resource);
	    	}
	            
      } // end of releaseResource();

      /**
       * Offers the resource to every member pool along with the broken flag, since the owning pool
       * is not recorded.
       */
      public void releaseResource( Object resource, boolean brokenResource )
      {
			for(int i = 0; i < pools.length; i++)
			{
				// may throw an exception.
				pools[i].releaseResource(resource, brokenResource);
	    	}
	    	
	    } // end of releaseResource();


      /**
       * Closes the member pools in list order. An exception from one pool leaves the remaining
       * pools open.
       */
      public  synchronized void closeAll()
      {
			for(int i = 0; i < pools.length; i++)
			{
				// may throw an exception.
				pools[i].closeAll();
	    	}
      } // end of closeAll();


		/**
		 * The member pools are shared with the module and are not closed when this object is finalized,
		 * so ResourcePool's finalize, whose closeAll would close them, is not called.
		 */
		protected void finalize() throws Throwable 
		{
		}	



      protected String getPropVal ( Properties props, String propName )
      {
			// Not used in this implementation
			return null;

      }// end of getPropVal();


		protected synchronized void checkResources ()
	     {
			// Not used in this implementation
        }


        public void init ( Properties props )
        {
			// Not used in this implementation
        }
        
        public boolean validateResource(Object resource)
        {
			// Not used in this implementation
			return true;
        }
        
        public Object createResource() throws RemoteException
        {
			// Not used in this implementation
			return null;
        }
        
        public void expireResource(Object resource)
        {
			// Not used in this implementation
        }

	protected void init()
	{
		// Not used in this implementation
	}
  
    }// end of MultiPool
    
} // class MultiJoltPoolModule

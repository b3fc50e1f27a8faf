/*
 * Combines several JOLT access services, resolved by name from jolt.access.list, behind one
 * JoltAccessService with failover and optional round-robin selection. init keeps the services that
 * were found. It fails if mandatory.init is set and one is missing, or if none were found at all.
 * It then resets the shared round-robin index and builds the service. Each call makes at most one
 * attempt per kept service. An operation error or a null result moves on to the next attempt. A
 * Tuxedo application error, or any failure on the last attempt, ends the call with an exception.
 */
package mellano.uamsimpl.server.obj.storage.sum;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsTuxedoApplicationException;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.jolt.JoltAccessService;
import mellano.uamsimpl.shared.jolt.JoltDataSet;
import mellano.uamsimpl.shared.jolt.JoltResult;

import java.util.ArrayList;

/**
 * The multi JOLT access service module class.
 */
public class MultiJoltAccessServiceModule extends UamsAbstractModule
{
	/**
	 * JOLT access list property.
	 */
	public static final String PN_JOLT_ACCSESS_LIST = "jolt.access.list";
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

	/**
	 * Read in init; when true, each attempt takes the next service from the shared current index
	 * instead of the loop position.
	 */
	protected boolean roundRobin = DEFAULT_ROUND_ROBIN;
	protected JoltAccessService[] joltAccessServices = null;
	protected UamsService service = null;
	
	/**
	 * Round-robin index shared by all callers and advanced only under the module's monitor,
	 * staying within 0 to length minus 1.
	 */
	protected int current = 0;

	public UamsModuleDescriptor introduce()
	{
		return null;
	}

	public void init(UamsModuleManagmentContext mContext, UamsConfigProperties initProps) throws UamsOperationException
	{
		boolean mandatoryInit = initProps.getBoolean(PN_MANDATORY_INIT, DEFAULT_MANDATORY_INIT);
		
		// A missing list fails init at once; an empty list finds no services and fails at the
		// isEmpty check below.
		String[] joltAccessServiceNames = initProps.getStringArray(PN_JOLT_ACCSESS_LIST, null);
		if(joltAccessServiceNames == null)
			throw new UamsConfigurationException("Not configured "+PN_JOLT_ACCSESS_LIST);
			
		ArrayList joltAccessServicesList = new ArrayList();
		for(int i = 0; i < joltAccessServiceNames.length; i++)
		{
			String joltAccessServiceName = joltAccessServiceNames[i];
			JoltAccessService joltAccessService = (JoltAccessService)mContext.lookup(joltAccessServiceName);
			// With mandatory.init false, a missing service is dropped, and the array keeps the
			// found ones in configured order.
			if(joltAccessService == null && mandatoryInit == true)
				throw new UamsConfigurationException("joltAccessService " + joltAccessServiceName + " was not found");
			// Optional services that were not found are skipped
			if(joltAccessService != null)
				joltAccessServicesList.add(joltAccessService);
		}
			
		if(joltAccessServicesList.isEmpty())
			throw new UamsConfigurationException("No jolt Pool AccessServices were initialized");
		
			
		joltAccessServices = (JoltAccessService[])joltAccessServicesList.toArray(new JoltAccessService[joltAccessServicesList.size()]);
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
		joltAccessServices = null;
	}

	public UamsService getService()
	{
		return service;
	}
	
	protected UamsService createService()
	{
    	return new MultiJoltAccessService();
	}
	
	protected class MultiJoltAccessService implements JoltAccessService
	{
		protected Object myCallService(int i, String name, JoltDataSet input) throws UamsOperationException
		{
    		Object result = null;
    		if(roundRobin)
    		{
    			int ind;
    			synchronized(MultiJoltAccessServiceModule.this)
    			{
    				ind = current;
    				// Advances and wraps under the lock, e.g. with 3 services and current at 2,
    				// this call uses index 2 and leaves 0 for the next; the remote call runs
    				// outside the lock so callers are not serialised on it.
    				current = (current + 1) % joltAccessServices.length;
    			}
    			result = joltAccessServices[ind].callService(name,input);
    		} 
    		else
    			result = joltAccessServices[i].callService(name,input);
    		
			return result;
		}
		
		public JoltResult callService(String name, JoltDataSet input)
	    	throws UamsOperationException
	    {
			JoltResult result = null;
			
	    	// In round-robin mode i only bounds the number of attempts; which service each attempt
	    	// reaches comes from the shared index.
	    	for(int i = 0; i < joltAccessServices.length; i++)
			{
	    		try
	    		{
	    			result = (JoltResult)myCallService(i,name,input);	
	    		}
	    		catch(UamsTuxedoApplicationException exc)
				{
					// Application errors are rethrown at once, without trying another service.
					throw exc;
				}
	    		catch(UamsOperationException exc)
				{
					// Operation errors move on to the next attempt; only on the last attempt is
					// the error itself thrown.
					if(i < (joltAccessServices.length -1))
						continue;
					else
						throw exc;
				}	
	    		if(result != null)
	    			return result;
				
			}
	    	// Reached when the last attempt returned null; earlier attempts either returned null
	    	// or failed with an operation error.
	    	throw new UamsOperationException("Failed to obtain resource.");
        	
       } // end of callService();
      
    }// end of MultiJoltAccessService
    
} // class MultiJoltAccessServiceModule

/*
 * Routes Tuxedo service calls through a WebLogic Jolt session pool whose name comes from the
 * "pool.name" property. init reads that name, failing when it is absent, and builds the service
 * object, choosing the tracing subclass when the inherited toTrace flag is set. The service
 * resolves the pool on its first call and caches it in sPool, a field it shares with the module.
 * Each call copies the JoltDataSet input into a new Jolt DataSet, invokes the named service, wraps
 * the result and raises an application exception if the reply reports errors. terminate only
 * clears the cached pool, so the next call looks it up again.
 */
package mellano.uamsimpl.server.obj.storage.sum.wl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsTuxedoApplicationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.jolt.JoltAccessService;
import mellano.uamsimpl.shared.jolt.JoltDataSet;
import mellano.uamsimpl.shared.jolt.JoltResult;
import mellano.uamsimpl.shared.jolt.JoltWlResult;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uamsimpl.shared.utils.trace.UamsTraceModule;

import bea.jolt.Message;
import bea.jolt.pool.DataSet;
import bea.jolt.pool.Result;
import bea.jolt.pool.SessionPool;
import bea.jolt.pool.SessionPoolManager;
import bea.jolt.pool.servlet.ServletSessionPoolManager;

/**
 *  JoltAccessService implementation to be used with Weblogic Jolt.
 */
public class WlJoltAccessServiceModule extends UamsTraceModule 
{
	////////////////////
	// Constants
	////////////////////
	public static final String WL_JOLT_POOL_NAME 	= "pool.name";

	////////////////////
	// Members
	////////////////////
	protected SessionPool sPool = null;
	/**
	 * Set once in init and used as the key for the pool lookup in callService.
	 */
	protected String poolName = null;
	protected UamsService m_service = null;
	
	public UamsModuleDescriptor introduce() {return null;}

	public void init(UamsModuleManagmentContext ctx, 
			UamsConfigProperties properties) throws UamsOperationException
	{
		// Runs before createService below, which reads the inherited toTrace flag.
		super.init(ctx, properties);
		
		poolName = properties.getString(WL_JOLT_POOL_NAME,null);
		if(poolName == null)
		{
			throw new UamsConfigurationException("Jolt Pool Name" +
					" is not configured: "+WL_JOLT_POOL_NAME);
		}
		
		m_service = createService();
	}

	public void terminate() throws UamsOperationException 
	{
		// Nothing is closed here; clearing the reference makes the next callService resolve the
		// pool again from the pool manager.
		sPool = null;
	}
	
	public UamsService getService() {return m_service;}

	protected UamsService createService()
	{
		if(toTrace)
		{
			return new TraceWlJoltAccessServiceImpl();
		}
		else
		{
			return new WlJoltAccessServiceImpl();
		}
	}

	 /**
	  * Logs the input on entry and the result on exit around the superclass call; if the
	  * superclass throws, the exit entry is not logged.
	  */
	 protected class TraceWlJoltAccessServiceImpl extends WlJoltAccessServiceImpl 
     {
		protected TraceWlJoltAccessServiceImpl() {super();}
		
		/* (non-Javadoc)
		 * @see mellano.uamsimpl.shared.jolt.JoltAccessService#callService(java.lang.String, mellano.uamsimpl.shared.jolt.JoltDataSet)
		 */
		public JoltResult callService(String serviceName, JoltDataSet input ) 
			throws UamsOperationException 
		{
			final String mName = "callService";
			DebugLog.log("N/A", 
					"TraceJoltAccessServiceImpl", mName+"("+serviceName+").entry", input);
		
			JoltResult result = super.callService(serviceName, input);
			DebugLog.log("N/A", 
					"TraceJoltAccessServiceImpl", mName+"("+serviceName+").exit", result);
			return result;
		}
     }//end of inner class
	
	protected class WlJoltAccessServiceImpl implements JoltAccessService 
	{
		/* (non-Javadoc)
		 * @see mellano.uamsimpl.shared.jolt.JoltAccessService#callService(java.lang.String, mellano.uamsimpl.shared.jolt.JoltDataSet)
		 */
		public JoltResult callService(String serviceName, JoltDataSet input ) 
			throws UamsOperationException 
		{
			// The pool is looked up on first use rather than in init, and the result is kept in
			// the module's sPool until terminate.
			if(sPool == null)
			{
				// poolmgr is a static field on SessionPoolManager; a null value is reported as a
				// configuration error, and a manager of another type fails the cast with
				// ClassCastException.
				ServletSessionPoolManager ssmgr = 
					(ServletSessionPoolManager)SessionPoolManager.poolmgr;
				if(ssmgr == null)
				{
					throw new UamsConfigurationException(
							"Jolt Pool Manager is not configured.");
				}
				
				sPool = ssmgr.getSessionPool(poolName);
				if(sPool == null)
				{
					// The message carries the property key, not the configured poolName value.
					throw new UamsConfigurationException(
							"Jolt Pool is not configured: "+WL_JOLT_POOL_NAME);
				}
			}
			
			DataSet reqDataSet = new DataSet();
			// Each call builds its own request DataSet from the input.
			JoltDataSet.messageCopy(input,reqDataSet);
			
			Result result = null;
			try
			{
				result = sPool.call(serviceName, reqDataSet, null);
			}
			catch(Exception e)
			{
				// Any exception from the pool call is rethrown with only its message text, so the
				// original exception and its stack trace are not kept.
				throw new UamsOperationException("Tuxedo service "+
						serviceName+"error: "+e.getMessage());
			}
				
			JoltWlResult res = new JoltWlResult(result);
			// A reply can succeed at the transport level and still carry service errors, which
			// checkError turns into an exception.
			checkError(res,serviceName);
			
			return res;
		}
		
		/**
		 * Reads ERR_COUNTER, defaulting to 0 when absent, and when it is positive joins each
		 * indexed ERR_TEXT into one message. For example, a count of 2 with texts "A" and "B"
		 * gives " error #0: A error #1: B"; a missing text occurrence becomes an empty string.
		 */
		private void checkError(Message joltResult, String svcName) 
			throws UamsTuxedoApplicationException
		{
			int eCount = joltResult.getIntDef("ERR_COUNTER", 0);
			
			if(eCount > 0)
			{
				StringBuffer errMsg = new StringBuffer();
				
				for(int i=0; i < eCount; i++)
				{
					errMsg.append(" error #").append(i).append(": ");
					errMsg.append(joltResult.getStringItemDef("ERR_TEXT", i,""));
				}
				String errText = errMsg.toString();
				
				throw new UamsTuxedoApplicationException(
						"Unexpected Tuxedo error executing "+svcName+" service. "+
						errText);
			}
		}
	}//end of inner class
}//end of WlJoltAccessServiceModule

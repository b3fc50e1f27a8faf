/*
 * Calls Tuxedo services over JOLT, borrowing sessions from a connection pool that init looks up
 * through the jolt.pool.service property. createService chooses a tracing variant when the
 * inherited toTrace flag is set and the plain implementation otherwise; getService returns the one
 * that was built. Each call borrows a session, copies the input data set into a JoltRemoteService,
 * calls it and wraps the outputs. It then returns the session to the pool, flagged good or broken.
 * Finally it turns any application errors reported in the reply into an exception.
 */
package mellano.uamsimpl.server.obj.storage.sum;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsTuxedoApplicationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.jolt.JoltAccessService;
import mellano.uamsimpl.shared.jolt.JoltDataSet;
import mellano.uamsimpl.shared.jolt.JoltRemoteServiceResult;
import mellano.uamsimpl.shared.jolt.JoltResult;
import mellano.uamsimpl.shared.utils.JoltConnectionPool;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uamsimpl.shared.utils.trace.UamsTraceModule;

import bea.jolt.JoltRemoteService;
import bea.jolt.JoltSession;
import bea.jolt.Message;

/**
 * The JOLT access service module.
 */
public class JoltAccessServiceModule extends UamsTraceModule
{
	protected JoltConnectionPool joltPool = null;
	protected UamsService m_service = null;



	public UamsModuleDescriptor introduce()
	{
				return null;
	}

	/**
     * Init.
     * @param mContext  object for module invocations
     * @param config    configuration properties
     * @throws          UamsOperationException on error
     */
	public void init(UamsModuleManagmentContext mContext, UamsConfigProperties config) throws UamsOperationException
	{
		super.init(mContext, config);
						
		// If lookup yields null, init fails with a configuration error and no service is created.
		joltPool = (JoltConnectionPool)mContext.lookup(config.getString("jolt.pool.service", null));
		if(joltPool == null)
		{
			throw new UamsConfigurationException("Failed to intialialize JOLT pool object");
		}
					
		m_service = createService();
	}

	/**
     * Terminate the module.
     *
     * @throws               UamsOperationException on error
     */
    public void terminate() throws UamsOperationException
    {
    	joltPool = null;
    }

    protected UamsService createService()
    {
    	// toTrace is read only here, so changing it after init does not switch between the traced
    	// and plain service.
    	if(toTrace)
			return new TraceJoltAccessServiceImpl();
		else
			return new JoltAccessServiceImpl();
    }

    /**
     * Get service.
     *
     * @return          UamsService instance
     */
    public UamsService getService()
    {
    	return m_service;
    }

    protected class TraceJoltAccessServiceImpl extends JoltAccessServiceImpl
    {
    	protected TraceJoltAccessServiceImpl()
    	{

    	}

        /**
         * Call JOLT service.
         *
         * @param 		name		service name
         * @param 		input		JOLT data set
         * @return 					   JOLT result
         * @throws 		UamsOperationException on error
         */
    	public JoltResult callService(String name, JoltDataSet input) throws UamsOperationException
    	{
			// The input and the result are handed to DebugLog as objects; if the base call throws,
			// no exit entry is logged.
			DebugLog.log("N/A", "TraceJoltAccessServiceImpl", "callService("+name+").entry", input);
    		JoltResult result = super.callService(name, input);
			DebugLog.log("N/A", "TraceJoltAccessServiceImpl", "callService("+name+").exit", result);
    		return result;
    	}
     }// end of TraceJoltAccessServiceImpl

    protected class JoltAccessServiceImpl implements JoltAccessService
    {
        /**
         * Call JOLT service.
         *
         * @param 		name		service name
         * @param 		input		JOLT data set
         * @return 					   JOLT result
         * @throws 		UamsOperationException on error
         */
        public JoltResult callService(String name, JoltDataSet input)
        	throws UamsOperationException
        {
			JoltRemoteServiceResult result = null;
			boolean badResource;
			JoltSession  session = null;
			try
			{
				// A failure to borrow becomes a UamsOperationException carrying only the cause's
				// message, and nothing is released because nothing was borrowed.
				session = (JoltSession)joltPool.getIndividualResource();
				// badResource starts true so that any failure before the call completes returns
				// the session to the pool as broken.
				badResource = true;
			}
			catch(Exception exc)
			{
			  	throw new UamsOperationException("Tuxedo service error: failed to get Jolt session: "+exc.getMessage());
			}
			try {
				JoltRemoteService rs = null;
				try
				{
				  	rs = new JoltRemoteService(name, session);	
				}
				catch(Exception exc)
				{
					// A failure to build the remote service is reported as the service being
					// unavailable; the finally block still releases the session as broken.
					throw new UamsOperationException("Tuxedo service error: security service "+name+" is not avaliable");
				}
				JoltDataSet.messageCopy(input,rs.getInputs());
				rs.call( null );
				// Cleared only once call returns without throwing, so a failure while reading
				// outputs still releases the session as good.
				badResource = false;
				rs.getOutputs();
				result = new JoltRemoteServiceResult(rs);
			}
			finally
			{
				// Runs on every path once a session was obtained, returning it with the current
				// broken flag.
				joltPool.releaseResource(session, badResource);	
			}
			// Runs after the session is released, so an error reply from the application never
			// marks the session broken.
			checkError(result, name);	

			return result;
        } // end of callService();

		private void checkError(Message m, String name) throws UamsTuxedoApplicationException 
		{
			// Reads ERR_COUNTER, defaulting to 0, and joins that many ERR_TEXT entries into one
			// message, e.g. a count of 2 with texts A and B gives " error #0: A error #1: B"; a
			// missing text adds an empty string.
			int errCounter = m.getIntDef("ERR_COUNTER", 0);
			if (errCounter > 0) 
			{ 
				StringBuffer errMsg = new StringBuffer();
				for (int c = 0; c < errCounter; c++) 
				{
					errMsg.append(" error #" + c + ": ");
					String err = m.getStringItemDef("ERR_TEXT", c, "");
					errMsg.append(err);
				}

				throw new UamsTuxedoApplicationException("Unexpected Tuxedo error executing "+name+" service. "+errMsg);
			}
		}
    }// end of JoltAccessServiceImpl
}// end of JoltAccessServiceModule

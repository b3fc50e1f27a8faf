/*
 * Obtains the use_id security parameter from a Tuxedo service over a pooled Jolt session and puts
 * its first byte in the login's shared state under sec.use.user.id. When segtsecprm.for.each.user
 * is false, activate calls the service once and caches the byte in useIdValue; when it is true,
 * each login calls the service again. init must run before activate, because activate and login
 * both use the pool and settings that init loads. callSeGtSecPrm borrows a session, calls the
 * service and releases the session. It returns the service object, whose reply rows activate and
 * login both scan the same way.
 */
package mellano.uamsimpl.server.login.step.sum.param;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.constant.SumConstants;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.JoltConnectionPool;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import bea.jolt.JoltRemoteService;
import bea.jolt.JoltSession;

/**
 * This is service module of Security login step, module should be used as 
 * LoginStep section in the module security configuration file.
 */
 public class SumParamStepModule extends AbstractStepModule {

	/**
	 * Service name from segtsecprm.servicename, "seGtSecPrm00" by default.
	 */
	protected String seGtSecPrmName;
	protected JoltConnectionPool jPoolSec;
	/**
	 * Read from fieldprefix, but callSeGtSecPrm adds its request fields under their plain names.
	 */
	protected String prefix = "";
	/**
	 * false means one call in activate whose result all logins share; true means one call per
	 * login.
	 */
	protected boolean readSecPrmForEachUser = false;
	
	protected int operatorId;
	protected byte transactionMode;
	/**
	 * First byte of the use_id value; 0 means no value was found, and activate then fails.
	 */
	protected byte useIdValue;

	protected static final String SEC_PARAM_SECTION_LOGIN = "login"; 
	protected static final String SEC_PARAM_NAME_USE_ID = "use_id";

	/**
	 * Initializes the object after its creation and when its configuration read
	 * 
	 * @param cntxt the managment context where the module can get environment
	 * information, e.g. configuration parameters. Also this context is the way
	 * for this module to communicate with other modules or providers of 
	 * services
	 * @param props configuration parameters used by this module
	 * @throws UamsOperationException
	 * @see UamsModuleManagmentContext  		 
	 */	 	
	public void init(UamsModuleManagmentContext cntxt, 
		UamsConfigProperties props)	throws UamsOperationException {

		super.init(cntxt, props);

		seGtSecPrmName = props.getString("segtsecprm.servicename", 
			"seGtSecPrm00");
		if(seGtSecPrmName == null) {
		    throw new UamsOperationException(
			   "seGtSecPrm Tuxedo Service Name not defined");
		}
		prefix = props.getString("fieldprefix", "");
		readSecPrmForEachUser = props.getBoolean("segtsecprm.for.each.user",
		    false);
		// Parsed as a signed byte: "79" gives 79, and a non-numeric value or one above 127 throws
		// NumberFormatException out of init.
		transactionMode = Byte.parseByte(props.getString("transactionMode", "79"));
		operatorId = props.getInt("operatorid", SumConstants.DEFAULT_OPERATOR_ID);
		jPoolSec = (JoltConnectionPool)cntxt.lookup(props.getString(
			"jolt.pool.service", null));
		if(jPoolSec == null) {
		    throw new UamsConfigurationException(
				"Failed to intialialize JOLT pool object");
		}
    }

	/**
	 * In per-user mode, activate makes no service call and only marks the module active.
	 */
	public void activate() throws UamsOperationException {
		if (!readSecPrmForEachUser) {
 			// Reset to 0 so that a value from an earlier activate cannot count, since 0 is the
 			// "not found" marker.
 			useIdValue = 0;
			try {
				JoltRemoteService jSrv = callSeGtSecPrm();
				int rowCnt = jSrv.getIntDef("ROWCOUNT", 0);
		    	// Stops at the first row whose SP_SECTION is "login". With rows "other" and
		    	// "login" and the value "Y", the result is the byte of 'Y'; an empty value leaves
		    	// 0.
		    	for (int i=0; i<rowCnt; i++) {	    	
					String section = jSrv.getStringItemDef(
						"SP_SECTION", i, "");
					if (section.equals(SEC_PARAM_SECTION_LOGIN)) {
						String paramValue = jSrv.getStringItemDef(
							"SP_PARAM_VALUE", i, "");
						if (paramValue != null && paramValue.length() > 0) {
							// getBytes uses the platform default charset, and only the first byte
							// is kept.
							useIdValue = paramValue.getBytes()[0];
						}
						break;
					}
				}
			} catch (UamsException uex) {
				throw new UamsOperationException(
					"seGtSecPrm Tuxedo Service failed: " + uex);
			}
			if (useIdValue == 0) {
				String msg = "Failed to get " + SEC_PARAM_NAME_USE_ID + " parameter via "
					+ seGtSecPrmName + " service";
				throw new UamsOperationException(msg);
			}
		}
		// Reached in cached mode only after a nonzero use_id byte was read.
		m_active = true;
	}

    protected UamsService createService() {
        return new SumParamStep();
    }

	/**
	 * Terminates this UAMS Service Provider and frees up all its resources
	 */
	public void terminate() throws UamsOperationException {
		super.terminate();
		jPoolSec = null;
    }
    
	/**
	 * Reply values are read by the callers from the returned object after its session has already
	 * been released.
	 */
	protected JoltRemoteService callSeGtSecPrm() throws UamsException {
		JoltRemoteService jSrv = null;
		JoltSession jPoolSession = null;
		boolean writeSessionFailed = true;
		 try {
			jPoolSession = (JoltSession) jPoolSec.getIndividualResource();
			writeSessionFailed = true;
		} catch(Exception ex) {
			String msg = "Failed to get Jolt session: " + ex.getMessage();
			throw new UamsException(UamsException.getNestedMessage(msg, ex));
		}
		try	{
			try	{
				jSrv = new JoltRemoteService(seGtSecPrmName, jPoolSession);
			} catch (Exception e) {
				String msg = "Security " + seGtSecPrmName + 
					" service not avaliable : " + e.getMessage();
				throw new UamsException(
				  UamsException.getNestedMessage(msg, e));
			}

			// Perform execution of Tuxedo service
			try {
				try {
					jSrv.addInt("OPERATOR_ID", operatorId);
					jSrv.addByte("TRANSACTION_MODE", transactionMode);
					
					jSrv.addString("SEC_PARAM_SELECT_TYPE", 
						"name");
					
					jSrv.addString("SP_PARAM_NAME", 
						SEC_PARAM_NAME_USE_ID);
				} catch (NoSuchFieldError ne) {
					// The flag is cleared before the field error is rethrown, so the pool gets
					// false for this path.
					writeSessionFailed=false;
					throw new UamsOperationException(
						UamsException.getNestedMessage(ne));
				}
				
				jSrv.call(null);
			} catch (UamsException uex) {
				throw uex;
			} catch (Exception e2) {
				String msg = "Tuxedo service seGtSecPrm failed : " + 
					e2.getMessage();
				throw new UamsException(
				  UamsException.getNestedMessage(msg, e2));
			}
			writeSessionFailed = false;
			checkError(jSrv);
		} finally {
			jPoolSec.releaseResource(jPoolSession, writeSessionFailed);
		}
		return jSrv;
	}

	/**
	 * Reads the unprefixed ERR_COUNTER; for a count of 1 with text x, the message ends with "
	 * error #0 : x".
	 */
	private void checkError(JoltRemoteService jSrv) throws UamsException {
 		int rc = jSrv.getIntDef("ERR_COUNTER", 0);
 		if (rc > 0) {
 			StringBuffer buffer = new StringBuffer();
 			for (int i=0; i<rc; i++) {
 				buffer.append(" error #" + i + " : ").append(
				  jSrv.getStringItemDef("ERR_TEXT", i, ""));
 			}
 			String err = buffer.toString();
 			throw new UamsOperationException(
			  "Unexpected Tuxedo error executing " + jSrv.getName() + 
			  " service. " + err);
 		}
	}
    
	/**
	 * Security login step that reads the use_id security parameter and puts
	 * it into the shared login state
	 */
	protected class SumParamStep extends AbstractStep {
		protected SumParamStep() {
			super();
		}

		/**
		 * The user name is read only for the debug log. Any UamsException produces a FAILURE
		 * response carrying the exception; otherwise the status is COMPLETE.
		 */
		public UamsLoginSPResponse login(StepLoginContext loginCtx, 
			UamsLoginInputData data) {

			String user = (String) getSharedState(loginCtx).get(
				"login.username"); 
			try {
				if (readSecPrmForEachUser) {
					// Kept local, so a per-login lookup never touches the cached useIdValue.
					byte useId = 0;
					JoltRemoteService jSrv = callSeGtSecPrm();
					int rowCnt = jSrv.getIntDef("ROWCOUNT", 0);
					for (int i=0; i<rowCnt; i++) {	    	
						String section = jSrv.getStringItemDef(
							"SP_SECTION", i, "");
						if (section.equals(SEC_PARAM_SECTION_LOGIN)) {
							String paramValue = jSrv.getStringItemDef(
								"SP_PARAM_VALUE", i, "");
							if (paramValue != null && paramValue.length() > 0) {
								useId = paramValue.getBytes()[0];
							}
							break;
						}
					}
					if (useId == 0) {
						String msg = "Failed to get " + SEC_PARAM_NAME_USE_ID
							+ " parameter via " + seGtSecPrmName + " service";
						throw new UamsException(msg);
					}
					// Stored as a Byte object under sec.use.user.id in the shared login state.
					getSharedState(loginCtx).put("sec.use.user.id", 
					  	new Byte(useId));
				} else {
					// Uses the byte that activate cached, with no service call.
					getSharedState(loginCtx).put("sec.use.user.id", 
					  	new Byte(useIdValue));
				}
			} catch(UamsException e) {
				DebugLog.log(user, e);
				return new SPResponse(setStatus(loginCtx, 
					UamsLoginContext.FAILURE), e);
			}
			return new SPResponse(setStatus(loginCtx, 
				UamsLoginContext.COMPLETE), null);
		}
	}
}

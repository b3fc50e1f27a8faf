/*
 * Login step that asks a remote Tuxedo service, over a pooled Jolt session, whether the user may
 * log in from the client host. init reads the field prefix, operator id, transaction mode and
 * service name, and looks up the connection pool. At login, the step reads the user's operator id
 * from shared state and calls checkHost. checkHost borrows a session, fills and calls the service,
 * checks the error counter and returns the session to the pool. The answer is mapped to COMPLETE,
 * REJECTED or FAILURE.
 */
package mellano.uamsimpl.server.login.step.sum.host;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.constant.SumConstants;
import mellano.uamsimpl.shared.login.AuthReason;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.JoltConnectionPool;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import bea.jolt.JoltRemoteService;
import bea.jolt.JoltSession;

public class SumHostStepModule extends AbstractStepModule {

	protected String gnChkUsrHost = null;
	protected JoltConnectionPool jPoolSec;
	protected String  prefix = "";
	/**
	 * Static, so every instance shares it; init sets it to 'Y', which makes checkHost send the
	 * numeric user id rather than the short name.
	 */
	protected static Byte  useId = null;

	protected int  operatorId;
	protected byte transactionMode;

	public void init(UamsModuleManagmentContext context,
			UamsConfigProperties properties) throws UamsOperationException {

		super.init(context, properties);

		// Prepended to every request and reply field name except the error fields, e.g. prefix
		// "X_" gives "X_OPERATOR_ID"; empty by default.
		prefix  = properties.getString("fieldprefix", "");
		useId   = new Byte((byte) 'Y');
		// Parsed as a decimal byte, so the value must fit -128..127; a non-numeric value throws
		// NumberFormatException out of init.
		transactionMode = Byte.parseByte(properties.getString("transactionMode", "79"));
		operatorId = properties.getInt("operatorid",SumConstants.DEFAULT_OPERATOR_ID);

		gnChkUsrHost = properties.getString("chkusrhost.servicename", "gnChkUsrHost00");
		if (gnChkUsrHost == null) {
			throw new UamsOperationException(
					"ChkUsrHost Tuxedo Service Name not defined");
		}
		String joltServiceName = properties.getString("jolt.pool.service",
		null);
		// init fails if no pool is registered under the configured name, so checkHost can rely on
		// jPoolSec until terminate clears it.
		jPoolSec = (JoltConnectionPool) context.lookup(joltServiceName);
		if (jPoolSec == null){
			throw new UamsConfigurationException(
		    	"Failed to intialialize JOLT pool object");
		}
	}

	protected UamsService createService() {
		return new SumHostStep();
	}

	public void terminate() throws UamsOperationException {
		super.terminate();
		jPoolSec = null;
	}

	protected boolean checkHost(String userLocation, String userShortName, int userId) throws UamsException
	{
		JoltSession jSess = null;
    	JoltRemoteService jrs = null;
    	// Passed to releaseResource as its disable flag: true until the call returns.
    	boolean    sessionFailed = false;

    	try{
    		jSess = (JoltSession) jPoolSec.getIndividualResource();
    		// Set only once a session is held; the finally block below passes this flag when it
    		// hands the session back.
    		sessionFailed = true;
    	} catch(Exception ex) {
    		String errorMessage = "Failed to get Jolt session";
    		errorMessage += ": " + ex.getMessage();
    		throw new UamsException(
    				UamsException.getNestedMessage(errorMessage, ex));
    	}

    	try {
			try {
				// A failure here, or in the call below, leaves sessionFailed true when the session
				// is released.
				jrs = new JoltRemoteService(gnChkUsrHost, jSess);
			} catch (Exception ex) {
				String errorMessage = "Security Check User Host service not avaliable ";
				errorMessage += ": " + ex.getMessage();
				throw new UamsException(
						UamsException.getNestedMessage(errorMessage, ex));
			}

			try {
				try {

					jrs.addInt(prefix+"OPERATOR_ID", operatorId);
					jrs.addByte(prefix+"TRANSACTION_MODE", transactionMode);

					if (useId.byteValue() == ((byte) 'Y')) {
						jrs.addInt(prefix+"USER_ID", userId);
					} else {
						jrs.addString(prefix+"USER_SHORT_NAME", userShortName);
					}

					jrs.addString(prefix+"USER_LOCATION", userLocation);
				} catch (NoSuchFieldError nsfe) {
					// missing input fields are ignored
				}
        		// Sends the request; the reply fields are then read from the same jrs object.
        		jrs.call(null);
          	} catch (Exception et2) {
          		String errorMessage = "Tuxedo service gnChkUsrHst failed";
        		errorMessage += " : " + et2.getMessage();
        		throw new UamsException(
        				UamsException.getNestedMessage(errorMessage, et2));
        	}
        	// Reached only when the call returned, so the session is released with the flag false
        	// even if checkError then throws.
        	sessionFailed = false;
        	checkError(jrs);
  		} finally {
  			// Runs on every path after a session was obtained, so the session always goes back to
  			// the pool.
  			jPoolSec.releaseResource(jSess, sessionFailed);
  		}

  		// the host is rejected only when the service explicitly answers 'N'
  		if (jrs.getByteDef(prefix+"HOSTVALIDIND", (byte) ' ') == (byte) 'N') {
  			// Reached only for 'N'; a missing HOSTVALIDIND reads as ' ' and falls through to true.
  			return false;
  		} else
  			return true;
    }
    
    /**
     * Reads the unprefixed ERR_COUNTER (default 0) and, if positive, joins each ERR_TEXT
     * occurrence into one exception message, e.g. a count of 2 gives " error #0 : ... error #1 :
     * ...". A zero or absent counter returns normally.
     */
    private void checkError(JoltRemoteService jrs) throws UamsException
    {
        int errCount = jrs.getIntDef("ERR_COUNTER", 0);
        if (errCount > 0) {
            StringBuffer returnErrors = new StringBuffer();
            for (int i=0; i<errCount; i++){
                returnErrors.append(" error #").append(i).append(" : ")
                	.append( jrs.getStringItemDef("ERR_TEXT", i, "")); 
            }
            
    		String errorMessage = 
    			"Unexpected Tuxedo error executing " + jrs.getName() + " service. " +
    			returnErrors.toString();
    		throw new UamsException(errorMessage);
        }
    }

    /**
     * Step service built by createService; each login call runs the host check for one user.
     */
    protected class SumHostStep extends AbstractStepModule.AbstractStep {
		public UamsLoginSPResponse login(StepLoginContext context,
                UamsLoginInputData data) {

			String userLocation = data.getClientHost();
			String userShortName = data.getName();
			int operator_id = 0;
			boolean hostValid;
			try {
				// Expects the shared state to hold a UamsUser under "login.user" with a numeric
				// "sum.operator.id" property.
				UamsUser user = (UamsUser) getSharedState(context).get("login.user");
				operator_id = Integer.parseInt((String) user.getProperties().get("sum.operator.id"));
				// The user's operator id is what checkHost receives as its userId argument.
				hostValid = checkHost(userLocation, userShortName, operator_id);
			} catch (UamsException ex) {
				DebugLog.log(userShortName, ex);
                return new SPResponse(setStatus(context, UamsLoginContext.FAILURE), ex);
			} catch (RuntimeException rex) {
				UamsException ex = new UamsException(
						UamsException.getNestedMessage("Operator id of login user not available", rex));
				DebugLog.log(userShortName, ex);
                return new SPResponse(setStatus(context, UamsLoginContext.FAILURE), ex);
			}

			if (hostValid)
				return new SPResponse(setStatus(context, UamsLoginContext.COMPLETE), null);

			// A host answered 'N' is rejected with reason code 0 rather than failed.
			return new SPResponse(setStatus(context, UamsLoginContext.REJECTED),
                    new AuthReason(0L));
		}
    }
}

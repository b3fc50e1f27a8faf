/*
 * Records successful logins, logouts and failed logins by calling a Tuxedo service over a pooled
 * Jolt session. init reads every setting into module fields, and it fails if the session control
 * service or the Jolt pool cannot be found. createService hands out SumLogStep instances, which
 * read those fields. commit and rollback take the user, host and environment from the login's
 * shared state, logout takes them from the user's session, and all three pass them to writeLog.
 * writeLog borrows a session, fills named fields, calls the service and returns the session to the
 * pool. commit and rollback only log a failed write, and logout returns false.
 */
package mellano.uamsimpl.server.login.step.sum.log;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.shared.constant.SumConstants;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.JoltConnectionPool;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import bea.jolt.JoltRemoteService;
import bea.jolt.JoltSession;

import java.util.Map;

/**
 * This is service module of Security login step, module should be used as 
 * LoginStep section in the module security configuration file. 
 * It is used to write to SUM log to indicate success or failure of user login. 
 */
 public class SumLogStepModule extends AbstractStepModule {

 	/**
 	 * default constructor
 	 */
 	public SumLogStepModule() {
	}

	/**
	 * Name of the UamsSessionCtrlService service provider's module in the 
	 * managment context. UamsSessionCtrlService service is used to get user 
	 * session information, such as user name.
	 */
	public static final String PN_SESSCTRL_SERVICE = "session.ctrl.service";
	
	/**
	 * UamsSessionCtrlService service used to get user session info
	 */
	protected UamsSessionCtrlService sessCtrService = null;
	/**
	 * Passed as the first argument of getSession in logout; init leaves it null.
	 */
	protected Object m_secret = null;

	/** 
	 * Tuxedo service name to write to SUM log.
	 */
	protected String gnInsrtLog = null;

	/**
	 * Looked up by the name in jolt.pool.service; writeLog borrows one session from it per event.
	 */
	protected JoltConnectionPool jPoolSec;
	/**
	 * Prepended to every request field name in writeLog, so the prefix "X_" turns OPERATOR_ID into
	 * X_OPERATOR_ID; checkError reads ERR_COUNTER and ERR_TEXT without it.
	 */
	protected String prefix = "";
	/**
	 * Static, so each init of any instance overwrites the value that all instances see; it is set
	 * to the character code of 'Y' or 'N' from the useid setting.
	 */
	protected static Byte useId = null;
	
	public static final String PN_EVENT_SEVERITY = "event.severity";
	public static final short DEFAULT_EVENT_SEVERITY = 2;

	public static final String PN_DELETE_INDICATOR = "delete.indicator";
	public static final boolean DEFAULT_DELETE_INDICATOR = false;
	
	/**
	 * Read once in init and returned by both getSeverity overloads, so every event gets the same
	 * severity unless a subclass overrides them.
	 */
	protected short eventSeverity;
	/**
	 * Character code of 'Y' or 'N', sent as DELETE_INDICATOR with every event.
	 */
	protected Byte delInd;
	
	protected int operatorId;
	protected byte transactionMode;
	/**
	 * Sent as both APPLICATION_ID and APPLICATION_NAME; it defaults to "UAMS".
	 */
	protected String applicationId;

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
	public void init(UamsModuleManagmentContext cntxt, UamsConfigProperties props)
		throws UamsOperationException {

		super.init(cntxt, props);

		String srvName = props.getString(PN_SESSCTRL_SERVICE, null);
		if (srvName == null) {
			throw new UamsConfigurationException("not configured: " + 
				PN_SESSCTRL_SERVICE);
		}
		// Resolving the provider here makes a wrong name fail init, rather than surfacing later on
		// the first logout.
		sessCtrService = (UamsSessionCtrlService) cntxt.lookup(srvName);
		if (sessCtrService == null) {
			throw new UamsOperationException("session_ctrl service not found: " + 
				srvName);
		}
		// The configured int is narrowed to short, so values outside the short range wrap.
		eventSeverity = (short) props.getInt(PN_EVENT_SEVERITY,
			DEFAULT_EVENT_SEVERITY);
		if (props.getBoolean(PN_DELETE_INDICATOR, DEFAULT_DELETE_INDICATOR)) {
			delInd = new Byte((byte)'Y');
		} else {
			delInd = new Byte((byte)'N');
		}
		prefix = props.getString("fieldprefix", "");
		if (props.getBoolean("useid", false)) {
			useId = new Byte((byte)'Y');
		} else {
			useId = new Byte((byte)'N');
		}
		// The string is parsed as a signed byte, so the default "79" becomes 79; a non-numeric
		// value or one above 127 throws NumberFormatException out of init.
		transactionMode = Byte.parseByte(props.getString("transactionMode", "79"));
		operatorId = props.getInt("operatorid", SumConstants.DEFAULT_OPERATOR_ID);
		applicationId = props.getString("appid", "UAMS");
		
		gnInsrtLog = props.getString("insrtlog.servicename", "gnInsrtLog00");
		if(gnInsrtLog == null) {
		    throw new UamsOperationException("InsrtLog Tuxedo Service Name not defined");
		}
		
		// If no pool is registered under the configured name, init ends with a configuration
		// exception.
		jPoolSec = (JoltConnectionPool)cntxt.lookup(props.getString("jolt.pool.service", null));
		if(jPoolSec == null) {
		    throw new UamsConfigurationException("Failed to intialialize JOLT pool object");
		}
    }

    /**
     * Each call returns a new inner step, which reads this module's configured fields directly.
     */
    protected UamsService createService() {
        return new SumLogStep();
    }

	/**
	 * Terminates this UAMS Service Provider and frees up all its resources
	 */
	public void terminate() throws UamsOperationException {
		super.terminate();
		jPoolSec = null;
    }


	/**
	 * Security login step that writes login, logout and failed login events
	 * to the SUM log
	 */
	protected class SumLogStep extends AbstractStep {
		protected SumLogStep() {
			super();
		}

		/**
		 * Runs after a successful login; shared-state values that are missing are passed on as
		 * null, and a failed write is only logged, so the login still succeeds.
		 */
		public boolean commit(StepLoginContext loginCtx)
			throws UamsException {

			String userHost=(String)getSharedState(loginCtx).get(
			  "login.client.host");
			String user=(String)getSharedState(loginCtx).get(
			  "login.username");
			String env = (String) getSharedState(loginCtx).get(
				"sum.login.env");
			String desc = "Login for user <" + user + "> COMPLETE";

			short severity = getSeverity(loginCtx);
			try {
				writeLog(severity, userHost, user, env, desc);
			} catch(UamsException uex) {
				DebugLog.log(user, uex);
			}
			return true;
		}

		/**
		 * user starts as "N/A" so that the failure message names someone even when the session
		 * lookup fails. The host comes from the session property sum.user.host.
		 */
		public boolean logout(String uid, Map session_attribs) {
			String user="N/A";
			try {
				UamsSession uSession = sessCtrService.getSession(m_secret, uid);
				user=uSession.getUserName();
				String desc = "Logout for user <" + user + "> COMPLETE";
				writeLog(getSeverity(uid, session_attribs),
					(String)uSession.getProperty("sum.user.host"), user,
					(String)uSession.getProperty("sum.login.env"), desc);
				return true;
			} catch (UamsException e) {
				DebugLog.log(user,
						"Write to SUM Log in Logout failed: " + e.getMessage());
				return false;
			}
		}
		
		protected short getSeverity(StepLoginContext loginCtx) {
			return eventSeverity;
		}

		protected short getSeverity(String uid, Map session_attribs) {
			return eventSeverity;
		}
		
		/**
		 * Throws UamsException when no session can be borrowed, when the service cannot be created
		 * or called, or when the reply reports errors.
		 */
		protected void writeLog(short severity, String host, String user,
		   String env, String desc) throws UamsException {

			JoltRemoteService jSrv = null;
			JoltSession jPoolSession = null;
			// Stays true on every path where creating or calling the service threw, and becomes
			// false once the call returns; releaseResource receives this value.
			boolean writeSessionFailed = true;
			
			// Borrowing happens outside the try/finally, so when it throws there is no session to
			// release.
			try {
				jPoolSession = (JoltSession) jPoolSec.getIndividualResource();    		
				writeSessionFailed = true;						
			} catch(Exception ex) {
				String msg = "Failed to get Jolt session: " + ex.getMessage();
			  	throw new UamsException(
				  UamsException.getNestedMessage(msg, ex));
			}
			try {					
				try {
					jSrv = new JoltRemoteService(gnInsrtLog, jPoolSession);
				} catch (Exception e1) {
					String msg = "Security Insrt Log service not avaliable : " +
						e1.getMessage();
					throw new UamsException(
					  UamsException.getNestedMessage(msg, e1));
				}

				// Perform execution of Tuxedo service
				try {                        
					try {
						// Each field name is the prefix plus a fixed name. A NoSuchFieldError
						// becomes a UamsException, and the outer catch then wraps that again with
						// the service-failed message.
						String fld = new StringBuffer().append(prefix).append("OPERATOR_ID").toString();
						jSrv.addInt(fld, operatorId);
						fld = new StringBuffer().append(prefix).append("TRANSACTION_MODE").toString();
						jSrv.addByte(fld, transactionMode);
						fld = new StringBuffer().append(prefix).append("EFFECTED_USER_ID").toString();
						jSrv.addString(fld, user);
						fld = new StringBuffer().append(prefix).append("APPLICATION_ID").toString();
						jSrv.addString(fld, applicationId);
						fld = new StringBuffer().append(prefix).append("APPLICATION_NAME").toString();
						jSrv.addString(fld, applicationId);
						fld = new StringBuffer().append(prefix).append("COMPUTER_LOCATION").toString();
						jSrv.addString(fld, host);
						fld = new StringBuffer().append(prefix).append("EFFECTED_ENVIRONMENT").toString();
						jSrv.addString(fld, env);
						fld = new StringBuffer().append(prefix).append("EFFECTED_PROFILE_ID").toString();
						jSrv.addString(fld, "****");
						fld = new StringBuffer().append(prefix).append("EVENT_DESCRIPTION").toString();
						jSrv.addString(fld, desc);
						fld = new StringBuffer().append(prefix).append("EVENT_SEVERITY").toString();
						jSrv.addShort(fld, severity);
						fld = new StringBuffer().append(prefix).append("DELETE_INDICATOR").toString();
						jSrv.addByte(fld, delInd);
					} catch (NoSuchFieldError ne) {
						throw new UamsException("SUM log field not defined: " +
							ne.getMessage());
					}
				    
					jSrv.call(null);
				} catch (Exception e2) {
					String msg = "Tuxedo service gnInsrtLog failed : " +
						e2.getMessage();
					throw new UamsException(
					  UamsException.getNestedMessage(msg, e2));
				}
				// Set before checkError, so the pool gets false even when the reply reports
				// errors.
				writeSessionFailed = false;
				checkError(jSrv);
			} finally {
				// Returns the borrowed session on every path, including when checkError throws.
				jPoolSec.releaseResource(jPoolSession, writeSessionFailed);
			}
		}
		
		/**
		 * Runs when the login fails. A missing environment becomes a single space here, unlike in
		 * commit, and the description comes from the overridable getErrorLogMessage.
		 */
		public boolean rollback(StepLoginContext loginCtx)
			throws UamsException {

			String userHost=(String)getSharedState(loginCtx).get(
			  "login.client.host");
			String user=(String)getSharedState(loginCtx).get(
			  "login.username");
			String env = (String) getSharedState(loginCtx).get(
				"sum.login.env");
			if (env == null) {
				env = " ";
			}
			short severity = getSeverity(loginCtx);
			String desc = getErrorLogMessage(loginCtx, user);
			try {
				writeLog(severity, userHost, user, env, desc);
			} catch(UamsException uex) {
				DebugLog.log(user,
						"Write to SUM Log in rollback failed: " +
						uex.getMessage());
			}
			return true;
		}
		
		/**
		 * this method suppose to override by derived login step class 
		 */  
		protected String getErrorLogMessage(StepLoginContext loginCtx, 
			String user) {
			return "Login for user <" + user + "> FAILED";
		}
		
		/**
		 * Reads ERR_COUNTER, which defaults to 0. For a count of 2 with texts a and b, the message
		 * ends with " error #0: a error #1: b".
		 */
		private void checkError(JoltRemoteService jSrv) throws UamsException {
			int rc = jSrv.getIntDef("ERR_COUNTER", 0);
			if (rc > 0) {
				StringBuffer buffer = new StringBuffer();
				for (int i=0; i<rc; i++) {
					buffer.append(" error #" + i + ": ").append(
						jSrv.getStringItemDef("ERR_TEXT", i, ""));
				}
				String err = buffer.toString();
				throw new UamsOperationException(
				  "Unexpected Tuxedo error executing " + jSrv.getName() + 
				  " service. " + err);
			}
		}
  	}
}

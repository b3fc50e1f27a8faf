/*
 * Runs a login step that asks a Tuxedo service, called directly over a pooled Jolt session, which
 * application ids the user's profile may access, and records the answer in the shared login
 * session. init looks up the session control service and the Jolt connection pool. The step reads
 * the environment, market code, profile id and optional logical date that JoltInitStep writes to
 * the session, then builds and sends the request. It checks the reply's error count and stores a
 * map of allowed ids together with a fixed access type and id. A UamsException raised along this
 * path becomes a FAILURE response.
 */
package mellano.uamsimpl.server.login.step.sum.init;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.shared.constant.SumConstants;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.JoltConnectionPool;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import bea.jolt.JoltRemoteService;
import bea.jolt.JoltSession;

import java.util.Hashtable;

/**
 * An implementation of login step module, responsible for calling Tuxedo-Jolt services.
 * gnGtApplic00 tuxedo service call and processing
 */
public class SumExtStepModule extends AbstractStepModule {

	/**
	 * A name of the framework parameter which defines the name of the
	 * Tuxedo service returning the applications allowed for the profile.
	 */
    public static final String PN_GETAPPLICATION_SERVICE_NAME = "gnGtApplic.servicename";

	/**
	 * A name of the framework parameter which defines name of
	 * {@link mellano.uams.sessionctrl.UamsSessionCtrlService} used to share state
	 * between login steps.
	 */
    public static final String PN_SESSCTRL_SERVICE = "session.ctrl.service";

	/**
	 * Session keys written by callGtApplic: the map of allowed application ids, the access type
	 * and the access id.
	 */
	public static final String KEY_SUM_APPLICATION_ACCESS = "sum.application.access";

	public static final String KEY_SUM_ACCESS_TYPE = "sum.access.type";

	public static final String KEY_SUM_ACCESS_ID = "sum.access.id";

	/**
	 * The session control service used by this login step module.
	 * 
	 */
	protected UamsSessionCtrlService sessCtrService = null;

	/**
	 * Passed as the first argument of getSession.
	 */
	protected Object m_secret = null;

	protected boolean includeEnvCode;

	protected String gnGtApplic = null;

	/**
	 * Pool from which callGtApplic borrows one JoltSession per call and returns it in a finally
	 * block.
	 */
	protected JoltConnectionPool jPoolSec;

	protected String prefix = "";
	protected String applicationId;
	protected int operatorId;
	protected byte transactionMode;
	protected boolean callGtApplic = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see mellano.uamsimpl.shared.login.step.UamsLoginStepModule#init(mellano.uams.module.UamsModuleManagmentContext,
	 *      mellano.uams.module.UamsConfigProperties)
	 */
	public void init(UamsModuleManagmentContext context, UamsConfigProperties props) throws UamsOperationException {
		super.init(context, props);

		// Sent as APPLICATION_ID in the request, defaulting to UAMS.
		applicationId = props.getString("appid", "UAMS");
		String sessCtrlServiceName = props.getString(PN_SESSCTRL_SERVICE, null);
		if (sessCtrlServiceName == null) {
			throw new UamsConfigurationException("not configured: " + PN_SESSCTRL_SERVICE);
		}
		this.sessCtrService = (UamsSessionCtrlService) context.lookup(sessCtrlServiceName);
		if (this.sessCtrService == null) {
			throw new UamsOperationException("session_ctrl service not found: " + sessCtrlServiceName);
		}

		prefix = props.getString("fieldprefix", "");
		this.includeEnvCode = props.getBoolean("include.envcode", true);

		transactionMode = Byte.parseByte(props.getString("transactionMode", "79"));
		operatorId = props.getInt("operatorid", SumConstants.DEFAULT_OPERATOR_ID);
		gnGtApplic = props.getString(PN_GETAPPLICATION_SERVICE_NAME, "gnGtApplic00");

		// The pool is looked up under the name given by jolt.pool.service; a null result aborts
		// init.
		jPoolSec = (JoltConnectionPool) context.lookup(props.getString("jolt.pool.service", null));
		if (jPoolSec == null) {
			throw new UamsConfigurationException("Failed to intialialize JOLT pool object");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see mellano.uamsimpl.shared.login.step.UamsLoginStepModule#createService()
	 */
	protected UamsService createService() {
		return new SumExtStep();
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see mellano.uamsimpl.shared.login.step.SLService#terminate()
	 */
	public void terminate() throws UamsOperationException {
		super.terminate();
		this.jPoolSec = null;
	}

	protected void callGtApplic(UamsSession uamsSession, String sEnvironment, String sUserShortName)
			throws UamsException {
		JoltSession s = null;
		JoltRemoteService jd = null;
		boolean sessionFailed = false;

		int counter = 0;
		Byte accessType = new Byte((byte) 65);
		Integer accessId = new Integer(0);
		Hashtable accessMap = new Hashtable();
		String profileId = null;
		String sDate = null;

		try {
			// sessionFailed becomes true once the session is borrowed and is reset only after the
			// call returns or on a field error. The release in finally therefore reports a failure
			// when creating the remote service or the call itself throws.
			s = (JoltSession) jPoolSec.getIndividualResource();
			sessionFailed = true;
		} catch (Exception e) {
			String msg = "Failed to get Jolt session: " + e.getMessage();
			throw new UamsException(UamsException.getNestedMessage(msg, e));
		}
		try {

			try {
				jd = new JoltRemoteService(gnGtApplic, s);
			} catch (Exception e) {
				String msg = "Security " + gnGtApplic + " service not avaliable : " + e.getMessage();
				throw new UamsException(UamsException.getNestedMessage(msg, e));
			}

			try {

				try {

					jd.addInt(prefix + "OPERATOR_ID", operatorId);
					jd.addString(prefix + "APPLICATION_ID", applicationId);
					jd.addByte(prefix + "TRANSACTION_MODE", transactionMode);

					profileId = (String) uamsSession.getProperty("sum.profile.id");
					String sMarketCode = (String) uamsSession.getProperty("sum.market.code");
					sDate = (String) uamsSession.getProperty("sum.logical.date");
					if (sDate != null)
						jd.addString(prefix + "RUN_DATE", sDate);
					jd.addString(prefix + "MARKET_CODE", sMarketCode);
					jd.addString(prefix + "PROFILEID", profileId);
					if (includeEnvCode)
						jd.addString(prefix + "ENV_CODE", sEnvironment);

				} catch (NoSuchFieldError e) {
					sessionFailed = false;
					throw new UamsOperationException(UamsException.getNestedMessage(e));
				}

				jd.call(null);

			} catch (UamsException e) {
				throw e;
			} catch (Exception e) {
				String msg = "Tuxedo service gnChkUsrHst failed : " + e.getMessage();
				throw new UamsOperationException(UamsException.getNestedMessage(msg, e));
			}

			// Cleared before checkError, so an error list in the reply fails the step without
			// marking the pooled session as failed.
			sessionFailed = false;

			// check jolt error
			checkError(jd);

		} finally {
			jPoolSec.releaseResource(s, sessionFailed);
		}

		// extract all application ids
		String sApplicationId;

		// Reads the SP_APP_ID occurrences from last to first, so a count of 3 reads indices 2, 1
		// and 0. Empty ids are skipped, and duplicate ids collapse into one map key.
		counter = jd.getOccurrenceCount("SP_APP_ID");
		while (counter-- > 0) {
			sApplicationId = jd.getStringItemDef("SP_APP_ID", counter, "");
			if (!sApplicationId.equals("")) {
				accessMap.put(sApplicationId, "allowed");
			}
		}

		// fill access properties
		uamsSession.setProperty(KEY_SUM_APPLICATION_ACCESS, accessMap);
		// The access type and access id are the fixed values set at the start of the method,
		// stored after every successful call.
		uamsSession.setProperty(KEY_SUM_ACCESS_TYPE, accessType);
		uamsSession.setProperty(KEY_SUM_ACCESS_ID, accessId);
	}

	/**
	 * Example: ERR_COUNTER 2 with texts A and B produces a message ending in " error #0 : A error
	 * #1 : B". A missing counter defaults to 0, and the reply passes.
	 */
	private void checkError(JoltRemoteService resp) throws UamsException {

		StringBuffer sb = null;
		int errCounter = resp.getIntDef("ERR_COUNTER", 0);
		if (errCounter > 0) {
			sb = new StringBuffer();
			for (int i = 0; i < errCounter; i++) {
				sb.append(" error #").append(i).append(" : ").append(resp.getStringItemDef("ERR_TEXT", i, ""));
			}
			String text = sb.toString();
			throw new UamsOperationException(
					"Unexpected Tuxedo error executing " + resp.getName() + " service. " + text);

		}
	}

	protected class SumExtStep extends AbstractStepModule.AbstractStep {

		protected SumExtStep() {
			super();
		}

		/**
		 * Only UamsException is caught, so other runtime exceptions leave login instead of
		 * producing a FAILURE response.
		 */
		public UamsLoginSPResponse login(StepLoginContext context, UamsLoginInputData inData) {
			String sUserShortName = null;

			sUserShortName = (String) getSharedState(context).get("login.username");

			try {
				UamsSession uamsSession = sessCtrService.getSession(m_secret, context.getTicket());
				String sEnvironment = (String) uamsSession.getProperty("sum.login.env");

				callGtApplic(uamsSession, sEnvironment, sUserShortName);

			} catch (UamsException e) {
				DebugLog.log(sUserShortName, e);
				return new SPResponse(setStatus(context, UamsLoginContext.FAILURE), e);
			}

			// success step
			return new SPResponse(setStatus(context, UamsLoginContext.COMPLETE), null);
		}
	}
}

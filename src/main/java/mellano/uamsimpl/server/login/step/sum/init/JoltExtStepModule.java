/*
 * Login step that loads the applications a user may access into the user's session. init resolves
 * the session control service and a Jolt access service and reads the request settings. At login,
 * the step fetches the session by the context's ticket, takes the login environment code from it
 * and calls callGtApplic. callGtApplic sends operator, application, market, profile and optional
 * date and environment fields to the configured Tuxedo service, then stores the returned
 * application ids, an access type and an access id as session properties. Any UamsException ends
 * the step with FAILURE; otherwise it completes.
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
import mellano.uamsimpl.shared.jolt.JoltAccessService;
import mellano.uamsimpl.shared.jolt.JoltDataSet;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import bea.jolt.Message;

import java.util.Hashtable;

public class JoltExtStepModule extends AbstractStepModule {

    /**
     * Property naming the Tuxedo service that returns allowed application ids; defaults to
     * gnGtApplic00.
     */
    public static final String PN_GETAPPLICATION_SERVICE_NAME = 
        "gnGtApplic.servicename";

    /**
     * Property naming the session control service; init fails when it is absent.
     */
    public static final String PN_SESSCTRL_SERVICE = 
        "session.ctrl.service";
    
    /** session property holding the table of allowed application ids. */
    public static final String KEY_SUM_APPLICATION_ACCESS = 
        "sum.application.access";
    /** session property holding the application access type. */
    public static final String KEY_SUM_ACCESS_TYPE = "sum.access.type";
    /** session property holding the application access id. */
    public static final String KEY_SUM_ACCESS_ID = "sum.access.id";

    /** property naming the Jolt access service. */
    public static final String PN_JOLT_ACCESS = "jolt.access";

    protected UamsSessionCtrlService sessCtrService = null;
    protected Object m_secret = null;
    protected boolean includeEnvCode;
    protected String gnGtApplic = null;
    protected JoltAccessService joltAccess;
    protected String prefix = "";

    protected int operatorId;
    protected String applicationId;
    protected byte transactionMode;
    protected boolean callGtApplic = false;

    public void init(UamsModuleManagmentContext context,
            UamsConfigProperties properties) throws UamsOperationException {

        super.init(context, properties); 

        // Sent as APPLICATION_ID and appended to the user name to label the data set; defaults to
        // "UAMS".
        applicationId = properties.getString("appid", "UAMS");

        String sessCtrServiceName = properties
                .getString(PN_SESSCTRL_SERVICE, null);
        if (sessCtrServiceName == null) {
            throw new UamsConfigurationException("not configured: "
                    + PN_SESSCTRL_SERVICE);
        }

        // retrieve and check for session control service
        sessCtrService = (UamsSessionCtrlService) context
                .lookup(sessCtrServiceName);

        if (sessCtrService == null) {
            throw new UamsOperationException("session_ctrl service not found: "
                    + sessCtrServiceName);
        }
        prefix = properties.getString("fieldprefix", "");
        // When false, ENV_CODE is left out of the request.
        includeEnvCode = properties.getBoolean("include.envcode", true);
        // Parsed as a decimal byte, so the value must fit -128..127; anything else makes init
        // throw NumberFormatException.
        transactionMode = Byte.parseByte(properties.getString("transactionMode", "79"));
        operatorId = properties.getInt("operatorid",SumConstants.DEFAULT_OPERATOR_ID);
        gnGtApplic = properties.
        		getString(PN_GETAPPLICATION_SERVICE_NAME, "gnGtApplic00");
        String joltAccessName = properties.getString(PN_JOLT_ACCESS, null);
        if (joltAccessName == null) {
            throw new UamsConfigurationException(
                    "Service jolt.access was not configured.");
        }
        // init fails unless the name is configured and resolves, so callGtApplic can use
        // joltAccess until terminate clears it.
        joltAccess = (JoltAccessService) context.lookup(joltAccessName);
        if (joltAccess == null) {
            throw new UamsConfigurationException("JoltAccessService "
                    + joltAccessName + " was not found.");
        }
    }

    protected UamsService createService() {
        return new JoltExtStep();
    }

    public void terminate() throws UamsOperationException {
        super.terminate();

        joltAccess = null;
    }

    /**
     * Builds the request, calls the service and then writes three session properties; a failure
     * before the reply is wrapped in UamsOperationException and leaves those properties unchanged.
     */
    protected void callGtApplic(UamsSession us, String envCode, 
    		String userName) throws UamsException
    {
    	Byte accessType = new Byte((byte) 'A');
        Integer accessId = new Integer(0);

    	Message jrs;
        String appId = "";
        int loop_index;

        Hashtable applications = new Hashtable();
    	// The label joins the user name and application id, e.g. "user1" and "UAMS" give
    	// "user1UAMS".
    	JoltDataSet dataSet = new JoltDataSet(userName + applicationId);
		try {
			dataSet.addInt(prefix+"OPERATOR_ID", operatorId);
			dataSet.addString(prefix+"APPLICATION_ID", applicationId);
			dataSet.addByte(prefix+"TRANSACTION_MODE", transactionMode);

			// Read from the session; profile and market code are sent even when null, the run date
			// only when present.
			String profileId = (String) us.getProperty("sum.profile.id");
			String marketCode = (String) us.getProperty("sum.market.code");
			String runDate = (String) us.getProperty("sum.logical.date");

			if (runDate != null){ 
				dataSet.addString(prefix+"RUN_DATE", runDate);
			}
			dataSet.addString(prefix+"MARKET_CODE", marketCode);

			dataSet.addString(prefix+"PROFILEID", profileId);

			if (includeEnvCode) {
				dataSet.addString(prefix+"ENV_CODE", envCode);
			}

			jrs = joltAccess.callService(gnGtApplic, dataSet);
		} catch (Exception ex) {
			String errorMessage = "Tuxedo service";
			errorMessage += gnGtApplic;
			errorMessage += " failed";
			errorMessage += ": " + ex.getMessage();
			throw new UamsOperationException(
					UamsException.getNestedMessage(errorMessage, ex));
		}

		// Walks occurrences from last to first; empty ids are skipped and duplicates collapse into
		// one key, e.g. ids A, "", A give a table holding only A.
		loop_index = jrs.getOccurrenceCount("SP_APP_ID");
		while (loop_index-- > 0) {
			appId = jrs.getStringItemDef("SP_APP_ID", loop_index, "");
			if (!appId.equals("")) {
				applications.put(appId, "allowed");
			}
		}
		// Stored even when empty, so a reply without SP_APP_ID leaves an empty table in the
		// session.
		us.setProperty(KEY_SUM_APPLICATION_ACCESS, applications);
        // The access type is always 'A' and the access id 0 in this step.
        us.setProperty(KEY_SUM_ACCESS_TYPE, accessType);
        us.setProperty(KEY_SUM_ACCESS_ID, accessId);
    }

    protected class JoltExtStep extends AbstractStepModule.AbstractStep {
        public UamsLoginSPResponse login(StepLoginContext context,
                UamsLoginInputData data) {

        	// Expects the shared state to hold the user name under "login.username"; it labels the
        	// data set and the log entries.
        	String userShortName = (String) getSharedState(context).get("login.username");

        	UamsSession us;

        	try {
				// The login context's ticket selects the session; a UamsException here or in
				// callGtApplic fails the step.
				us = sessCtrService.getSession(m_secret, context.getTicket());
				String envcode = (String) us.getProperty("sum.login.env");
				callGtApplic(us, envcode, userShortName);

			} catch (UamsException ex) {
	            DebugLog.log(userShortName, ex);
	            return new SPResponse(setStatus(context, UamsLoginContext.FAILURE), ex);
        	}

            // Reached only after the application table and access values were stored in the
            // session.
            return new SPResponse(setStatus(context, UamsLoginContext.COMPLETE), null);
        }
    }
}

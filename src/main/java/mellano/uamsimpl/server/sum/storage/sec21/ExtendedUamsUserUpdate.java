/*
 * Fills a UAMS user's properties from a Jolt lookup result plus two Tuxedo service calls.
 * updateUser reads the user id and name from the given result and picks the profile for the
 * requested environment. It then calls the logical-date service and feeds that date into the
 * login-check service, which returns the work position, department and function codes. Each call
 * borrows its own session from the shared Jolt pool, and a reported error count stops the update
 * before the user is changed.
 */
package mellano.uamsimpl.server.sum.storage.sec21;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uamsimpl.server.sum.storage.SumAccessInfo;
import mellano.uamsimpl.server.sum.storage.UamsUserUpdate;
import mellano.uamsimpl.shared.utils.JoltConnectionPool;

import bea.jolt.JoltRemoteService;
import bea.jolt.JoltSession;

public class ExtendedUamsUserUpdate implements UamsUserUpdate {

    public ExtendedUamsUserUpdate() {
	init();
    }

    protected void init() {
	jPoolSec = SumAccessInfo.getJoltPool();
    }

    public void updateUser(UamsUser user, String applicationName,
			   String vscCode, JoltRemoteService jrs) throws UamsVerificationException,
								       UamsException {
	int userId;
	String userName;
	String marketCode;
	String credStr;
	String workPosition = "";
	String department = "";
	String function = "";
	String securityProfileId;
	String logicalDate;

	JoltRemoteService outData;

	int pos;

	String prefix = SumAccessInfo.getFieldPrefix();
	SumCredentialFactory credFactory = 
	    SumCredFactoryCreator.getSumCredentialFactory();

	userId = jrs.getIntDef(prefix + "USERID", -1);
	userName = jrs.getStringDef(prefix + "USERFULLNAME", "");
	marketCode = (String)user.getProperty(prefix + "ENV_MARKET_CODE", "");
	// The result is null when the user's credential is not of the type the configured factory
	// handles, and that null is sent on unchanged as the password field.
	credStr = credFactory.getCredentialString(user.getCredentials());
	// The profile id is read from the same array position as the matching environment code, and
	// stays empty when there is no environment code or no match.
	if(vscCode != null) {
	    pos = checkEnv(vscCode, jrs);
	    if(pos != -1) {
		securityProfileId = jrs.getStringItemDef(prefix + "PROFILE_ID",
							 pos, "");
	    } else {
	        securityProfileId = "";
	    }
	} else {
	    securityProfileId = "";
	}
	
	// The logical date has to come first because the login check takes it as its run date.
	outData = this.callGnGtLgclDt(userId, marketCode, vscCode);
	checkError(outData);
	logicalDate = outData.getStringDef(prefix + "DATE", "");

	outData = this.callGnLoginChk(userId, logicalDate, marketCode, vscCode,
				     credStr);
	checkError(outData);

	workPosition = outData.getStringDef(prefix + "WP_WORK_POSITION_CODE", "");
	department = outData.getStringDef(prefix + "FUNC_DEPARTMENT_CODE", "");
	function = outData.getStringDef(prefix + "FUNC_FUNCTION_CODE", "");
	
	if(user.getProperties() == null) {
	    user.setProperties(new UamsProperties());
	}

	user.setProperty("UserId", Integer.toString(userId));
	user.setProperty("UserName", userName);
	if(vscCode != null) {
	    user.setProperty("EnvironmentCode", vscCode);
	}
	user.setProperty("MarketCode", marketCode);
	user.setProperty("SecurityProfile", securityProfileId);
	user.setProperty("WorkPosition", workPosition);
	user.setProperty("Department", department);
	user.setProperty("Function", function);
	user.setProperty("LogicalDate", logicalDate);
	// Stored as a Byte to match the one-byte transaction mode sent in both service requests.
	user.setProperty("TransactionMode", new Byte((byte)'O'));
	user.setProperty("profileId", securityProfileId);

    }

    /**
     * Scans the environment-code array in the reply and returns the first index whose code equals
     * vsc, or -1. For example, with codes [A, B] and vsc B the loop breaks at 1, while vsc C ends
     * the loop at 2, which equals the count and becomes -1.
     */
    protected int checkEnv(String vsc, JoltRemoteService jrs) throws UamsException {
	if(vsc == null) {
	    return -1;
	}

	String prefix = SumAccessInfo.getFieldPrefix();
	String code;
	int pos;
	int cnt;

	cnt = jrs.getOccurrenceCount(prefix + "ENVARRAY" + "ENV_CODE");
	
	for(pos = 0; pos < cnt; pos++) {
	    code = jrs.getStringItemDef(prefix + "ENVARRAY" + "ENV_CODE", 
					pos, "");
	    if(vsc.equals(code)) {
		break;
	    }
	}
	if(pos >= cnt) {
	    pos = -1;
	}

	return pos;
    }

    /**
     * Borrows a pooled session and sends the user as operator, together with the market and
     * environment codes when they are given. Returns the service object, which holds the reply for
     * the caller to read.
     */
    protected JoltRemoteService callGnGtLgclDt(int userId,
					       String marketCode, String vscCode) throws UamsException {
	String svc = gtLgcDtName;
	JoltSession jSession = null;
	JoltRemoteService jrs = null;
	// the session is released as failed unless the call completes
	boolean error = true;

	String prefix = SumAccessInfo.getFieldPrefix();

	try {
	    jSession = (JoltSession)jPoolSec.getIndividualResource();
	} catch(Exception e) {
	    throw new UamsOperationException(UamsException.getNestedMessage("Failed to get Jolt session.",
									    e));
	}

	try {
	    jrs = new JoltRemoteService(svc + "00", jSession);
	    jrs.addInt(prefix + "OPERATOR_ID", userId);
	    jrs.addByte(prefix + "TRANSACTION_MODE", (byte)'O');
	    if(marketCode != null) {
		jrs.addString(prefix + "MARKET_CODE", marketCode);
	    }
	    if(vscCode != null) {
		jrs.addString(prefix + "ENV_CODE", vscCode);
	    }

	    jrs.call(null);
	    error = false;

	} catch(Exception e) {
	    throw new UamsOperationException(UamsException.getNestedMessage("Tuxedo service failed: " +
									    svc,
									    e));
	} finally {
	    // Runs on success and on failure, so the session goes back to the pool flagged by whether
	    // the call completed.
	    jPoolSec.releaseResource(jSession, error);
	}

	return jrs;
    }


    protected JoltRemoteService callGnLoginChk(int userId,
					       String date,
					       String marketCode, String vscCode,
					       String credStr) throws UamsException {
	String svc = loginChkName;
	JoltSession jSession = null;
	JoltRemoteService jrs = null;
	// the session is released as failed unless the call completes
	boolean error = true;

	String prefix = SumAccessInfo.getFieldPrefix();

	try {
	    jSession = (JoltSession)jPoolSec.getIndividualResource();
	} catch(Exception e) {
	    throw new UamsOperationException(UamsException.getNestedMessage("Failed to get Jolt session.",
									    e));
	}

	try {
	    jrs = new JoltRemoteService(svc + "00", jSession);
	    // Unlike the logical-date call, the operator here is the fixed manager id, and the user
	    // being checked goes in USERID.
	    jrs.addInt(prefix + "OPERATOR_ID", SumAccessInfo.SUM_MANAGER_ID);
	    jrs.addByte(prefix + "TRANSACTION_MODE", (byte)'O');
	    jrs.addString(prefix + "RUN_DATE", date);
	    if(marketCode != null) {
		jrs.addString(prefix + "MARKET_CODE", marketCode);
	    }
	    jrs.addInt(prefix + "USERID", userId);
	    if(vscCode != null) {
		jrs.addString(prefix + "ENV_CODE", vscCode);
	    }
	    jrs.addString(prefix + "PASSWORD", credStr);

	    jrs.call(null);
	    error = false;

	} catch(Exception e) {
	    throw new UamsOperationException(UamsException.getNestedMessage("Tuxedo service failed: " +
									    svc,
									    e));
	} finally {
	    jPoolSec.releaseResource(jSession, error);
	}

	return jrs;
    }


    /**
     * Any positive ERR_COUNTER in the reply counts as failure, and a reply without that field
     * counts as zero errors.
     */
    protected void checkError(JoltRemoteService jrs) throws UamsException {
	
	int errCnt = jrs.getIntDef("ERR_COUNTER", 0);
	if(errCnt > 0) {
	    throw new UamsOperationException("SumManagerImpl: unexpected error executing " +
					     jrs.getName() + " service.");
	}
    }

    protected static String loginChkName = "gnLoginChk";
    protected static String gtLgcDtName = "gnGtLgclDt";

    /**
     * Set by init from the shared access info, and every service call borrows its session from it.
     */
    protected JoltConnectionPool jPoolSec = null;	
}

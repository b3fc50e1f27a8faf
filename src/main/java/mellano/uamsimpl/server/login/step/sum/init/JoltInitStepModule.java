/*
 * Runs a login step that fills the shared login session with user data fetched from Tuxedo
 * services through a Jolt access service. init reads the configuration and looks up the session
 * control and Jolt access services, and the step made by createService depends on the fields init
 * sets. The step's login method reads the user, the password and the market-code table from the
 * step shared state. It writes market, profile and transaction-mode values into the session, then
 * calls the enabled services in a fixed order: logical date, login check, user details. Each call
 * writes its reply values as session properties, optionally extended by a reader loaded by class
 * name, and the session is stored back only after every enabled call succeeds.
 */
package mellano.uamsimpl.server.login.step.sum.init;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsProperties;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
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
import mellano.uamsimpl.shared.jolt.JoltResult;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.NonRFCBase64;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import bea.jolt.Message;

/**
 * An implementation of login step module, responsible for calling Tuxedo-Jolt services.
 *<pre> 
 * <b>module properties:</b>  
 * -----------------------
 * session.ctrl.service - UamsSessionCtrlService used to share state and retrieve session
 * jolt.access - name of the JoltAccessService used to call the Tuxedo services
 * fieldprefix - prefix of the Jolt field names, default empty
 * loginchk.servicename - name of GenesysLoginCheck service, default gnLoginChk00
 * gtusrdet.servicename - name of GenesysGetUserDetails service, default gnGtUsrDet00
 * gtlgcdt.servicename - name of GenesysGetLogicalDate service, default gnGtLgcDt00
 * transactionMode - byte value, JOLT transaction mode, default 79
 * operatorid - integer, JOLT operator id, default 8267
 * loginchk.extreader - java class name of class implementing JoltServiceExtReader interface, optional
 * gtusrdet.extreader - java class name of class implementing JoltServiceExtReader interface, optional
 * call.loginchk - boolean, default true
 * call.lgcdt - boolean, default false
 * call.usrdet - boolean, default true
 * include.useid - boolean, include USEID field in GtUsrDet Tuxedo call, default true
 * include.envcode - boolean, include ENV_CODE field in the Tuxedo calls, default true
 * cryp.flag - boolean, if true the password is taken from the step-wide shared state property cryp.pwd, default false
 *</pre>
 * The external readers are executed after the gnLoginChk and gtUsrDet services are called;
 * the properties they fill are added to the session.
 * A UamsException thrown by a reader breaks the step, other reader failures are written to log.
 */


public class JoltInitStepModule
    extends AbstractStepModule {

    /**
     * A name of the framework parameter which defines name of {@link mellano.uams.sessionctrl.UamsSessionCtrlService} used to
     * share state between login steps.
     */
    public static final String PN_SESSCTRL_SERVICE = "session.ctrl.service";

    
    /**
     * Configuration key whose value names the JoltAccessService that init looks up; init fails
     * when the key is missing or the lookup returns null.
     */
    public static final String PN_JOLT_ACCESS  = "jolt.access";        
    
    /**
     * Set by init from the jolt.access lookup and cleared by terminate; every Tuxedo call made by
     * the three call methods goes through it.
     */
    protected JoltAccessService joltAccess;

    /**
     * The session control service used by this login step module.
     * 
     */
    protected UamsSessionCtrlService sessCtrService = null;

    /**
     * Passed as the first argument of every getSession and setSession call on the session control
     * service.
     */
    protected Object m_secret = null;

    /**
     * When false, ENV_CODE is left out of the request buffers of all three service calls.
     */
    protected boolean includeEnvCode;

    /**
     * Tuxedo service names for the login check, logical date and user details calls; init fills
     * them with default names when their keys are absent.
     */
    protected String gnLoginChk = null;
    protected String gnGtLgclDt = null;
    protected String gnGtUsrDet = null;

    /**
     * Prepended to most request field names, so prefix "X_" turns OPERATOR_ID into X_OPERATOR_ID;
     * the USER_ID and USEID fields of the user details call and all reply field names are used
     * without it.
     */
    protected String prefix = "";

    /**
     * Set to 'Y' by init; callLoginChk compares it with 'Y' to choose between sending USERID and
     * USER_SHORT_NAME.
     */
    protected Byte useId = null;
    protected boolean includeUseId = true;
    protected int operatorId;
    /**
     * Sent as TRANSACTION_MODE in every request, and also copied into the session as
     * sum.transaction.mode by the step.
     */
    protected byte transactionMode;
    /**
     * Switches read in init that decide which of the three service calls the step makes; useEncr
     * makes the step take the password from shared state instead of from the credential.
     */
    protected boolean callLoginChk = false;
    protected boolean callLgcDt = false;
    protected boolean callUsrDet = false;
    protected boolean useEncr = false;

    /**
     * Fully qualified class names of optional JoltServiceExtReader implementations, instantiated
     * on each login after the matching call; null disables the reader.
     */
    protected String loginChkExtReader = null;
    protected String usrDetExtReader = null;

    /* (non-Javadoc)
     * @see mellano.uamsimpl.shared.login.step.UamsLoginStepModule#init(mellano.uams.module.UamsModuleManagmentContext, mellano.uams.module.UamsConfigProperties)
     */
    public void init(UamsModuleManagmentContext context, UamsConfigProperties props) throws UamsOperationException {
        super.init(context, props);

        
        // Both a missing session.ctrl.service key and a lookup that returns null abort init.
        String sessCtrlServiceName = props.getString(PN_SESSCTRL_SERVICE, null);
        if (sessCtrlServiceName == null) {
            throw new UamsConfigurationException("not configured: " + PN_SESSCTRL_SERVICE);
        }
        this.sessCtrService = (UamsSessionCtrlService) context.lookup(sessCtrlServiceName);
        if (this.sessCtrService == null) {
            throw new UamsOperationException("session_ctrl service not found: " + sessCtrlServiceName);
        }

        prefix = props.getString("fieldprefix", "");

        useId = new Byte((byte) 'Y');
        includeUseId = props.getBoolean("include.useid", true);

        this.includeEnvCode = props.getBoolean("include.envcode", true);

        // The value is parsed as a signed decimal byte, so a configured value outside -128..127,
        // such as "200", makes Byte.parseByte throw and init fails.
        transactionMode = Byte.parseByte(props.getString("transactionMode", "79"));

        operatorId = props.getInt("operatorid", SumConstants.DEFAULT_OPERATOR_ID);

        gnLoginChk = props.getString("loginchk.servicename", "gnLoginChk00");
        if (gnLoginChk == null) {
            throw new UamsOperationException("LoginChk Tuxedo Service Name not defined");
        }
        callLoginChk = props.getBoolean("call.loginchk", true);
        loginChkExtReader = props.getString("loginchk.extreader", null);

        gnGtLgclDt = props.getString("gtlgcdt.servicename", "gnGtLgcDt00");
        if (gnGtLgclDt == null) {
            throw new UamsOperationException("GtLgclDt Tuxedo Service Name not defined");
        }
        callLgcDt = props.getBoolean("call.lgcdt", false);
        this.useEncr = props.getBoolean("cryp.flag", false);

        gnGtUsrDet = props.getString("gtusrdet.servicename", "gnGtUsrDet00");
        if (gnGtUsrDet == null) {
            throw new UamsOperationException("GtUsrDe Tuxedo Service Name not defined");
        }
        callUsrDet = props.getBoolean("call.usrdet", true);
        usrDetExtReader = props.getString("gtusrdet.extreader", null);
        
        // Checked last, so a missing jolt.access key is reported only after the session control
        // and service-name settings have passed.
        String jAccess = props.getString(PN_JOLT_ACCESS,null);
        if(jAccess == null)
        	throw new UamsConfigurationException("Service jolt.access was not configured.");
        
        joltAccess = (JoltAccessService)context.lookup(jAccess);
        
        if(joltAccess == null)
        	throw new UamsConfigurationException("JoltAccessService "+jAccess+" was not found.");
        
        	
    }

    /* (non-Javadoc)
     * @see mellano.uamsimpl.shared.login.step.UamsLoginStepModule#createService()
     */
    protected UamsService createService() {
        // The inner step reads this module's configured fields, so init must have completed before
        // the step's login is called.
        return new JoltInitStep();
    }

    /** (non-Javadoc)
    * @see mellano.uamsimpl.shared.login.step.SLService#terminate()
    */
    public void terminate() throws UamsOperationException {
        super.terminate();

        this.joltAccess=null;
    }

    /**
     * Decoding Credentials string
     */
    protected byte[] decodeCredString(String in) throws UamsOperationException {
        byte[] out;

        try {
            
            // Decodes with the project's NonRFCBase64 decoder; its illegal-argument failure is
            // rethrown as UamsOperationException carrying the nested message.
            out = NonRFCBase64.decode(in);
            
        } catch (UamsIllegalArgumentException e) {
            throw new UamsOperationException(UamsException.getNestedMessage("Failed to decode credential string", e));
        }

        return out;
    }

    /**
     * Calls the logical date service with operator id, transaction mode, market code and,
     * optionally, environment, and stores the reply's DATE as sum.logical.date. Any failure,
     * including one from the Jolt call itself, is wrapped into a UamsException naming the service,
     * and nothing is written to the session. A reply without DATE stores an empty string, which
     * callLoginChk still sends as RUN_DATE because it only skips null.
     */
    protected void callLgcDt(UamsSession uamsSession, String sEnvironment, String sUserShortName, String sPassword, String marketCode)
        throws UamsException {
        String sErrorStr = null;
        JoltDataSet buf = null;
        Message jResult = null;
        String sLgcDate = null;

        buf = new JoltDataSet(this.gnGtLgclDt);

        try {

            buf.addInt(prefix + "OPERATOR_ID", this.operatorId);
            buf.addByte(prefix + "TRANSACTION_MODE", this.transactionMode);

            buf.addString(prefix + "MARKET_CODE", marketCode);
            if (includeEnvCode)
                buf.addString(prefix + "ENV_CODE", sEnvironment);

            jResult = joltAccess.callService(gnGtLgclDt, buf);
            sLgcDate = jResult.getStringDef("DATE", "");

        } catch (Exception e) {
            sErrorStr = "Tuxedo service " + gnGtLgclDt + " failed : " + e.getMessage();

            throw new UamsException(UamsException.getNestedMessage(sErrorStr, e));
        }
        uamsSession.setProperty("sum.logical.date", sLgcDate);
    }

    
    /**
     * Sends the login check request and copies the work position, department and function codes
     * from the reply into the session, using empty strings for missing fields. RUN_DATE is
     * included only when sum.logical.date is already in the session, which the step ensures by
     * calling callLgcDt first when that call is enabled.
     */
    protected void callLoginChk(UamsSession uamsSession, String sEnvironment, String sUserShortName, String sPassword, String marketCode, int iOperator)
			throws UamsException {
		String sErrorStr = null;
		JoltDataSet buf = null;
		JoltResult jResult = null;

		try {

			try {
			    buf = new JoltDataSet(sUserShortName);

			    buf.addInt(prefix + "OPERATOR_ID", this.operatorId);
			    buf.addByte(prefix + "TRANSACTION_MODE", this.transactionMode);
			    String sDate = (String) uamsSession.getProperty("sum.logical.date");

				if (sDate != null)
					buf.addString(prefix + "RUN_DATE", sDate);

				// With useId as init sets it ('Y'), USERID carries the numeric operator id taken
				// from the user's sum.operator.id property.
				if (this.useId.byteValue() == (byte) 'Y')	
					buf.addInt(prefix + "USERID", iOperator);
				else 
					buf.addString(prefix + "USER_SHORT_NAME", sUserShortName);
	
				buf.addString(prefix + "PASSWORD", sPassword);
				buf.addString(prefix + "MARKET_CODE", marketCode);
				
				if (includeEnvCode)
					buf.addString(prefix + "ENV_CODE", sEnvironment);
			
			}catch(NoSuchFieldError e){
				// NoSuchFieldError is an Error, not an Exception, so the outer catch blocks would
				// not see it; it is converted to UamsOperationException here.
				throw new UamsOperationException(UamsException.getNestedMessage(e));
			}
			jResult = joltAccess.callService(gnLoginChk, buf);	

		} catch (UamsException e) {
			// A UamsException passes through unchanged; any other exception is wrapped with the
			// service failure message.
			throw e;
		 } catch (Exception e) { 
			sErrorStr = "Tuxedo service gnLoginChk failed : " + e.getMessage();
			throw new UamsOperationException(UamsException.getNestedMessage(sErrorStr, e));
		}

		// set SUM: work position, department, function code to Session
	
		String wpCode = jResult.getStringDef("WP_WORK_POSITION_CODE", "");
		uamsSession.setProperty("sum.work.position.code", wpCode);
		
		String departmentCode = jResult.getStringDef("FUNC_DEPARTMENT_CODE", "");
		uamsSession.setProperty("sum.department.code", departmentCode);
		
		String functionCode = jResult.getStringDef("FUNC_FUNCTION_CODE", "");
		uamsSession.setProperty("sum.function.code", functionCode);
        
        // The reader class is loaded and instantiated by name on every call and fills a fresh
        // property set from the reply; those entries are then merged into the session properties,
        // overwriting keys of the same name. A UamsException from the reader fails the step. Any
        // other failure, such as a missing class or a class that does not implement
        // JoltServiceExtReader, is only logged, and the login continues without the extra
        // properties.
        if(loginChkExtReader != null){
            try {
                JoltServiceExtReader reader = (JoltServiceExtReader)Class.forName(loginChkExtReader).newInstance();
                UamsProperties props = new UamsProperties();
                reader.fillProperties(props,jResult,sUserShortName,sPassword,sEnvironment,marketCode);
                uamsSession.getProperties().putAll(props);
                
            } catch (UamsException e) {
                throw e;
            }catch (Exception e){
                DebugLog.log(sUserShortName, "Failed to create the LoginChk extention reader: "+UamsException.getNestedMessage(e));
            }
        }
	}


    /**
     * Requests user details by operator id, adds USEID 'Y' when include.useid is set, and stores
     * the reply's USER_SHORT_NAME as sum.user.short.name, or an empty string when it is absent.
     * The field-error conversion, the exception pass-through and the optional reader work as in
     * callLoginChk.
     */
    protected void callUsrDet(UamsSession uamsSession, String sEnvironment, String sUserShortName, String sPassword, String marketCode, int iOperator)
        throws UamsException {
        String sErrorStr = null;
        JoltDataSet buf = null;
        JoltResult jResult = null;
        
        try {
            try {
                buf = new JoltDataSet(sUserShortName);

                buf.addInt(prefix + "OPERATOR_ID", this.operatorId);
                buf.addByte(prefix + "TRANSACTION_MODE", this.transactionMode);

    
                buf.addString(prefix + "MARKET_CODE", marketCode);
                if (includeEnvCode)
                    buf.addString(prefix + "ENV_CODE", sEnvironment);
                    
                // USER_ID and USEID are sent without the configured prefix, unlike the other
                // request fields.
                buf.addInt("USER_ID", iOperator);
                if(includeUseId)
                    buf.addByte("USEID", (byte) 'Y');
            
            }catch(NoSuchFieldError e){
                throw new UamsOperationException(UamsException.getNestedMessage(e));
            }
                
            jResult = joltAccess.callService(gnGtUsrDet, buf);

        } catch (UamsException e) {
            throw e;
         } catch (Exception e) { 
            sErrorStr = "Tuxedo service gnChkUsrHst failed : " + e.getMessage();

            throw new UamsOperationException(UamsException.getNestedMessage(sErrorStr, e));
		
        }

        uamsSession.setProperty("sum.user.short.name", jResult.getStringDef("USER_SHORT_NAME", ""));

        
        if(usrDetExtReader != null){
            try {
                JoltServiceExtReader reader = (JoltServiceExtReader)Class.forName(usrDetExtReader).newInstance();
                UamsProperties props = new UamsProperties();
                reader.fillProperties(props,jResult,sUserShortName,sPassword,sEnvironment,marketCode);
                uamsSession.getProperties().putAll(props);
                
            } catch (UamsException e) {
                throw e;
            }catch (Exception e){
                DebugLog.log(sUserShortName, "Failed to create theUsrDet extention reader: "+UamsException.getNestedMessage(e));
            }
        }
    }


    /**
     * Per-login step object; it reads the outer module's fields, so all of its configuration comes
     * from init.
     */
    protected class JoltInitStep
        extends AbstractStepModule.AbstractStep {

        protected JoltInitStep() {
            super();
        }

        /**
         * Returns COMPLETE once every enabled call has succeeded and the session has been saved.
         * Any exception, including parse, cast or null errors caused by missing shared state or
         * session values, is logged and returned as a FAILURE response rather than thrown.
         */
        public UamsLoginSPResponse login(StepLoginContext context, UamsLoginInputData inData) {
            String sUserShortName = null;

            sUserShortName = (String) getSharedState(context).get("login.username");

            try {
                UamsSession uamsSession = sessCtrService.getSession(m_secret, context.getTicket());
                String sEnvironment = (String) uamsSession.getProperty("sum.login.env");
              
                String sMarketCode = null;
                String profileId = null;
                UamsUser ou = (UamsUser) getSharedState(context).get("login.user");
                // A missing user object fails the step directly, without a log entry.
                if (ou == null) {
                    return new SPResponse(setStatus(context, UamsLoginContext.FAILURE), new UamsOperationException("Failed to obtain user object"));
                }
                // The operator id must be a decimal string in the user's properties; a missing or
                // non-numeric value throws, and the step fails.
                int iOperator = Integer.parseInt((String)ou.getProperties().get("sum.operator.id"));

                String sPassword = ((UamsPasswordCredential) ou.getCredentials()).getPassword();
                // With cryp.flag set, the credential password is replaced by cryp.pwd from shared
                // state; a missing or blank value there fails the step through the check below.
                if (useEncr) {
                    sPassword = (String) getSharedState(context).get("cryp.pwd");
                }
                if (sPassword == null || "".equals(sPassword.trim())) {
                    throw new UamsOperationException("Failed to obtain password string for " + this.getClass().getName());
                }

                // The market-code table is removed from shared state as soon as it is read, so
                // this step consumes it; if it is absent, reading row 0 throws and the step fails.
                String[][] marketCodes = (String[][]) getSharedState(context).get("sum.env.market.code");
                getSharedState(context).remove("sum.env.market.code");

                // row 0 holds the environment codes, row 1 the matching values
                String[][] envProfiles = ((String[][]) uamsSession.getProperty("login.envrole.arr"));
                // Example: with marketCodes {{"PROD","TEST"},{"M1","M2"}} and environment "TEST",
                // the loop stops at index 1 and picks "M2". An environment that is not in row 0
                // leaves the code null, and null is still stored in the session. The profile
                // lookup below works the same way on login.envrole.arr.
                for (int i = 0; i < marketCodes[0].length; i++) {
                    if (marketCodes[0][i].equals(sEnvironment)) {
                        sMarketCode = marketCodes[1][i];
                        break;
                    }
                }
                for (int i = 0; i < envProfiles[0].length; i++) {
                    if (envProfiles[0][i].equals(sEnvironment)) {
                        profileId = envProfiles[1][i];
                        break;
                    }
                }

                uamsSession.setProperty("sum.user.login.name", sUserShortName);
                uamsSession.setProperty("sum.user.host", inData.getClientHost());
                uamsSession.setProperty("sum.market.code", sMarketCode);
                uamsSession.setProperty("sum.profile.id", profileId);
				uamsSession.setProperty("sum.transaction.mode", new Byte(transactionMode));
                
                // Order matters: the logical date must be in the session before the login check
                // reads it for RUN_DATE.
                if (callLgcDt) {
                    callLgcDt(uamsSession, sEnvironment, sUserShortName, sPassword, sMarketCode);
				}
                if (callLoginChk) {
                	callLoginChk(uamsSession, sEnvironment, sUserShortName, sPassword, sMarketCode, iOperator);
                }
                if (callUsrDet) {
                    callUsrDet(uamsSession, sEnvironment, sUserShortName, sPassword, sMarketCode, iOperator);
                }

                // Store changed session           
                sessCtrService.setSession(m_secret, uamsSession);
            
            } catch (Exception e) {
                if (sUserShortName != null) {
                    DebugLog.log("SumInitStepModule error: " + sUserShortName + " ", e);
                } else {
                    DebugLog.log("SumInitStepModule error: ", e);
                }
                return new SPResponse(setStatus(context, UamsLoginContext.FAILURE), e);
            }
            return new SPResponse(setStatus(context, UamsLoginContext.COMPLETE), null);
        }
    }
}

/*
 * Holds the string keys, property names and default values used by the SUM integration code, as
 * constants of an interface, so every field is implicitly public, static and final. KEY_ constants
 * name entries of user information. PN_ constants name configurable properties, and each DEFAULT_
 * constant gives the value paired with the PN_ constant of the same stem. All values are
 * compile-time constants, so callers inline them and must be rebuilt when one changes here.
 */
package mellano.uamsimpl.shared.constant;

public interface SumConstants
{
    // keys for user information e.g. env.market ...
    public static final String KEY_ENV_MARKET_ARR = "sum.env.market.code"; //that is actually an array of markets
    public static final String KEY_SUM_SESSION_ID = "sum.sess.id";
    public static final String KEY_SUM_WORK_POSITION_CODE = "sum.work.position.code";
    public static final String KEY_SUM_DEPARTMENT_CODE = "sum.department.code";
    public static final String KEY_SUM_FUNCTION_CODE = "sum.function.code";
    public static final String KEY_SUM_USER_HOST = "sum.user.host";
    public static final String KEY_SUM_LOGIN_ENV = "sum.login.env";
    public static final String KEY_SUM_USER_PASSWORD = "sum.user.password";
	public static final String KEY_SUM_USER_SHORT_NAME = "sum.user.short.name";
	public static final String KEY_SUM_USER_FULL_NAME = "sum.user.full.name";
    public static final String KEY_SUM_USER_LOGIN_NAME = "sum.user.login.name";
	public static final String KEY_SUM_LOGICAL_DATE = "sum.logical.date";
	public static final String KEY_SUM_MARKET_CODE = "sum.market.code";
	public static final String KEY_SUM_PROFILE_ID = "sum.profile.id";
	public static final String KEY_SUM_TRANSACTION_MODE = "sum.transaction.mode";
	public static final String KEY_SUM_OPERATOR_ID = "sum.operator.id";
	/**
	 * Carries the same string as KEY_SUM_OPERATOR_ID, so a lookup with either constant reaches one
	 * and the same entry.
	 */
	public static final String KEY_SUM_USER_ID = "sum.operator.id";
	public static final String KEY_CRYP_PWD = "cryp.pwd";
	public static final String KEY_NEW_CRYP_PWD = "cryp.new.pwd";
	public static final String KEY_USE_USER_ID_VALUE = "sec.use.user.id";
	
	// Constants related to SUM and SUMPRE transaction properties 
	public static final String PN_TRANSACTION_MODE = "transactionMode";
	/**
	 * Held as a String, while DEFAULT_OPERATOR_ID below is an int, so code reading these two
	 * defaults handles them with different types.
	 */
	public static final String DEFAULT_TRANSACTION_MODE = "79";
	public static final String PN_OPERATOR_ID = "operatorid";
	public static final int DEFAULT_OPERATOR_ID = 8267;
	public static final String PN_APPLICATION_ID = "appid";
	public static final String DEFAULT_APPLICATION_ID = "UAMS";

	
	// property names related to JoLT Pool
    public static final String PN_JOLT_POOL_CLASS = "jolt.pool.service";	
    
    // property names related to SUM services target server overriding names
	public static final String PN_VERUSER_SERVICE_NAME = "veruser.servicename";
	/**
	 * The key text is gtsystdt, not gtsysdt as in the constant name; a configuration override must
	 * use the spelling in the string.
	 */
	public static final String PN_GTSYSDT_SERVICE_NAME = "gtsystdt.servicename";
	public static final String PN_GTENCPWD_SERVICE_NAME = "gtencpwd.servicename";
	public static final String PN_CHGPASS_SERVICE_NAME = "chgpass.servicename";
	public static final String PN_CHKUSRHOST_SERVICE_NAME = "chkusrhost.servicename";
	public static final String PN_INSRTLOG_SERVICE_NAME = "insrtlog.servicename";
	public static final String PN_CRUSRSESS_SERVICE_NAME = "crusrsess.servicename";
	/**
	 * The key text starts with sesndstamp while the constant is named SNDSTAMP; configuration must
	 * match the string, not the name.
	 */
	public static final String PN_SNDSTAMP_SERVICE_NAME = "sesndstamp.servicename";
	public static final String PN_CLOSESESS_SERVICE_NAME = "closesess.servicename";
	public static final String PN_LOGINCHK_SERVICE_NAME = "loginchk.servicename";
	public static final String PN_LOGINBACK_SERVICE_NAME = "loginback.servicename";
	public static final String PN_GTLGCDT_SERVICE_NAME = "gtlgcdt.servicename";
	public static final String PN_GTUSRDET_SERVICE_NAME = "gtusrdet.servicename";
	public static final String PN_SEGTSECPRM_SERVICE_NAME = "segtsecprm.servicename";
    //property values related to SUM services signatures
    public static final String DEFAULT_VERUSER_SERVICE_NAME = "gnVerUser00";
    public static final String DEFAULT_GTSYSDT_SERVICE_NAME = "gnGtSystDt00";
    public static final String DEFAULT_GTENCPWD_SERVICE_NAME = "gnGtEncPwd00";
    public static final String DEFAULT_CHGPASS_SERVICE_NAME = "gnChgPass00";
    /**
     * SNDSTAMP appears here earlier than its PN_ key does in the list above, so pair each DEFAULT_
     * with its PN_ by the stem in the name, not by position.
     */
    public static final String DEFAULT_SNDSTAMP_SERVICE_NAME = "gnSndStamp00";
    public static final String DEFAULT_CHKUSRHOST_SERVICE_NAME = "gnChkUsrHost00";
    public static final String DEFAULT_INSRTLOG_SERVICE_NAME = "gnInsrtLog00";
    public static final String DEFAULT_CLOSESESS_SERVICE_NAME = "gnCloseSess00";
    public static final String DEFAULT_CRUSRSESS_SERVICE_NAME = "gnCrUsrSess00";
    public static final String DEFAULT_LOGINCHK_SERVICE_NAME = "gnLoginChk00";
    public static final String DEFAULT_LOGINBACK_SERVICE_NAME = "gnLoginBack00";
    public static final String DEFAULT_GTLGCDT_SERVICE_NAME = "gnGtLgcDt00";
    public static final String DEFAULT_GTUSRDET_SERVICE_NAME = "gnGtUsrDet00";
    public static final String DEFAULT_SEGTSECPRM_SERVICE_NAME = "seGtSecPrm00";
    
    /**
     * Unlike the service-name keys, these two extreader property names have no DEFAULT_ partner in
     * this interface.
     */
    public static final String PN_LOGINCHK_EXTREADER_NAME = "loginchk.extreader";
    public static final String PN_GTUSRDET_EXTREADER_NAME = "gtusrdet.extreader";
    
    // control parameter names
    public static final String PN_SUM_USEID = "useid";
    public static final String PN_INCLUDE_USEID = "include.useid";
    public static final boolean DEFAULT_INCLUDE_USEID = true;
    public static final String PN_INCLUDE_ENV_CODE = "include.envcode";
    public static final boolean DEFAULT_INCLUDE_ENV_CODE = true;
    public static final String PN_READ_SEC_PARAM_IND = "segtsecprm.for.each.user";
    public static final boolean DEFAULT_READ_SEC_PARAM_IND = false;
	public static final String PN_PARAM_LOCKIND = "param.lockind";
	/**
	 * The default is itself a parameter name, LOCKIND, rather than a flag; PN_PARAM_LOCKIND lets
	 * configuration supply another name.
	 */
	public static final String DEFAULT_PARAM_LOCKIND = "LOCKIND";	
	public static final String PN_CALL_LOGINCHK = "call.loginchk";
	public static final boolean DEFAULT_CALL_LOGINCHK = true;
	public static final String PN_CALL_USRDET = "call.usrdet";
	public static final boolean DEFAULT_CALL_USRDET = true;
	public static final String PN_CALL_LGCDT = "call.lgcdt";
	public static final boolean DEFAULT_CALL_LGCDT = false;
	/**
	 * PN_FIELD_PREFIX comes without a DEFAULT_ value in this interface.
	 */
	public static final String PN_FIELD_PREFIX = "fieldprefix";
	public static final String PN_SUM_CRYP_FLAG = "cryp.flag";
	public static final boolean DEFAULT_SUM_CRYP_FLAG = false;
	public static final String PN_CHECK_MORE_SESS = "check.more.sess";
	public static final boolean DEFAULT_CHECK_MORE_SESS = false;
	public static final String PN_MORESESS_PARAMNAME = "more.sess.paramname";
	/**
	 * As with LOCKIND, the default is a parameter name string, MORESESSIND, paired with
	 * check.more.sess, which defaults to false.
	 */
	public static final String DEFAULT_MORESESS_PARAMNAME = "MORESESSIND";	

	
}

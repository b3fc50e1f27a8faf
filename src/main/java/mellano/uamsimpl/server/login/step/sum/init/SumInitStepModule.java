/*
 * Runs one login step that fills a login session with SUM properties and, depending on
 * configuration, calls up to three Tuxedo services through Jolt. init reads the configuration and
 * looks up the session-control service and the Jolt pool, and createService hands out the inner
 * step. The step's login method reads the user, password and environment tables, writes session
 * properties, then runs the logical-date, login-check and user-details calls in that order before
 * saving the session. The order matters because callLgcDt stores sum.logical.date, which
 * callLoginChk then sends as RUN_DATE. Each call borrows one pooled Jolt session, fills the
 * request buffer, makes the call, checks ERR_COUNTER and releases the session.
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
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.JoltConnectionPool;
import mellano.uamsimpl.shared.utils.NonRFCBase64;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import bea.jolt.JoltRemoteService;
import bea.jolt.JoltSession;

import java.util.Hashtable;

/**
 * Login step that fills the SUM session properties and calls the
 * Tuxedo services (through Jolt) for logical date, login check and user details.
 */
public class SumInitStepModule extends AbstractStepModule {

  // module property names
  public static final String PN_SESSCTRL_SERVICE = "session.ctrl.service";

  // session ctrl service
  protected UamsSessionCtrlService sessCtrService = null;

  // secret code
  protected Object m_secret = null;

  /** Include environment code */
  protected boolean includeEnvCode      ;
  
  /** Login Chk service */
  protected String gnLoginChk = null;
  /** Get Logical Date */
  protected String gnGtLgclDt = null;
  /** Get User Details */
  protected String gnGtUsrDet = null;  

  /** JOLT connection pool (security) */
  protected JoltConnectionPool jPoolSec;

  /** prefix added to buffer fields names */
  protected String prefix = "";
  /** "operate by user name or by userid" flag */
  protected Byte useId = null;
  /** include USEID in the user details buffer */
  protected boolean includeUseId = true;
  /** operator system id */
  protected int operatorId;
  /** transaction mode */
  protected byte transactionMode;
  
  protected boolean callLoginChk = false;
  protected boolean callLgcDt = false;
  protected boolean callUsrDet = false;
  
  protected boolean useEncr = false;
  
  protected String loginChkExtReader = null;
  protected String usrDetExtReader = null;

  /**
   * Fails with a configuration or operation exception when the session-control name is missing,
   * when its lookup returns null, or when the Jolt pool lookup returns null, so a step that
   * initialised without error has both services in hand.
   */
  public void init(UamsModuleManagmentContext context, UamsConfigProperties properties) 
      throws UamsOperationException {

    super.init(context, properties);

    String curSessStr = properties.getString(PN_SESSCTRL_SERVICE, null);
    if (curSessStr == null) throw new UamsConfigurationException
        ("not configured: " + PN_SESSCTRL_SERVICE);
    
    // get session ctrl service
    sessCtrService = (UamsSessionCtrlService)context.lookup(curSessStr);
    if (sessCtrService == null)
      throw new UamsOperationException("session_ctrl service not found: "+curSessStr);

    prefix = properties.getString("fieldprefix", "");
    // useId is set to 'Y' here regardless of configuration, so callLoginChk sends USERID.
    useId = new Byte((byte)'Y');
 
    includeUseId = properties.getBoolean("include.useid", true);
    includeEnvCode = properties.getBoolean("include.envcode", true);
    // Byte.parseByte accepts only whole numbers from -128 to 127; the default "79" gives 79, while
    // text such as "200" throws an unchecked NumberFormatException out of init.
    transactionMode = Byte.parseByte(properties.getString("transactionMode", "79"));
    operatorId = properties.getInt("operatorid", SumConstants.DEFAULT_OPERATOR_ID);
    gnLoginChk = properties.getString("loginchk.servicename", "gnLoginChk00");
    
    if (gnLoginChk == null){
      throw new UamsOperationException("LoginChk Tuxedo Service Name not defined");      
    }
    
    callLoginChk = properties.getBoolean("call.loginchk", true);
    loginChkExtReader = properties.getString("loginchk.extreader", null);
    
    gnGtLgclDt = properties.getString("gtlgcdt.servicename", "gnGtLgcDt00");
    
    if (gnGtLgclDt == null){
      throw new UamsOperationException("GtLgclDt Tuxedo Service Name not defined");      
    }
    
    // The logical-date call is off unless configured, while the login-check and user-details calls
    // default to on.
    callLgcDt = properties.getBoolean("call.lgcdt", false);
    
    // When this flag is on, login takes the password from the shared-state key cryp.pwd instead of
    // the user's credential.
    useEncr = properties.getBoolean("cryp.flag", false);

    gnGtUsrDet = properties.getString("gtusrdet.servicename", "gnGtUsrDet00");
    
    if (gnGtUsrDet == null){
      throw new UamsOperationException("GtUsrDe Tuxedo Service Name not defined");      
    }
    
    callUsrDet = properties.getBoolean("call.usrdet", true);
    usrDetExtReader = properties.getString("gtusrdet.extreader", null);
    
    
    String servName = properties.getString("jolt.pool.service", null);
    // jolt.pool.service has no default, so the null check below is what rejects a missing or
    // unknown pool name.
    jPoolSec = (JoltConnectionPool)context.lookup(servName);
    
    if (jPoolSec == null) throw new UamsConfigurationException
        ("Failed to intialialize JOLT pool object");

  }

  protected UamsService createService() {
    return new SumInitStep();
  }

  public void terminate() throws UamsOperationException {
     super.terminate();
     // Cleared after the superclass cleanup, so the pool reference is not held past termination.
     jPoolSec = null;
  }

  /**
   * Decode credential string.
   * 
   */


  protected byte [] decodeCredString (String credentialString)
  throws UamsOperationException {
    byte credentialBytes [];
    try {
      credentialBytes =
      NonRFCBase64.decode (credentialString);
    } catch (UamsIllegalArgumentException e) {
      throw new UamsOperationException (
          UamsException.getNestedMessage (
              "Failed to decode credential string", e));
    }
    return credentialBytes;
  }
  
  /**
   * Sends operator id, transaction mode, market code and, if enabled, the environment code to the
   * logical-date service, then stores the returned DATE as session property sum.logical.date.
   */
  protected void callLgcDt(UamsSession session, String envCode, String userName, String password, String marketCode ) 
      throws UamsException{

    JoltSession jPoolSession=null;
    JoltRemoteService gnService=null;    
    String logicalDate = null;
    
    boolean sessionFailed = false;
      // A failure to borrow a session is thrown before the try that owns the finally, so nothing
      // is released when no session was obtained.
      try {
        jPoolSession = (JoltSession)jPoolSec.getIndividualResource();
        // sessionFailed becomes true only once a pooled session is in hand. The finally block below
        // returns that session to the pool on every path, passing this flag.
        sessionFailed = true;
      } catch (Exception e) {
        throw new UamsException(UamsException.getNestedMessage(
            "Failed to get Jolt session: " + e.getMessage(), e));
      }

      try {

        try {
          gnService = new JoltRemoteService (gnGtLgclDt, jPoolSession);

        } catch (Exception e) {
          throw new UamsException(UamsException.getNestedMessage(
              "Security "+gnGtLgclDt+" service not avaliable : " + e.getMessage(), e));
        }

        try {          
         
          // Every request field name is built from the configured prefix; with prefix "X_", this
          // becomes X_OPERATOR_ID.
          gnService.addInt(prefix + "OPERATOR_ID", operatorId);
          gnService.addByte(prefix + "TRANSACTION_MODE", transactionMode);   

          gnService.addString(prefix + "MARKET_CODE", marketCode);
          
          if (includeEnvCode){
            gnService.addString(prefix + "ENV_CODE", envCode);
          }
          
        }
        catch (NoSuchFieldError e) {
          // A buffer field the service does not know clears sessionFailed before the session goes
          // back to the pool.
          sessionFailed = false;
          throw new UamsOperationException(UamsException.getNestedMessage(e));
        }
        
        gnService.call (null);
        // A reply without DATE yields an empty string, not null, so callLoginChk later still adds
        // RUN_DATE, with an empty value.
        logicalDate = gnService.getStringDef("DATE", ""); 

        // The flag is cleared once call returns, so an error that checkError finds in the reply
        // releases the session with false; only an exception thrown by call itself leaves it true.
        sessionFailed = false;
        checkError(gnService);

      } catch (UamsException e) {
        throw e;
      } catch (Exception e) {
        throw new UamsException(UamsException.getNestedMessage(
            "Tuxedo service gnChkUsrHst failed : " + e.getMessage(), e));
      } finally {
        jPoolSec.releaseResource(jPoolSession, sessionFailed);
      }
      // Only reached when the call and the error check succeeded, so a failed call never
      // overwrites the session's logical date.
      session.setProperty("sum.logical.date", logicalDate);
  }
  
  /**
   * Sends the login-check request, with RUN_DATE only if an earlier step stored sum.logical.date,
   * then copies the work position, department and function codes into the session.
   */
  protected void callLoginChk(UamsSession session, String envCode, String userName, String password, String marketCode, int userId ) 
      throws UamsException{

    JoltSession jPoolSession=null;
    JoltRemoteService gnService=null;
    
    boolean sessionFailed = false;
      try {
        jPoolSession = (JoltSession)jPoolSec.getIndividualResource();
        sessionFailed = true;
      } catch (Exception e) {
        throw new UamsException(UamsException.getNestedMessage(
            "Failed to get Jolt session: " + e.getMessage(), e));
      }

      try {

        try {
          gnService = new JoltRemoteService (gnLoginChk, jPoolSession);

        } catch (Exception e) {
          throw new UamsException(UamsException.getNestedMessage(
              "Security "+gnLoginChk+" service not avaliable : " + e.getMessage(), e));
        }

        try {          

          gnService.addInt(prefix + "OPERATOR_ID", operatorId);
          gnService.addByte(prefix + "TRANSACTION_MODE", transactionMode);
          
          String logicalDate = (String)session.getProperty("sum.logical.date"); 
          if (logicalDate != null){
            gnService.addString(prefix + "RUN_DATE", logicalDate);            
          }

          // Chooses between the numeric user id and the user short name as the user key in the
          // request.
          if (useId.byteValue() == (byte)'Y'){
            gnService.addInt(prefix + "USERID", userId);            
          }else{
            gnService.addString(prefix + "USER_SHORT_NAME", userName);            
          }

          gnService.addString(prefix + "PASSWORD", password);
          
          gnService.addString(prefix + "MARKET_CODE", marketCode);
          
          if (includeEnvCode){
            gnService.addString(prefix + "ENV_CODE", envCode);
          }
          
        }
        catch (NoSuchFieldError e) {
          sessionFailed = false;
          throw new UamsOperationException(UamsException.getNestedMessage(e));
        }
        
         gnService.call (null); 

        sessionFailed = false;
        checkError(gnService);

      } catch (UamsException e) {
        throw e;
      } catch (Exception e) {
        throw new UamsOperationException(UamsException.getNestedMessage(
            "Tuxedo service gnLoginChk failed : " + e.getMessage(), e));
      } finally {
        jPoolSec.releaseResource(jPoolSession, sessionFailed);
      }
      // Reads from the reply held in gnService after the pooled session has been released; an
      // absent field becomes an empty string.
      session.setProperty("sum.work.position.code", gnService.getStringDef("WP_WORK_POSITION_CODE", ""));
      session.setProperty("sum.department.code", gnService.getStringDef("FUNC_DEPARTMENT_CODE", ""));
      session.setProperty("sum.function.code", gnService.getStringDef("FUNC_FUNCTION_CODE", ""));
      
      // The configured class is loaded by name and built through its no-argument constructor; a
      // missing class, a failed construction or a class that does not implement
      // SumJoltServiceExtReader is only logged, and login goes on.
      if (loginChkExtReader != null){
        try {
          SumJoltServiceExtReader reader = (SumJoltServiceExtReader)
              Class.forName(loginChkExtReader).newInstance();
          UamsProperties extData = new UamsProperties();
          reader.fillProperties(extData, gnService, userName, password, envCode, marketCode);
          // putAll overwrites any session property with the same key, including the ones just set
          // from the reply.
          session.getProperties().putAll(extData);
        }catch (UamsException e) {
          // A UamsException raised by the reader itself is not swallowed and fails the login.
          throw e;
        } catch (Exception  e){
          DebugLog.log(userName, 
              "Failed to create the LoginChk extention reader: " + UamsException.getNestedMessage(e));
        }        
      }      
  }

  
  /**
   * Sends the user-details request, stores the returned USER_SHORT_NAME as sum.user.short.name,
   * and optionally merges extension-reader properties the same way callLoginChk does.
   */
  protected void callUsrDet(UamsSession session, String envCode, String userName, String password, String marketCode, int userId ) 
      throws UamsException{

    JoltSession jPoolSession=null;
    JoltRemoteService gnService=null;    
    
    boolean sessionFailed = false;
      try {
        jPoolSession = (JoltSession)jPoolSec.getIndividualResource();
        sessionFailed = true;
      } catch (Exception e) {
        throw new UamsException(UamsException.getNestedMessage(
            "Failed to get Jolt session: " + e.getMessage(), e));
      }

      try {

        try {
          gnService = new JoltRemoteService (gnGtUsrDet, jPoolSession);

        } catch (Exception e) {
          throw new UamsException(UamsException.getNestedMessage(
              "Security "+gnGtUsrDet+" service not avaliable : " + e.getMessage(), e));
        }

        try {          

          gnService.addInt(prefix + "OPERATOR_ID", operatorId);
          gnService.addByte(prefix + "TRANSACTION_MODE", transactionMode);
          
          gnService.addString(prefix + "MARKET_CODE", marketCode);
          
          if (includeEnvCode){
            gnService.addString(prefix + "ENV_CODE", envCode);
          }
          
          // Unlike the other request fields, USER_ID and USEID are added without the configured
          // prefix.
          gnService.addInt("USER_ID", userId);
          
          if (includeUseId){
            gnService.addByte("USEID", (byte)'Y');
          }
          
        }
        catch (NoSuchFieldError e) {
          sessionFailed = false;
          throw new UamsOperationException(UamsException.getNestedMessage(e));
        }
        
        
        
         gnService.call (null); 

        sessionFailed = false;
        checkError(gnService);

      } catch (UamsException e) {
        throw e;
      } catch (Exception e) {
        throw new UamsOperationException(UamsException.getNestedMessage(
            "Tuxedo service gnChkUsrHst failed : " + e.getMessage(), e));
      } finally {
        jPoolSec.releaseResource(jPoolSession, sessionFailed);
      }

      session.setProperty("sum.user.short.name", gnService.getStringDef("USER_SHORT_NAME", ""));      
     
      if (usrDetExtReader != null){
        try {
          SumJoltServiceExtReader reader = (SumJoltServiceExtReader)
              Class.forName(usrDetExtReader).newInstance();
          UamsProperties extData = new UamsProperties();
          reader.fillProperties(extData, gnService, userName, password, envCode, marketCode);
          session.getProperties().putAll(extData);
        }catch (UamsException e) {
          throw e;
        } catch (Exception  e){
          DebugLog.log(userName, 
              "Failed to create theUsrDet extention reader: " + UamsException.getNestedMessage(e));
        }        
      }
  }
  
  /**
   * ERR_COUNTER defaults to 0, so a reply without it passes; a count of 2 collects ERR_TEXT items
   * 0 and 1 into " error #0 : a error #1 : b" and throws with the service name.
   */
  private void checkError(JoltRemoteService gnService) throws UamsException{

    int errCount = gnService.getIntDef("ERR_COUNTER", 0);
    
    if (errCount > 0){
      StringBuffer errStr = new StringBuffer();
      for (int errInd = 0; errInd < errCount; errInd++){
        errStr.append(" error #").append(errInd).append(" : ").
            append(gnService.getStringItemDef("ERR_TEXT", errInd, ""));
      }
      throw new UamsOperationException("Unexpected Tuxedo error executing " + 
          gnService.getName() + " service. " + errStr.toString());
    }
  }
  
  /**
   * The login step service.
   * 
   */

  protected class SumInitStep extends AbstractStepModule.AbstractStep {

    protected SumInitStep() {
    }

    /**
     * Every exception inside the try becomes a FAILURE response carrying that exception; COMPLETE
     * is returned only after all enabled calls succeeded and the session was saved.
     */
    public UamsLoginSPResponse login(StepLoginContext stepContext, UamsLoginInputData inoutData) {

	    Hashtable loginProps = getSharedState(stepContext);
	    String userName = (String)loginProps.get( "login.username" );
	    Object debugBuffer = null;
	    
	    try 
	    {
	    	
	      UamsSession curSession = sessCtrService.getSession (m_secret, stepContext.getTicket ());
	      
	      String loginEnv = (String)curSession.getProperty("sum.login.env");
	      String marketCode = null;
	      String envProfile = null;
	      UamsUser curUser = (UamsUser)(getSharedState(stepContext)).get ("login.user");

	      // A missing user object fails the step before any Tuxedo call is made.
	      if (curUser == null) {
	        return new SPResponse
	        (setStatus (stepContext, UamsLoginContext.FAILURE),
	            new UamsOperationException ("Failed to obtain user object"));
	      }

	      // The operator id must be a numeric string in the user's properties; a missing or
	      // non-numeric value throws NumberFormatException, which the catch below turns into
	      // FAILURE.
	      int userId = Integer.parseInt((String)(curUser.getProperties()).get("sum.operator.id"));
	      
	      UamsPasswordCredential password = (UamsPasswordCredential)curUser.getCredentials ();
	      
	      String passStr = password.getPassword();	      

	      if (useEncr ){
               passStr = (String)getSharedState(stepContext).get("cryp.pwd");
	      }
	      
	      // check if PWD string is available
	      if (passStr == null || "".equals(passStr.trim())) {
		        // A password of only whitespace counts as missing, because it is trimmed before
		        // the empty check.
		        throw new UamsOperationException
		        ("Failed to obtain password string for " + 
		            this.getClass ().getName ());
	      }
	            
	      // The table has two rows, environment codes in row 0 and market codes at the same index
	      // in row 1; it is removed from shared state once read, and a missing table throws and
	      // fails the step.
	      String [][] marketCodes = (String [][])loginProps.get("sum.env.market.code");
	      getSharedState(stepContext).remove("sum.env.market.code");
	      String[][] profils = (String[][])curSession.getProperty("login.envrole.arr");
	      
	      // For {{"E1","E2"},{"M1","M2"}} and login environment "E2", the loop stops at index 1
	      // and picks "M2"; no match, or a null login environment, leaves marketCode null.
	      for (int i=0; i < marketCodes[0].length; i++){
	        if (marketCodes[0][i].equals(loginEnv)){
	          marketCode = marketCodes[1][i];
	          break;
	        }
	      }
	      
          // Same lookup against the session's environment-to-role table, giving the profile id in
          // row 1 for the matching environment in row 0.
          for (int i=0; i < profils[0].length; i++){
            if (profils[0][i].equals(loginEnv)){
              envProfile = profils[1][i];
              break;
            }
          }
          
	      curSession.setProperty("sum.user.login.name", userName);
	      curSession.setProperty("sum.user.host", inoutData.getClientHost());
	      
          curSession.setProperty("sum.market.code", marketCode);
          curSession.setProperty("sum.profile.id", envProfile);
          // Stored as a Byte object, so readers of sum.transaction.mode get a Byte, not a String.
          curSession.setProperty("sum.transaction.mode", new Byte(transactionMode));
          
	      // Must run before callLoginChk, which reads the logical date this call stores in the
	      // session.
	      if (callLgcDt){
	        callLgcDt (curSession, loginEnv, userName, passStr, marketCode);  
	      }

	      if (callLoginChk){
	        callLoginChk(curSession, loginEnv, userName, passStr, marketCode,  userId);	      	        
	      }
	      
	      if (callUsrDet) {
	        callUsrDet (curSession, loginEnv, userName, passStr, marketCode, userId);
	      }
          // The session is saved back only when every enabled call succeeded; on failure the
          // changes made above are not saved here.
          sessCtrService.setSession (m_secret, curSession);

	    } catch (Exception e) 
		{ 
	      // The user name is added to the log line only when shared state supplied one.
	      if(userName != null) 
	      {
	        DebugLog.log("SumInitStepModule error: " + userName + " " , e);
	      }
	      else
	      {
	      	DebugLog.log("SumInitStepModule error: " , e);
	      }
	      
	      return new SPResponse
	      (setStatus (stepContext, UamsLoginContext.FAILURE), e);
	    }

	    return new SPResponse (setStatus (stepContext, UamsLoginContext.COMPLETE), null);
    }
  }
}

/*
 * Changes a user's password in a SUM back end reached over Tuxedo through Jolt remote services.
 * init reads the field prefix, operator id, transaction mode, three service names, the Jolt pool
 * and the id mode into fields that the inner password service shares. A change first verifies the
 * old password: a system-date service is called, and its date is passed as RUN_DATE to the
 * user-verification service, whose reply flags are then checked. Only when both the user and the
 * password are flagged 'Y' does a change-password call send the new password, and that reply's
 * flags decide the outcome. getSumUser and setNewCred each borrow a pool session and hand it back
 * through releaseResource with a bad-resource flag.
 */
package mellano.uamsimpl.server.obj.storage.sum;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.cred.UamsPasswordCredentialService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.constant.SumConstants;
import mellano.uamsimpl.shared.utils.JoltConnectionPool;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import bea.jolt.JoltRemoteService;
import bea.jolt.JoltSession;

/**
 *	This module represents an UAMS password service implemented into SUM
 *	An existent access to SUM server via tuxedo is supposed
 */
public class SumChangePwdModule extends UamsAbstractModule
{

  /**
   * Held per instance and set by init. It is 'Y' or 'N' and decides whether users are sent as
   * USERID or USER_SHORT_NAME.
   */
  protected Byte useId = null;
  /**
   * Parsed from the transactionMode property with Byte.parseByte, so non-numeric text or a value
   * outside -128..127 makes init throw NumberFormatException; sent as TRANSACTION_MODE on every
   * remote call.
   */
  protected byte transactionMode;
  /**
   * Sent as OPERATOR_ID on every remote call; defaults to SumConstants.DEFAULT_OPERATOR_ID.
   */
  protected int operatorId;
  protected String applicationId;
  /**
   * Tuxedo service names for the system-date, user-verification and change-password calls, each
   * read from its own property with its own default.
   */
  protected String gnGtSystDtName = null;
  protected String gnVerUserName = null;
  protected String gnChgPassName = null;
  /**
   * Every remote call borrows a JoltSession from this pool; terminate clears it.
   */
  protected JoltConnectionPool jPoolSec;
  /**
   * Prepended to request and reply field names, so prefix "X_" turns OPERATOR_ID into
   * X_OPERATOR_ID; checkError reads ERR_COUNTER without it.
   */
  protected String prefix = "";

  public void init(UamsModuleManagmentContext environment, UamsConfigProperties properties) throws UamsOperationException {
    prefix = properties.getString("fieldprefix", "");
    transactionMode = Byte.parseByte(properties.getString("transactionMode", "79"));
    operatorId = properties.getInt("operatorid", SumConstants.DEFAULT_OPERATOR_ID);
    applicationId = properties.getString("appid", "UAMS");

    gnGtSystDtName = properties.getString("gtsystdt.servicename", "gnGtSystDt00");
    if (gnGtSystDtName == null) {
      throw new UamsOperationException("GtSystDtName Tuxedo Service Name not defined");
    }
    gnVerUserName = properties.getString("veruser.servicename", "gnVerUser00");

    if (gnVerUserName == null) {
      throw new UamsOperationException("VerUserName Tuxedo Service Name not defined");
    }
    gnChgPassName = properties.getString("chgpass.servicename", "gnChgPass00");

    if (gnChgPassName == null) {
      throw new UamsOperationException("ChgPassName Tuxedo Service Name not defined");
    }
    // The pool is looked up in the context under the name given by jolt.pool.service, and a null
    // result stops init with a configuration error.
    jPoolSec = (JoltConnectionPool)environment.lookup(properties.getString("jolt.pool.service", null));
    if (jPoolSec == null) {
      throw new UamsConfigurationException("Failed to intialialize JOLT pool object");
    }
    // When useid is true, both remote calls identify the user by the numeric USERID field; when it
    // is false, they use USER_SHORT_NAME.
    if (properties.getBoolean("useid", false)) {
      useId = new Byte((byte)'Y');
    } else {
      useId = new Byte((byte)'N');
    }
  }

  public UamsModuleDescriptor introduce() {
    return null;
  }
  
  public void activate() throws UamsOperationException {
    super.activate();
  }

  public void terminate() throws UamsOperationException {
    jPoolSec = null;
  }

  /**
   * Each call returns a new inner service instance, and all of them read the same module fields
   * set by init.
   */
  public UamsService getService() {
    return new SumPasswordService();
  }

  protected class SumPasswordService implements UamsPasswordCredentialService {
    public void changeCredentials(Object secret, String userDn, UamsCredential oldCreds, UamsCredential newCreds)
        throws UamsSecurityException, UamsNotFoundException, UamsVerificationException, UamsOperationException
    {
      // Both credentials must be password credentials; if either check fails, the method throws
      // before any remote call.
      if (!(newCreds instanceof UamsPasswordCredential)) {
        throw new UamsVerificationException("Can not change password to not password credentials.");
      }
      if (!(oldCreds instanceof UamsPasswordCredential)) {
        throw new UamsVerificationException("Can not change password to not password credentials.");
      }
      changePassword(secret, userDn, ((UamsPasswordCredential)oldCreds).getPassword(), ((UamsPasswordCredential)newCreds).getPassword());
    }

    public void changePassword(Object secret, String userDn, String oldPassword, String newPassword) throws UamsSecurityException, UamsNotFoundException, UamsVerificationException, UamsOperationException {
      // When the module is not active, the request is refused before any Jolt session is borrowed.
      if (!isActive())      
        throw new UamsNotActiveException();
      JoltRemoteService oRemoteService = null;
      try {
        // userDn is passed as the SUM user: a short name, or a numeric id string when useid is
        // true.
        oRemoteService = getSumUser(oldPassword , userDn);
      }
      catch(UamsException e) {
	DebugLog.log(userDn, e);
	// A UamsException from the verification step is rethrown as a UamsOperationException that
	// carries only its message.
	throw new UamsOperationException(e.getMessage());
      }
      // The reply is read from the verification service after its session has gone back to the
      // pool; a missing flag defaults to a blank, which fails the 'Y' checks below.
      byte bUserValid = oRemoteService.getByteDef(prefix + "USERVALIDIND", (byte)' ');
      byte bPassValid = oRemoteService.getByteDef(prefix + "PASSVALIDIND", (byte)' ');

      // The user flag is checked before the password flag, so an unknown user is reported as not
      // found rather than as a wrong password.
      if (bUserValid != (byte)'Y')
	throw new UamsNotFoundException("User is not valid");
      if(bPassValid != (byte)'Y')
	throw new UamsVerificationException("Not valid password");
      try {
	// The new password goes out only after both flags are 'Y', and its exceptions reach the caller
	// unchanged.
	setNewCred(newPassword , userDn);
      }
      catch(UamsVerificationException e1){
	throw e1;
      }
      catch(UamsOperationException e2) {
	throw e2;
      }
    }

    public UamsCredential createPasswordCredential(Object secret, String userId) throws UamsSecurityException, UamsVerificationException, UamsOperationException {
        return null;
    }

    public UamsCredential createPasswordCredential(Object secret, String userId, long timeout) throws UamsSecurityException, UamsVerificationException, UamsOperationException {
        return null;
    }

    public JoltRemoteService getSumUser(String sPassword, String sUserShortName) throws UamsException {
      JoltSession oSession = null;
      JoltRemoteService oRemoteService = null;
	boolean badResource = false;
	try {
        	// badResource is true as soon as a session is held, so the finally block returns it
        	// flagged bad if a later step throws before the flag is cleared; a failure to get a
        	// session throws before the try, leaving nothing to release.
        	oSession =(JoltSession)jPoolSec.getIndividualResource();
        	badResource = true;
      	}
      	catch (Exception ex) {
        	throw new UamsException("SunManagerImpl error: failed to " +
            	"get Jolt session: " +ex.getMessage());
      	}

      try {
        JoltRemoteService oSysDateService;
        try{
          oSysDateService = new JoltRemoteService(gnGtSystDtName,
            oSession);
          oRemoteService = new JoltRemoteService(gnVerUserName, oSession);
        }
        catch (Exception ex) {
          throw new UamsException("SumManagerImpl error: security environment" +
            " service(s) not avaliable");
        }

        try {
          try {
            // If adding these fields raises NoSuchFieldError, they are skipped and the date
            // service is still called.
            oSysDateService.addInt(prefix + "OPERATOR_ID", operatorId);
            oSysDateService.addByte(prefix + "TRANSACTION_MODE", transactionMode);
          }
          catch (NoSuchFieldError e) {
          }
          oSysDateService.call(null);
	  // The flag is cleared once the date call returns, so from here a failing verification call
	  // releases the session as not bad.
	  badResource = false;
        }
        catch (Exception ex) {
          throw new UamsException("SunManagerImpl error: Tuxedo service " +
            "gnGtSystDt failed");
        }
        checkError(oSysDateService);
        // The SUM system date, or an empty string if the reply lacks it, becomes RUN_DATE in the
        // verification request.
        String dateRun =oSysDateService.getStringDef(prefix+"SYSTEM_DATE","");

        try{
		oRemoteService.addInt(prefix+"OPERATOR_ID",operatorId);
		oRemoteService.addByte(prefix+"TRANSACTION_MODE",transactionMode);
		oRemoteService.addString(prefix+"RUN_DATE",dateRun);
		oRemoteService.addByte(prefix+"USEID",useId.byteValue());
		oRemoteService.addString(prefix+"USERPASSWORD", sPassword);

		// Example: with useid true, "1042" is sent as USERID 1042, while "jdoe" throws
		// NumberFormatException before the call, which is rethrown as a UamsException with that
		// message.
		if(useId.byteValue() == 'Y'){
			int nUserId = Integer.parseInt(sUserShortName);
			oRemoteService.addInt(prefix+"USERID",nUserId);
		}
		else{
		oRemoteService.addString(prefix+"USER_SHORT_NAME",sUserShortName);
		}
		oRemoteService.call(null);
	}
	catch (NumberFormatException ex1){
		badResource = false;
	  	throw new UamsException(ex1.getMessage());
	}
	catch (Exception ex) {
    	  	throw new UamsException("SunManagerImpl error: Tuxedo service " +
        		"gnVerUser failed");
	}
	badResource = false;
        // ERR_COUNTER in the verification reply is checked after the call, and the service object
        // is returned so the caller can read its flags.
        checkError(oRemoteService);
      }
      finally {
        jPoolSec.releaseResource(oSession, badResource);
      }
      return oRemoteService;
    }

    public void setNewCred(String newPassword , String userId)  throws UamsVerificationException, UamsOperationException{
   JoltSession oSession = null;
   JoltRemoteService oRemoteService = null;
	boolean badResource = false;
  try {
	// Uses the same borrow-and-flag scheme as getSumUser, with a separate session for the
	// change-password call.
	oSession =(JoltSession) jPoolSec.getIndividualResource();
        badResource = true;
      } catch (Exception ex) {
    throw new UamsOperationException("SunManagerImpl error: failed to "+
        "get Jolt session: " +ex.getMessage());
      }
  try{
      oRemoteService = new JoltRemoteService(gnChgPassName, oSession);
    } catch (Exception ex) {
    throw new UamsOperationException("SunManagerImpl error: security environment"+
        " service gnChgPass not avaliable");
  }
      try {
		oRemoteService.addInt(prefix+"OPERATOR_ID",operatorId);
		oRemoteService.addByte(prefix+"TRANSACTION_MODE",transactionMode);
		oRemoteService.addByte(prefix+"USEID",useId.byteValue());
		oRemoteService.addString(prefix+"USERPASSWORD", newPassword);
		// The user is identified the same way as in verification, so userId must be numeric when
		// useid is true.
		if(useId.byteValue() == 'Y'){
			int nUserId = Integer.parseInt(userId);
			oRemoteService.addInt(prefix+"USERID",nUserId);
		}
		else{
			oRemoteService.addString(prefix+"USER_SHORT_NAME",userId);
		}
		oRemoteService.call(null);
		// Set only after the call returns, so a failed add or call releases the session flagged
		// bad.
		badResource = false;
      }
      catch (Exception ex) {
    throw new UamsOperationException("SunManagerImpl error: Tuxedo service "+
        "gnChgPass failed");
}      finally {
		jPoolSec.releaseResource(oSession, badResource);
}
      try{
		// Errors are checked after the session has been released; the reply is still read from the
		// service object.
		checkError(oRemoteService);
	}
      catch(UamsOperationException e){
    throw e;
}

   // A missing PASSEXSTIND defaults to 'Y', so a reply without it is treated as a reused password.
   byte bPEI = oRemoteService.getByteDef(prefix+"PASSEXSTIND", (byte)'Y');
   if (bPEI == (byte)'Y')
    throw new UamsVerificationException("SumManagerImpl error: " +
        "new credentials for user "+userId+" were in use before.");
   // Any other refusal (such as a password rule) is told by PASSSUCCIND 'N', with ERRMSG.
   if (oRemoteService.getByteDef(prefix+"PASSSUCCIND", (byte)'Y') == (byte)'N')
    throw new UamsVerificationException("SumManagerImpl error: new credentials for user "+userId+
        " were refused: "+oRemoteService.getStringDef(prefix+"ERRMSG", ""));
    }

    private void checkError(JoltRemoteService oService)
      throws UamsOperationException
    {
      // A missing ERR_COUNTER counts as 0, and any count above zero fails with the service name in
      // the message.
      int iErrCounter = oService.getIntDef("ERR_COUNTER", 0);

      if (iErrCounter > 0) {
        throw new UamsOperationException("SumManagerImpl: unexpected error " +
            "executing " + oService.getName() + " service.");
      }
    }
  }
}

/*
 * Checks a user's password, and optionally changes it first, against Tuxedo services called over
 * pooled Jolt sessions, then reports the outcome as a login-step status. init reads the
 * configuration and looks up the object factory and the Jolt pool that later calls depend on.
 * createService hands out SumAuthStep instances, which read this module's fields. A login runs the
 * optional change path (verify the old password, then call the change-password service), then
 * verifies the current password, turns the returned indicator bytes into user flags and, on
 * success, collects environment, role and market rows page by page. Successful data is left in the
 * context's shared state for later steps.
 */
package mellano.uamsimpl.server.login.step.sum.auth;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectFactory;
import mellano.uamsimpl.server.sum.storage.SumCredential;
import mellano.uamsimpl.shared.constant.SumConstants;
import mellano.uamsimpl.shared.login.AuthReason;
import mellano.uamsimpl.shared.login.CredChangeNotVerifiedAdditionalData;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.login.sum.SumCngPwdReason;
import mellano.uamsimpl.shared.login.sum.SumNoMoreSessReason;
import mellano.uamsimpl.shared.utils.JoltConnectionPool;
import mellano.uamsimpl.shared.utils.NonRFCBase64;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import bea.jolt.JoltRemoteService;
import bea.jolt.JoltSession;

import java.util.Hashtable;

/**
 * Holds the configuration and the Tuxedo call helpers; the inner step reads these fields on every
 * login, and init fills them in.
 */
public class SumAuthStepModule extends AbstractStepModule
{
	/**
	 * Keys looked up in the module's configuration properties during init.
	 */
	public static final String PN_DEFAULT_AUTHN_LEVEL = "authentication.level";
	public static final String PN_OBJECT_FACTORY = "object.factory";
	public static final String PN_READONLY = "readonly";
	public static final String PN_REJECT_DELAY = "rejectDelay";

	/**
	 * Fallbacks used when a property is absent; the reject delay is given in seconds.
	 */
	protected boolean DEFAULT_READONLY = false;
	protected int DEFAULT_REJECT_DELAY = 1; //1 second
	protected int DEFAULT_AUTH_LEVEL = 0;

	// Tuxedo Pages using to retrive user envir-Role data
	protected int PAGE_SIZE = 50;

	/**
	 * rejectDelay is in milliseconds and is slept before each rejection for a bad user or
	 * password; authLevel is set on the context only after a successful login.
	 */
	protected boolean readOnly;
	protected int rejectDelay;
	/**
	 * Passed as the first argument to the object factory when the user object is built.
	 */
	protected Object m_secret;
	protected int authLevel;

	/**
	 * Must resolve in init, otherwise init throws a configuration error.
	 */
	protected UamsObjectFactory factory = null;
	/**
	 * Prepended to every Tuxedo field name except PAGE, PAGESIZE, ERR_COUNTER and ERR_TEXT; empty
	 * by default, so bare names are used.
	 */
	protected String prefix = "";
	/**
	 * 'Y' or 'N' from the useid property; the last fallback for whether the user key is a numeric
	 * user ID, and the USEID value that setNewCred sends.
	 */
	protected Byte useId = null;
	/**
	 * When false, no USEID field is added to verify or change requests.
	 */
	protected boolean includeUseId = true;
	/**
	 * Name of the lock indicator field, read after the prefix is added.
	 */
	protected String lockind = null;

	/**
	 * When set, passwords sent to Tuxedo come from the shared-state keys cryp.pwd and cryp.new.pwd
	 * instead of the credential objects.
	 */
	protected boolean useEncr = false;
	/**
	 * When checkMoreSess is false, the more-sessions field is never read and that flag stays 'Y'.
	 */
	protected boolean checkMoreSess = false;
	protected String moreSessInd = null;
	/**
	 * Sent with operatorId on every request as TRANSACTION_MODE and OPERATOR_ID.
	 */
	protected byte transactionMode; // transaction mode from config file.
	protected int operatorId;
	protected String applicationId;

	/**
	 * Names of the system-date, verify-user and change-password services, each with a built-in
	 * default.
	 */
	protected String gnGtSystDtName = null;
	protected String gnVerUserName = null;
	protected String gnChgPassName = null;

	/**
	 * Source of the JoltSession used by each Tuxedo call; every session is handed back in a
	 * finally block.
	 */
	protected JoltConnectionPool jPoolSec;


	public UamsModuleDescriptor introduce()
	{
		return null;
	}

	/**
	 * Reads the factory property first and throws if it is missing or the context lookup finds
	 * nothing; the Jolt pool lookup must also succeed, so the module cannot start without both.
	 */
	public void init(UamsModuleManagmentContext c, UamsConfigProperties props) throws UamsOperationException
	{
		super.init(c, props);
		String factoryName = props.getString(PN_OBJECT_FACTORY, null);
		if(factoryName == null)
		{
			throw new UamsConfigurationException(
				"Object factory is not configured: " + PN_OBJECT_FACTORY);
		}
		this.factory = (UamsObjectFactory)c.lookup(factoryName);
		if(this.factory == null)
		{
			throw new UamsConfigurationException(
				"Object factory was not found: " + factoryName);
		}
		// Example: rejectDelay=3 gives 3000 ms, and an absent property gives 1000 ms.
		this.rejectDelay = 1000 * props.getInt(PN_REJECT_DELAY, DEFAULT_REJECT_DELAY);
		this.readOnly = props.getBoolean(PN_READONLY, DEFAULT_READONLY);
		this.authLevel = props.getInt(PN_DEFAULT_AUTHN_LEVEL, DEFAULT_AUTH_LEVEL);

		// The default "79" parses to byte 79; a value outside -128..127 makes Byte.parseByte throw
		// NumberFormatException out of init.
		String transactionModeStr = props.getString("transactionMode", "79");
		this.transactionMode = Byte.parseByte(transactionModeStr);
		this.operatorId = props.getInt("operatorid", SumConstants.DEFAULT_OPERATOR_ID);

		this.applicationId = props.getString("appid", "UAMS");
		this.prefix = props.getString("fieldprefix", "");
		// Stored as a byte so it can be compared with the Byte values found in input data and
		// shared state.
		if(props.getBoolean("useid", false) == true)
		{
			this.useId = new Byte((byte)'Y');
		}
		else
		{
			this.useId = new Byte((byte)'N');
		}
		includeUseId = props.getBoolean("include.useid", true);
		this.lockind = props.getString("param.lockind", "LOCKIND");
		this.useEncr = props.getBoolean("cryp.flag", false);
		this.checkMoreSess = props.getBoolean("check.more.sess", false);
		this.moreSessInd = props.getString("more.sess.paramname", "MORESESSIND");

		this.gnGtSystDtName = props.getString("gtsystdt.servicename", "gnGtSystDt00");	
		if (this.gnGtSystDtName == null)
		{
			throw new UamsOperationException(
				"GtSystDtName Tuxedo Service Name not defined");
		} 
		this.gnVerUserName = props.getString("veruser.servicename", "gnVerUser00");
		if (this.gnVerUserName == null)
		{
			throw new UamsOperationException(
				"VerUserName Tuxedo Service Name not defined");
		}
		this.gnChgPassName = props.getString("chgpass.servicename", "gnChgPass00");
		if (this.gnChgPassName == null)
		{
			throw new UamsOperationException(
				"ChgPassName Tuxedo Service Name not defined");
		}

		// The object registered under jolt.pool.service must be a JoltConnectionPool; a null
		// result aborts init.
		this.jPoolSec =
		(JoltConnectionPool) c.lookup(props.getString("jolt.pool.service", null));
		if (jPoolSec == null) {
			throw new UamsConfigurationException(
				"Failed to intialialize JOLT pool object");
		}
	}

	protected UamsService createService()
	{
		return new SumAuthStep();
	}

	/**
	 * Clears only this module's reference to the pool after the parent shuts down.
	 */
	public void terminate() throws UamsOperationException 
	{
		super.terminate();
		this.jPoolSec = null;

	}

	/**
	 * Reads ERR_COUNTER, with 0 when it is absent, and joins every ERR_TEXT occurrence into one
	 * message. Example: two errors "A" and "B" give " error #0: A error #1: B" in the thrown
	 * UamsOperationException.
	 */
	private void checkError(JoltRemoteService result) throws UamsException 
	{
		int errCount = result.getIntDef("ERR_COUNTER", 0);
		if(errCount > 0) {
			StringBuffer errmsg = new StringBuffer();
			for (int i = 0;i < errCount; i++) {
				errmsg.append(" error #" + i + ": ");
				errmsg.append(result.getStringItemDef("ERR_TEXT",i,""));
			}
			String errmsglong = errmsg.toString();
			throw new UamsOperationException("Unexpected Tuxedo error executing "
				+ result.getName() + " service. " + errmsglong);
		}
	}

	/**
	 * The per-login step; all Tuxedo work goes through the outer module's getSumUser and
	 * setNewCred.
	 */
	protected class SumAuthStep extends AbstractStep
	{
		/**
		 * Shared-state key under which the requested impersonation flag is stored on every path
		 * that reaches a locked, expired, no-more-session or successful result.
		 */
		private String impersonationFlag = "auth.impersonation";

		protected SumAuthStep()
		{
			super();
		}
		/**
		 * Each outcome is returned at once as an SPResponse: REJECTED for bad, locked, expired or
		 * over-limit users, FAILURE for service or setup errors, and the plain context with a null
		 * reason only on success.
		 */
		public UamsLoginSPResponse login(StepLoginContext ctx,
		UamsLoginInputData identity)
		{
			UamsUser user = null;
			String userKey = identity.getName();
			String plainPwd = null;
			String pwd = null;
			UamsCredential userCredential = null;
			UamsCredential credential = identity.getCredential();
			Hashtable ss = getSharedState(ctx);

			// Input data overrides shared state, which overrides the useid configuration value.
			boolean useUserID = getUseUserId(ss,identity);

			// Every credential that is not a UamsPasswordCredential is treated as a SumCredential.
			if (credential instanceof UamsPasswordCredential)
			{
				plainPwd = ((UamsPasswordCredential)credential).getPassword();
			}
			else
			{
				plainPwd = ((SumCredential)credential).getCredentialString();
			}

			// with encryption on, the SUM service gets the encrypted password from the shared state
			if (useEncr == true)
			{
				// The encrypted password must already be in shared state under cryp.pwd.
				pwd = (String)ss.get("cryp.pwd");
			}
			else
			{
				pwd = plainPwd;
			}
			// Bit 1 asks for a credential change and bit 4 for impersonation; with both set (flags
			// 5), the change is ignored and only the impersonation check applies.
			long reqFlags = identity.getRequestedFlags();
			boolean isImpersonationRequested = (reqFlags & 4L) != 0;
			if ((reqFlags & 1L) != 0 && !isImpersonationRequested)
			{
				// The new credential arrives either as the input data itself or under
				// new_credential in a Hashtable.
				Object inData = identity.getIndata();
				if(inData instanceof UamsCredential)
				{
					userCredential = (UamsCredential)inData;
				}
				if(inData instanceof Hashtable)
				{
					inData = ((Hashtable)inData).get("new_credential");
					userCredential = (UamsCredential)inData;
				}
				if(userCredential == null)
				{
					return new SPResponse(setStatus(ctx, UamsLoginContext.FAILURE),
					new UamsVerificationException("Credential flag was set but no new credential supplied."));
				}
			}
			// checkImpersonationAccess here returns false, so an impersonation request is rejected
			// unless a subclass overrides it.
			if(isImpersonationRequested && !checkImpersonationAccess(identity))
			{
				return new SPResponse(setStatus(ctx, UamsLoginContext.REJECTED),
				new UamsSecurityException("Impersonation check failed for user : "+
				userKey));
			}
			JoltRemoteService results = null; // Tuxedo Service Return value

			// Page 0 is always fetched first; flags stays 0 through the change path and becomes
			// the user status on rule or verification rejections there.
			int pgNum = 0;
			long flags = 0L;
			// The old password is verified before any change is attempted.
			if(userCredential != null)
			{	//if changeCredential
				try
				{
					results = getSumUser(pwd, userKey, useUserID,pgNum,PAGE_SIZE);
				}
				catch(BadUserIdException uaee)
				{
					try
					{
						// Interruption during the delay is ignored and the rejection still
						// happens.
						Thread.currentThread().sleep(rejectDelay);
					}
					catch(InterruptedException ie)
					{
					}
					// A BadUserIdException comes from a non-numeric key while numeric IDs are in
					// use, and it is reported as an ordinary rejection with status 0.
					ctx = setUserStatus(ctx, 0L);
					return new SPResponse(setStatus(ctx, UamsLoginContext.REJECTED),
					new AuthReason(0L));
				}
				catch (UamsException e)
				{
					DebugLog.log(userKey, e);
					return new SPResponse(setStatus(ctx, UamsLoginContext.FAILURE), e);
				}

				// At here, we get invoke the sum bservice success.
				// so, get valid indicators and flags

				byte userValidInd = results.getByteDef((prefix + "USERVALIDIND"), (byte)0x20);
				// Missing indicators default to a space (0x20), which counts as neither 'Y' nor
				// 'N'.
				byte passValidInd = results.getByteDef((prefix + "PASSVALIDIND"), (byte)0x20);
				byte lockInd = results.getByteDef((prefix + lockind), (byte)0x20);
				boolean isPassValid = (passValidInd == (byte)'Y') ? true : false;
				byte moreSessFlag = (byte)'Y';

				if (checkMoreSess)
				{
					moreSessFlag = results.getByteDef(prefix + moreSessInd, (byte)0x20);
				}

				// Either an unknown user or a wrong old password rejects the change.
				if(userValidInd != (byte)'Y' || !isPassValid)
				{
					try
					{
						Thread.currentThread().sleep(rejectDelay);
					}
					catch(InterruptedException ie)
					{
					}
					// Any lock byte other than 'N' or a zero byte gives status 2, so a missing
					// indicator (space) is reported as locked.
					if(lockInd != (byte)'N' && lockInd !=(byte)0x00)
					{
						ctx = setUserStatus(ctx, 2L);
					}
					else
					{
						ctx = setUserStatus(ctx, 0L);
					}
					return new SPResponse(setStatus(ctx, UamsLoginContext.REJECTED),
					new AuthReason(0L));
				}

				// The old password is right but the account is locked, so the request is rejected
				// with status 2 and no change is sent.
				if(lockInd != (byte)'N')
				{
					setStatus(ctx, UamsLoginContext.REJECTED);
					setUserStatus(ctx, 2L);
					getSharedState(ctx).put(impersonationFlag, new Boolean(isImpersonationRequested));
					return new SPResponse(ctx, new AuthReason(ctx.getUserStatus()));
				}
				else if (checkMoreSess && moreSessFlag == (byte)'N')
				{
					// The session limit applies only when checkMoreSess is on and the service
					// returned 'N'.
					setStatus(ctx, UamsLoginContext.REJECTED);
					setUserStatus(ctx, 0L);
					getSharedState(ctx).put(impersonationFlag, new Boolean(isImpersonationRequested));
					return new SPResponse(ctx, new SumNoMoreSessReason(userKey));
				}
				else 
				{
					// The change service needs the numeric ID: the key itself when IDs are in use,
					// otherwise the USERID field, with 0 when it is absent.
					String userid =null;
					try {							
						if (useUserID) 
						{  
							userid = userKey;

						}
						else 
						{	//If passwd change get the user's SUM USER ID
							userid = Integer.toString(results.getIntDef((prefix + "USERID"), 0));
						}

						// A non-numeric userid makes Integer.parseInt throw NumberFormatException,
						// which the general catch below turns into FAILURE.
						results = setNewCred(userCredential, userKey, ss, Integer.parseInt(userid));
						// Defaults to 'Y', so a missing success indicator counts as success.
						byte passSuccInd = results.getByteDef((prefix + "PASSSUCCIND"), (byte)0x59);

						if (passSuccInd == (byte)'N') {
							String erMsgC = results.getStringDef((prefix + "ERRMSG"), "");
							byte passExIn = results.getByteDef((prefix + "PASSEXSTIND"), (byte)0x59);
							byte passRuleInd = results.getByteDef((prefix + "PASSRULEIND"), (byte)0x59);
							byte passPerInd = results.getByteDef((prefix + "PASSPERIODIND"), (byte)0x59);
							// The three reason indicators also default to 'Y', so a failure with
							// none of them returned is still reported as a rule rejection.
							// Example: ERRMSG "x" and no indicators gives REJECTED with
							// SumCngPwdReason("x").
							if ((passExIn==(byte)'Y') || (passRuleInd==(byte)'Y') || (passPerInd==(byte)'Y')) {
								setUserStatus(ctx, flags);
								return new SPResponse(setStatus(ctx, UamsLoginContext.REJECTED), 
								new SumCngPwdReason(""+erMsgC));
							}
							// Reached only when all three indicators are present and none is 'Y'.
							return new SPResponse(setStatus(ctx, UamsLoginContext.FAILURE),
							new UamsException("Uknown error from CngPass Service"));
						}
						else {
							// After a successful change, pwd holds the new password so the
							// verification below checks it; under encryption the new value also
							// replaces cryp.pwd in shared state.
							if (useEncr == true) {
								pwd = (String)ss.get("cryp.new.pwd");
								getSharedState(ctx).remove("cryp.new.pwd");
								getSharedState(ctx).put("cryp.pwd", pwd);
							}
							// use new password for password-encryption
							else if (userCredential instanceof UamsPasswordCredential)
							{
								pwd = ((UamsPasswordCredential)userCredential).getPassword();
							}
							else
							{
								pwd = ((SumCredential)userCredential).getCredentialString();
							}
						}
					}
					catch(UamsVerificationException e)
					{
						// Thrown by setNewCred when encryption is off and the new credential is
						// not a password credential.
						DebugLog.log(userKey, e);
						setUserStatus(ctx, flags);
						return new SPResponse(setStatus(ctx, UamsLoginContext.REJECTED),
						new CredChangeNotVerifiedAdditionalData());
					}
					catch (UamsException e)
					{
						DebugLog.log(userKey, e);
						return new SPResponse(setStatus(ctx, UamsLoginContext.FAILURE), e);
					}
					catch (Exception e)
					{
						String msg = UamsException.getNestedMessage(e);
						DebugLog.log(userKey, e);
						return new SPResponse(setStatus(ctx, UamsLoginContext.FAILURE), new
						UamsOperationException(msg));
					}
				}
			}

			try
			{
				// The main verification, run for plain logins and again after a successful change.
				results = getSumUser(pwd, userKey,useUserID,pgNum,PAGE_SIZE);
			}
			catch(BadUserIdException uaee)
			{
				try
				{
					Thread.currentThread().sleep(rejectDelay);
				}
				catch(InterruptedException ie)
				{
				}
				ctx = setUserStatus(ctx, 0L);
				return new SPResponse(setStatus(ctx,
				UamsLoginContext.REJECTED), new AuthReason(0L));
			}
			catch (UamsException e)
			{
				DebugLog.log(userKey, e);
				return new SPResponse(setStatus(ctx, UamsLoginContext.FAILURE), e);
			}

			// At here, we get invoke the sum bservice success.
			// so, get valid indicators and flags

			byte userValidInd = results.getByteDef((prefix + "USERVALIDIND"), (byte)0x20);
			byte passValidInd = results.getByteDef((prefix + "PASSVALIDIND"), (byte)0x20);
			// The expiry indicator is read only on this path.
			byte passExpInd = results.getByteDef((prefix + "PASSEXPIREIND"), (byte)0x20);
			byte lockInd = results.getByteDef((prefix + lockind), (byte)0x20);

			boolean isPassValid = (passValidInd == (byte)'Y') ? true : false;
			byte moreSessFlag = (byte)'Y';

			if (checkMoreSess)
			{
				moreSessFlag = results.getByteDef(prefix + moreSessInd, (byte)0x20);
			}

			if(userValidInd != (byte)'Y' || !isPassValid)
			{
				try
				{
					Thread.currentThread().sleep(rejectDelay);
				}
				catch(InterruptedException ie)
				{
				}
				if(lockInd != (byte)'N' && lockInd != (byte)0x00)
				{
					ctx = setUserStatus(ctx, 2L);
				}
				else
				{
					ctx = setUserStatus(ctx, 0L);
				}
				return new SPResponse(setStatus(ctx, UamsLoginContext.REJECTED),
				new AuthReason(0L));
			}

			// set the user's flags from the valid indicators
			flags = 256L;

			// Flags start at 256; an expiry byte other than 'N' adds 0x200 and a lock byte other
			// than 'N' adds 2. Example: expiry 'Y' and lock 'N' give 256|512 = 768, which is
			// rejected below with AuthReason(768). Unlike the check above, a zero lock byte also
			// sets the lock bit here.
			if(passExpInd != (byte)'N')
			{
				flags |= 0x200L;
			}
			if(lockInd != (byte)'N')
			{
				flags |= 2L;
			}

			boolean isLocked = (flags & 2L) != 0;
			boolean isPassExpired = (flags & 0x200L) != 0;

			//create UamsUser based on SUM user info.
			try
			{
				// The factory needs the numeric type ID for the UamsUser class name before it can
				// create the object.
				int typ_id = factory.getTypeId(UamsUser.class.getName());

				user = (UamsUser)factory.newObject(m_secret, userKey,
					typ_id);
			}
			catch(UamsException e)
			{
				return new SPResponse(setStatus(ctx, UamsLoginContext.FAILURE), e);
			}

			// Under encryption pwd is the encrypted value from shared state, and after a change it
			// is the new password.
			user.setFlags(flags);
			user.setCredentials(new UamsPasswordCredential(pwd));
			String sumUserName = results.getStringDef((prefix + "USERFULLNAME"), "");
			UamsProperties uamsProps=new UamsProperties();
			uamsProps.put("sum.user.full.name", sumUserName);
			// Uses the key itself when it is the numeric ID, otherwise the USERID field, giving
			// "0" when absent.
			uamsProps.put("sum.operator.id", useUserID?userKey:Integer.toString(results.getIntDef((prefix + "USERID"), 0)));
			user.setProperties( uamsProps );

			// The whole flag word becomes the user status, so callers can tell lock (2) from
			// expiry (0x200).
			if(isLocked || isPassExpired)
			{
				setStatus(ctx, UamsLoginContext.REJECTED);
				setUserStatus(ctx, flags);
				getSharedState(ctx).put(impersonationFlag, new Boolean(isImpersonationRequested));
				return new SPResponse(ctx, new AuthReason(ctx.getUserStatus()));
			}
			else if (checkMoreSess && moreSessFlag == (byte)'N')
			{
				// Over the session limit: rejected with status 0 and SumNoMoreSessReason.
				setStatus(ctx, UamsLoginContext.REJECTED);
				setUserStatus(ctx, 0L);
				getSharedState(ctx).put(impersonationFlag, new Boolean(isImpersonationRequested));
				return new SPResponse(ctx, new SumNoMoreSessReason(userKey));
			}
			else // SUM Security SUCCESS means valid indicator OK and
			// password NOT expired and account is unlocked.
			{
				//obtaining list of environments for SUM:
				int totalCount = 0;
				//obtaining size of the list:
				int indexCount = results.getOccurrenceCount(prefix + "ENVARRAYENV_CODE");
				// TOTALCOUNT, when readable, overrides the row count of page 0; any error while
				// reading it keeps that count.
				totalCount = indexCount;
				try {
					totalCount = results.getIntDef((prefix + "TOTALCOUNT"), indexCount);
				} catch (Exception e) {
				};

				int cnt = 0;
				// Both arrays have a column for each row across all pages; row 0 holds environment
				// codes, and row 1 holds profile IDs or market codes. cnt carries the column
				// position from page 0 into later pages.
				String  envRoleArr[][] = new String[2][totalCount];
				String  envMarketArr[][] = new String[2][totalCount];
				String envCode = null;
				String envRole = null;
				String envMarketCode = null;

				for (int i = 0; i<indexCount;i++)
				{
					envCode = results.getStringItemDef((prefix + "ENVARRAYENV_CODE"), i, "");
					envRole = results.getStringItemDef((prefix + "PROFILE_ID"), i, "");
					envMarketCode = results.getStringItemDef((prefix + "ENV_MARKET_CODE"), i, "");
					envRoleArr[0][cnt] = envCode;
					envRoleArr[1][cnt] = envRole;
					envMarketArr[0][cnt] = envCode;
					envMarketArr[1][cnt] = envMarketCode;
					cnt++;
				}

				// fetch the remaining pages
				if (totalCount > PAGE_SIZE)
				{
					// Example: 120 rows with PAGE_SIZE 50 give 120/50 = 2, so pages 1 and 2 are
					// fetched after page 0; 50 rows or fewer skip this block.
					int itemindex = totalCount / PAGE_SIZE;

					for (int i = 1 ;i <= itemindex; i++) {
						try
						{
							// Each page is a new verify call with the same password and key, and
							// its errors end the login just as on page 0.
							results = getSumUser(pwd, userKey, useUserID,i,PAGE_SIZE);
						}
						catch(BadUserIdException uaee)
						{
							try
							{
								Thread.currentThread().sleep(rejectDelay);
							}
							catch(InterruptedException ie)
							{
							}
							ctx = setUserStatus(ctx, 0L);
							return new SPResponse(setStatus(ctx,
							UamsLoginContext.REJECTED), new AuthReason(0L));
						}
						catch (UamsException e)
						{
							DebugLog.log(userKey, e);
							return new SPResponse(setStatus(ctx, UamsLoginContext.FAILURE), e);
						}

						int indexc = results.getOccurrenceCount(prefix + "ENVARRAYENV_CODE");
						for (int j=0; j<indexc;j++) {
							envCode = results.getStringItemDef((prefix + "ENVARRAYENV_CODE"), j, "");
							envRole = results.getStringItemDef((prefix + "PROFILE_ID"), j, "");
							envMarketCode = results.getStringItemDef((prefix + "ENV_MARKET_CODE"), j, "");
							envRoleArr[0][cnt] = envCode;
							envRoleArr[1][cnt] = envRole;
							envMarketArr[0][cnt] = envCode;
							envMarketArr[1][cnt] = envMarketCode;
							cnt++;
						}
					}
				}

				// Only unlocked, unexpired users reach here, so flags is exactly 256; the user
				// object and both arrays are published for later steps.
				setStatus(ctx, UamsLoginContext.COMPLETE);
				setAuthLevel(ctx, authLevel);
				setUserStatus(ctx, flags);
				getSharedState(ctx).put(impersonationFlag, new Boolean(isImpersonationRequested));
				getSharedState(ctx).put("login.user", user);
				getSharedState(ctx).put("login.envrole.arr", envRoleArr);
				getSharedState(ctx).put("sum.env.market.code",envMarketArr);
				// The plain password, not the encrypted one, is encoded and stored for later use.
				if (useEncr == true)
				{
					String encodedPwd;
					try
					{
						encodedPwd = encodePassword(plainPwd);
					}
					catch (UamsOperationException e)
					{
						return new SPResponse(setStatus(ctx, UamsLoginContext.FAILURE), e);
					}

					getSharedState(ctx).put("sum.user.password", encodedPwd);
				}
			}
			// Only the success branch falls through to here, and every other path has already
			// returned.
			return new SPResponse(ctx, null);
		}

		/**
		 * Always denies impersonation; subclasses can override it to allow it.
		 */
		protected boolean checkImpersonationAccess(UamsLoginInputData identity)
		{
			return false;
		}

		/**
		 * Encodes the password's bytes in the platform default charset with NonRFCBase64.
		 */
		protected String encodePassword(String pass) throws UamsOperationException
		{
			return NonRFCBase64.encode(pass.getBytes());
		}

	/**
	 * Uses one pooled session for two calls: the system-date service first, then the verify-user
	 * service with that date as RUN_DATE. It returns the verify buffer with its indicators and
	 * environment rows.
	 */
	public JoltRemoteService getSumUser(String pwd, String userKey, boolean useUserID,
				int pgNum,int pgSize) throws UamsException
	{
		String SystDt = null;

		JoltRemoteService sysDtBuf;
		JoltRemoteService results; // Tuxedo Service Return value
		JoltSession js;

		// Stays true unless the call itself goes through or the key turns out to be non-numeric;
		// it tells the pool whether the session is reusable.
		boolean sessionFailed = true;
		try 
		{
			js = (JoltSession)jPoolSec.getIndividualResource();
		}
		catch (Exception e) 
		{
			throw new UamsException("Tuxedo service error: failed to get Jolt session: " + e.getMessage());
		}

		try 
		{
			try 
			{
				// Both services are bound to the same session, so they share one pool checkout.
				sysDtBuf = new JoltRemoteService(gnGtSystDtName, js);	//get gnGtSystDt00 service request name
				results = new JoltRemoteService(gnVerUserName, js);
			}
			catch (Exception e) 
			{
				throw new UamsException ("Tuxedo service error: security environment service(s) not avaliable");
			}
			try 
			{
				try 
				{
					//add parameters of OPERATOR_ID and TRANSACTION_MODE to bufUpdate
					sysDtBuf.addInt(prefix + "OPERATOR_ID", operatorId);
					sysDtBuf.addByte(prefix + "TRANSACTION_MODE", transactionMode);
				}
				catch(NoSuchFieldError fe) 
				{
					// This application doesn't need OPERATOR_ID and TRANSACTION_MODE
				}

				//invoke gnGtSystDt00, get system date
				sysDtBuf.call(null);
			}
			catch (Exception e) 
			{
				throw new UamsException("Tuxedo "	+ sysDtBuf.getName()+ " service error: Tuxedo service failed");
			}

			// An error count from the date service throws here while sessionFailed is still true,
			// so the session is released as failed.
			checkError(sysDtBuf);

			//Get system date from gnGtSystDt00 Buffer output service
			SystDt = sysDtBuf.getStringDef(prefix +"SYSTEM_DATE", "");

			try 
			{
				//add parameters of OPERATOR_ID and TRANSACTION_MODE to bufUpdate
				results.addInt(prefix + "OPERATOR_ID", operatorId);
				results.addByte(prefix + "TRANSACTION_MODE", transactionMode);

				// An absent SYSTEM_DATE sends an empty RUN_DATE.
				results.addString(prefix + "RUN_DATE", SystDt);

				//If the external user's id is the SUM USER_ID
				if (includeUseId)//add parameter of USEID to bufUpdate
				{
					// The per-request choice is sent here, not the configured useId.
					if (useUserID == true)
					{
						results.addByte (prefix + "USEID", (byte)'Y');
					}
					else
					{
						results.addByte (prefix + "USEID", (byte)'N');
					}
				}
				results.addString(prefix + "USERPASSWORD", pwd);
				if (useUserID) 
				{  
					//userKey should be SUM USER_ID
					results.addInt(prefix + "USERID", Integer.parseInt(userKey));
				}
				else 
				{
					results.addString(prefix + "USER_SHORT_NAME", userKey);
				}
				// These paging fields are sent without the prefix.
				results.addInt("PAGE",pgNum);
				results.addInt("PAGESIZE",pgSize);

				//invoke gnVerUser00
				results.call(null);
			}
			catch (NumberFormatException e) 
			{
				// NumberFormatException can only come from parsing a non-numeric userKey, so the
				// session is released as healthy.
				sessionFailed = false;
				throw new BadUserIdException();
			} 
			catch(Throwable t) 
			{
				throw new UamsException("Tuxedo "+results.getName()+ " service error executing: "+ t.getMessage());
			}
			// Errors that the service reports after a completed call leave the session marked
			// healthy.
			sessionFailed = false;
			checkError(results);
		}
		finally {
			// Runs on every path once a session has been taken, including thrown exceptions.
			jPoolSec.releaseResource(js,sessionFailed);
		}
		return results;
	}

	/**
	 * Calls the change-password service with the new password for the numeric UserID, using its
	 * own pooled session and the same release rules as getSumUser.
	 */
	public JoltRemoteService setNewCred(UamsCredential creds, String userKey,
				Hashtable ht, int UserID) throws UamsVerificationException, UamsException
	{
		JoltRemoteService results; // Tuxedo Service Return value
		String pwd;
		JoltSession js;

		// Under encryption the new password comes from the given table, and the credential object
		// is not checked.
		if (useEncr == true)
		{
			pwd = (String)ht.get("cryp.new.pwd");
		}
		else
		{
			UamsPasswordCredential pwdCreds = null;
			if(creds instanceof UamsPasswordCredential)
			{
				pwdCreds = (UamsPasswordCredential)creds;
			}
			else
			{
				// login catches this and rejects the change with
				// CredChangeNotVerifiedAdditionalData.
				throw new UamsVerificationException(
					"Illegal credential type for setUser() method.");
			}
			pwd = pwdCreds.getPassword();
		}

		boolean sessionFailed = true;
		try 
		{
			js = (JoltSession)jPoolSec.getIndividualResource();
		}
		catch (Exception e) {
			throw new UamsException ("Tuxedo  error exucting: failed to get Jolt session: " + e.getMessage());
		}


		try 
		{
			try 
			{
				results = new JoltRemoteService(gnChgPassName , js);
			}
			catch (Exception e) 
			{
				throw new UamsException ("Tuxedo  error exucting: security environment service gnChgPass not avaliable");
			}

			try 
			{
				//add parameters of OPERATOR_ID and TRANSACTION_MODE to bufUpdate
				results.addInt(prefix + "OPERATOR_ID", operatorId);
				results.addByte(prefix + "TRANSACTION_MODE", transactionMode);

				if(includeUseId) {
					// Uses the configured useId, not the per-request choice, since the ID is
					// always numeric here.
					results.addByte (prefix + "USEID", useId.byteValue());
				}

				results.addString(prefix + "USERPASSWORD", pwd);
				results.addInt(prefix + "USERID", UserID);
				results.call(null);
			}
			catch(Exception tuxEx) 
			{
				throw new UamsException ("Tuxedo " + results.getName()+" service error exucting: Service failed");
			}

			sessionFailed = false;
			checkError(results);
		}
		finally 
		{
			jPoolSec.releaseResource(js,sessionFailed);
		}

		return results;
	}

	/**
	 * Reads sec.use.user.id as a Byte from the input data first, then from shared state; only 'Y'
	 * means true, and any other byte found there means false without checking further.
	 */
	private boolean getUseUserId(Hashtable ss, UamsLoginInputData identity)
	{
		Hashtable ht = null;
		Object tempObj = null;
		byte tempByte;
		ht = identity.getIndata();
		if (ht != null)
		{
			tempObj = ht.get("sec.use.user.id");
			if (tempObj != null)
			{
				tempByte = ((Byte)tempObj).byteValue();
				if (tempByte == (byte)'Y')
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		}

		tempObj = ss.get("sec.use.user.id");

		if (tempObj != null)
		{
			tempByte = ((Byte)tempObj).byteValue();
			if (tempByte == (byte)'Y')
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			// Used only when neither source has the key.
			if(useId.byteValue() == (byte)'Y')
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}
	}
}

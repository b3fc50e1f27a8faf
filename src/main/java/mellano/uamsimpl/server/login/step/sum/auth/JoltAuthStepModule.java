/*
 * Authenticates a login step against a SUM back end reached through Jolt service calls. init reads
 * the configuration and looks up the object factory and the Jolt access service, and createService
 * hands out the inner step that does the work. For each login, the step picks user-id or
 * short-name mode and the password, optionally changes the password through the change-password
 * service, then verifies the user through the system-date and verify-user services. It turns the
 * verify-user reply into status flags, a UamsUser and role arrays collected page by page, and
 * leaves them in the step's shared state for later steps.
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
import mellano.uamsimpl.shared.jolt.JoltAccessService;
import mellano.uamsimpl.shared.jolt.JoltDataSet;
import mellano.uamsimpl.shared.jolt.JoltResult;
import mellano.uamsimpl.shared.login.AuthReason;
import mellano.uamsimpl.shared.login.CredChangeNotVerifiedAdditionalData;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.login.sum.SumCngPwdReason;
import mellano.uamsimpl.shared.login.sum.SumNoMoreSessReason;
import mellano.uamsimpl.shared.utils.NonRFCBase64;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import bea.jolt.Message;

import java.util.Hashtable;

/**
 *
 *	The module is responsible for authenticating a user with SUM
 *  following are the config params
 *
 *  readonly = optional. Default value is false
 *  rejectDelay = optional. Default value is 1
 *  authentication.level = optional. Default value is 0
 *
 *  transactionMode = optional.Default value is 'O'
 *  operatorid = optional. Default value is 8267
 *  useid = optional. Default value is false
 *  include.useid = optional. Default value is true
 *  appid = optional. Default value is UAMS
 *  param.lockind = optional. Default value is LOCKIND
 *  gtsystdt.servicename = service that gets system date
 *  veruser.servicename = verUser service
 *  chgpass.servicename = chgpass service
 *
 *  cryp.flag = true / false - whether password is encrypted in the session
 *
 *  object.factory = UamsObject Factory
 *  jolt.access <jolt service>
 *
 */

public class JoltAuthStepModule extends AbstractStepModule {

	/**
	 * Configuration key naming the JoltAccessService that init looks up in the module context;
	 * init fails when it is absent or cannot be resolved.
	 */
	public static final String PN_JOLT_ACCESS = "jolt.access";
	public static final String PN_DEFAULT_AUTHN_LEVEL = "authentication.level";

	public static final String PN_OBJECT_FACTORY = "object.factory";
	public static final String PN_READONLY = "readonly";
	public static final String PN_REJECT_DELAY = "rejectDelay";

	/**
	 * Fallback values passed to the property getters in init when a key is not configured.
	 */
	protected boolean DEFAULT_READONLY = false;
	protected int DEFAULT_REJECT_DELAY = 1;
	protected int DEFAULT_AUTH_LEVEL = 0;
	/**
	 * Number of role rows requested per verify-user call; login fetches further pages when the
	 * reported total exceeds it.
	 */
	protected int PAGE_SIZE = 50;

	/**
	 * Settings filled by init and read by every login call on the inner step.
	 */
	protected boolean readOnly;
	protected int rejectDelay;
	/**
	 * Passed unchanged to factory.newObject when the resulting UamsUser is created.
	 */
	protected Object m_secret;
	protected int authLevel;
	protected UamsObjectFactory factory = null;
	/**
	 * Prepended to every Jolt field name except PAGE and PAGESIZE, so the same code can address
	 * differently prefixed service layouts.
	 */
	protected String prefix = "";
	/**
	 * Configured default for user-id mode, held as the byte 'Y' or 'N'; getUseUserId falls back to
	 * it and setNewCred sends it as USEID.
	 */
	protected Byte useId = null;
	protected boolean includeUseId = true;
	/**
	 * Name, without prefix, of the verify-user reply field that carries the lock indicator.
	 */
	protected String lockind = null;
	protected boolean useEncr = false;
	protected boolean checkMoreSess = false;
	/**
	 * Name of the reply field checked for further-session permission, read only when checkMoreSess
	 * is true.
	 */
	protected String moreSessInd = null;

	protected byte transactionMode;
	protected int operatorId;
	protected String applicationId;

	/**
	 * Jolt service names for the system-date, verify-user and change-password calls.
	 */
	protected String gnGtSystDtName = null;
	protected String gnVerUserName = null;
	protected String gnChgPassName = null;

	protected JoltAccessService joltAccess;

	/**
	 * Returns no descriptor.
	 */
	public UamsModuleDescriptor introduce() { return null; }

	public void init(UamsModuleManagmentContext context, UamsConfigProperties prop) throws UamsOperationException {

		// The base class is initialised first, so a configuration error below leaves it already
		// set up.
		super.init(context, prop);

		String factoryName = prop.getString(PN_OBJECT_FACTORY, null);

		if (factoryName == null) {
			throw new UamsConfigurationException("Object factory is not configured: " + PN_OBJECT_FACTORY);
		}

		factory = (UamsObjectFactory) context.lookup(factoryName);

		if (factory == null) {
			throw new UamsConfigurationException("Object factory was not found: " + factoryName);
		}

		// Configured in seconds and stored in milliseconds: the default of 1 becomes a 1000 ms
		// sleep before each rejection.
		rejectDelay = 1000 * prop.getInt(PN_REJECT_DELAY, DEFAULT_REJECT_DELAY);
		readOnly = prop.getBoolean(PN_READONLY, DEFAULT_READONLY);
		authLevel = prop.getInt(PN_DEFAULT_AUTHN_LEVEL, DEFAULT_AUTH_LEVEL);

		// Parsed with Byte.valueOf, so the configured text must be a decimal number in the byte
		// range or init throws NumberFormatException.
		transactionMode = (Byte.valueOf(prop.getString("transactionMode", "79"))).byteValue();
		operatorId = prop.getInt("operatorid", SumConstants.DEFAULT_OPERATOR_ID);
		applicationId = prop.getString("appid", "UAMS");

		prefix = prop.getString("fieldprefix", "");
		// Stored as a Byte so getUseUserId and setNewCred can compare or send it directly.
		if (prop.getBoolean("useid", false)) {
			useId = new Byte((byte)'Y');
		} else {
			useId = new Byte((byte)'N');
		}

		includeUseId = prop.getBoolean("include.useid", true);

		lockind = prop.getString("param.lockind", "LOCKIND");
		useEncr = prop.getBoolean("cryp.flag", false);
		checkMoreSess = prop.getBoolean("check.more.sess", false);
		moreSessInd = prop.getString("more.sess.paramname", "MORESESSIND");

		// Each service name has a non-null default, so the null checks only fire if the property
		// getter itself yields null.
		gnGtSystDtName = prop.getString("gtsystdt.servicename", "gnGtSystDt00");
		if (gnGtSystDtName == null) {
			throw new UamsOperationException("GtSystDtName Tuxedo Service Name not defined");
		}

		gnVerUserName = prop.getString("veruser.servicename" , "gnVerUser00");
		if (gnVerUserName == null) {
			throw new UamsOperationException("VerUserName Tuxedo Service Name not defined");
		}

		gnChgPassName = prop.getString("chgpass.servicename" , "gnChgPass00");
		if (gnChgPassName == null) {
			throw new UamsOperationException("ChgPassName Tuxedo Service Name not defined");
		}

		String preLookupAccessName = prop.getString(PN_JOLT_ACCESS, null);

		if (preLookupAccessName == null) {
			throw new UamsConfigurationException("Service " + PN_JOLT_ACCESS + " was not configured.");
		}

		// The looked-up object must be a JoltAccessService; any other type fails here with
		// ClassCastException.
		joltAccess = (JoltAccessService) context.lookup(preLookupAccessName);

		if (joltAccess == null) {
			throw new UamsConfigurationException("JoltAccessService "+ preLookupAccessName+ " was not found.");
		}
	}

	/**
	 * Each created service is an inner JoltAuthStep, so it reads this module's configuration
	 * fields directly.
	 */
	protected UamsService createService() {
		return new JoltAuthStep();
	}

	public void terminate() throws UamsOperationException {
		super.terminate();

		// Dropped after the base termination so login calls made after this point have no Jolt
		// access.
		joltAccess = null;
	}

	protected class JoltAuthStep extends AbstractStepModule.AbstractStep {

		/**
		 * Shared-state key under which login records, on most outcomes, whether impersonation was
		 * requested.
		 */
		private String impersonationFlag = "auth.impersonation";

		protected JoltAuthStep() {}

		/**
		 * Runs one login attempt and returns the step response; every path sets the step status to
		 * COMPLETE, REJECTED or FAILURE before returning.
		 */
		public UamsLoginSPResponse login(StepLoginContext stepContext, UamsLoginInputData inputData) {

			String userId = inputData.getName();
			Hashtable indata ;
			String pwd = null;
			String credString = null;
			UamsCredential newCredential = null;


			UamsCredential credential = inputData.getCredential();

			Hashtable sharedState = getSharedState(stepContext);

			// Chosen in order: request indata, then shared state, then the configured default; see
			// getUseUserId.
			boolean useUserId = getUseUserId(sharedState, inputData);

			// Any credential that is not a password credential is cast to SumCredential, so other
			// credential types fail with ClassCastException.
			if (credential instanceof UamsPasswordCredential) {
				credString = ((UamsPasswordCredential)credential).getPassword();
			} else {
				credString = ((SumCredential)credential).getCredentialString();
			}

			// With cryp.flag set, the password actually sent comes from the shared-state entry
			// cryp.pwd, not from the supplied credential.
			if (useEncr) {
				pwd = (String)sharedState.get("cryp.pwd");
			} else {
				pwd = credString;
			}

			// see if impersonation is in effect
			boolean impersonation = ((inputData.getRequestedFlags() & 4L) != 0);
			// Requested flag bit 4 marks impersonation and bit 1 a password change; a change is
			// ignored while impersonating.
			indata = inputData.getIndata();

			// see if new credential is set
			if (((inputData.getRequestedFlags() & 1L) != 0) && ! impersonation) {
				if (indata instanceof UamsCredential) {
					newCredential = (UamsCredential) indata;
				}

				// In a Hashtable the new credential is looked up under new_credential; a missing
				// entry leaves it null and the attempt fails below.
				if (indata instanceof Hashtable) {
					newCredential = (UamsCredential) indata.get("new_credential");
				}

				if (newCredential == null)
					return new SPResponse(setStatus(stepContext, UamsLoginContext.FAILURE), new UamsVerificationException("Credential flag was set but no new credential supplied."));
			}

			// If impersonation is in effect, verify permissions
			if (impersonation) {
					// checkImpersonationAccess returns false in this class, so any impersonation
					// request is rejected unless a subclass overrides it.
					if (! checkImpersonationAccess(inputData)) {
						return new SPResponse(setStatus(stepContext, UamsLoginContext.REJECTED), new UamsSecurityException("Impersonation check failed for user : " + userId));
					}
			}

			Message user = null;
			// Password-change path: the current password is verified first, then the change
			// service is called, then the normal verification below runs with the new password.
			if (newCredential != null) {
				int page = 0;
				long userStatus=0;
				try {
					// Always asks for the first page; only the indicators of this reply are used
					// here, not its roles.
					user = getSumUser(pwd, userId, useUserId, page, PAGE_SIZE);
				} catch (BadUserIdException ex) {

					//Delay before rejecting.
					try {
						Thread.currentThread().sleep(rejectDelay);
					} catch (InterruptedException e) {
					}

					// userStatus is still 0 here, so a non-numeric user id in user-id mode is
					// rejected with status 0.
					stepContext = setUserStatus(stepContext, userStatus);
					return new SPResponse(setStatus(stepContext, UamsLoginContext.REJECTED), new AuthReason(userStatus));
				} catch (UamsException e) {
					DebugLog.log(userId, e);
					return new SPResponse(setStatus(stepContext, UamsLoginContext.FAILURE), e);
				}

				// Missing indicator fields default to a blank byte, which counts as not valid and,
				// for the lock field, as locked.
				byte userValidInd = user.getByteDef(prefix + "USERVALIDIND", (byte)' ');
				byte passValidInd = user.getByteDef(prefix + "PASSVALIDIND", (byte)' ');
				byte lockValue = user.getByteDef(prefix + lockind, (byte)' ');

				boolean passValidFlag = (passValidInd == 'Y'? true:false);

				byte moreSessValue = 'Y';
				if (checkMoreSess) {
					moreSessValue = user.getByteDef(prefix + moreSessInd, (byte)' ');
				}

				// An invalid user or password rejects the change before any change-password call
				// is made.
				if (userValidInd != 'Y' || !passValidFlag) {
					//Delay before rejecting.
					try {
						Thread.currentThread().sleep(rejectDelay);
					} catch (InterruptedException e) {
					}

					// a set lock indicator gives user status 2, otherwise 0
					if (lockValue != 'N' && lockValue != 0) {

						// Any lock value other than 'N' or a zero byte reports status 2, while the
						// reason still carries status 0.
						stepContext = setUserStatus(stepContext, 2L);
					} else {
						stepContext = setUserStatus(stepContext, userStatus);
					}

					return new SPResponse(setStatus(stepContext, UamsLoginContext.REJECTED), new AuthReason(userStatus));
				}

				// A blank or absent lock indicator also lands here, because only 'N' counts as
				// unlocked.
				if (lockValue != 'N') {

					setStatus(stepContext, UamsLoginContext.REJECTED);
					setUserStatus(stepContext, 2L);
					getSharedState(stepContext).put(impersonationFlag, new Boolean(impersonation));

					return new SPResponse(stepContext, new AuthReason(stepContext.getUserStatus()));

				} else if (checkMoreSess && moreSessValue == 'N') {

					setStatus(stepContext, UamsLoginContext.REJECTED);
					setUserStatus(stepContext, 0L);
					getSharedState(stepContext).put(impersonationFlag, new Boolean(impersonation));

					return new SPResponse(stepContext, new SumNoMoreSessReason(userId));
				}


				// A non-numeric user id in user-id mode throws NumberFormatException here, which
				// ends in FAILURE through the generic catch.
				try {
					int sumOperatorId;
					if (useUserId) {
						sumOperatorId = Integer.parseInt(userId);
					} else {
						// In short-name mode the numeric id comes from the USERID field of the
						// verify reply, or 0 when it is missing.
						sumOperatorId = user.getIntDef(prefix + "USERID", 0);
					}

					Message result = setNewCred(newCredential, userId, sharedState, sumOperatorId);
			        // An absent success indicator defaults to 'Y', so only an explicit 'N' counts
			        // as a failed change.
			        byte passSuccInd = result.getByteDef(prefix + "PASSSUCCIND", (byte)'Y');

			        if (passSuccInd == 'N') {
						String errmsg = result.getStringDef(prefix + "ERRMSG", "");

			            byte passExpireInd = result.getByteDef(prefix + "PASSEXSTIND", (byte)'Y');
				        byte passRuleInd = result.getByteDef(prefix + "PASSRULEIND", (byte)'Y');
				        byte passPeriodInd = result.getByteDef(prefix + "PASSPERIODIND", (byte)'Y');

						// Each indicator defaults to 'Y' when absent, so the attempt becomes
						// FAILURE only when all three are present and none is 'Y'.
						if (passExpireInd == 'Y' || passRuleInd == 'Y' || passPeriodInd == 'Y') {

							stepContext = setUserStatus(stepContext, userStatus);
				    	    return new SPResponse(setStatus( stepContext, UamsLoginContext.REJECTED), new SumCngPwdReason("" + errmsg));
				    	} else {
							return new SPResponse(setStatus(stepContext, UamsLoginContext.FAILURE), new UamsException("Uknown error from CngPass Service"));
					    }
			        } else {
						// The new password replaces pwd so the verification below checks it; in
						// encrypted mode the pending value is promoted to cryp.pwd.
						if (useEncr) {
							pwd = (String)sharedState.get("cryp.new.pwd");
							getSharedState(stepContext).remove("cryp.new.pwd");
							getSharedState(stepContext).put("cryp.pwd", pwd);
						} else {
							if (newCredential instanceof UamsPasswordCredential) {
								pwd = ((UamsPasswordCredential)newCredential).getPassword();
							} else {
								pwd = ((SumCredential)newCredential).getCredentialString();
							}
						}
				    }
				} catch (UamsVerificationException e) {
					DebugLog.log(userId, e);
					stepContext = setUserStatus(stepContext, userStatus);
					return new SPResponse(setStatus(stepContext, UamsLoginContext.REJECTED), new CredChangeNotVerifiedAdditionalData());
				} catch (UamsException e) {
					DebugLog.log(userId, e);
					return new SPResponse(setStatus(stepContext, UamsLoginContext.FAILURE), e);
				} catch (Exception e) {
					// Any other exception, such as a runtime error from the Jolt call, is wrapped
					// with its nested message as an operation failure.
					String msg = UamsException.getNestedMessage(e);
					DebugLog.log(userId, e);
					return new SPResponse(setStatus(stepContext, UamsLoginContext.FAILURE), new UamsOperationException(msg));
				}
			}

			int page = 0;
			long userStatus=0;
			try {
				// Main verification, reached directly or after a successful password change; this
				// first page also supplies the indicators.
				user = getSumUser( pwd, userId, useUserId, page, PAGE_SIZE);
			} catch (BadUserIdException ex) {
				//Delay before rejecting.
				try {
					Thread.currentThread().sleep(rejectDelay);
				} catch (InterruptedException e) {
				}

				stepContext = setUserStatus(stepContext, userStatus);
				return new SPResponse(setStatus(stepContext, UamsLoginContext.REJECTED), new AuthReason(userStatus));

			} catch (UamsException e) {
				DebugLog.log(userId, e);
				return new SPResponse(setStatus(stepContext, UamsLoginContext.FAILURE), e);
			}

			// As above, blank defaults make a missing field count as invalid, expired or locked.
			byte userValidInd = user.getByteDef(prefix + "USERVALIDIND", (byte)' ');
			byte passValidInd = user.getByteDef(prefix + "PASSVALIDIND", (byte)' ');
			byte passExpireInd = user.getByteDef(prefix + "PASSEXPIREIND", (byte)' ');
			byte lockValue = user.getByteDef(prefix + lockind, (byte)' ');

			boolean passValidFlag = (passValidInd == 'Y'? true:false);

			byte moreSessValue = 'Y';
			if (checkMoreSess) {
				moreSessValue = user.getByteDef(prefix + moreSessInd, (byte)' ');
			}


			// Status flags start at 256 and gain 0x200 for an expired password and 2 for a lock;
			// an expired, locked user gives 256 | 512 | 2 = 770.
			userStatus = 256L;

			// Any value except 'N', including a missing field, sets the expired bit.
			if (passExpireInd != 'N') {
				// password expired flag
				userStatus = userStatus | 0x200L;
			}

			if (lockValue != 'N') {
				// mark the user as locked
				userStatus = userStatus | 2L;
			}

			boolean locked = (userStatus & 2L) != 0;
			boolean expired = (userStatus & 0x200L) != 0;

	//create user object from data retreived and decide etc if it is valid etc

	        if ( userValidInd == 'Y' && passValidFlag ) {

				UamsUser resultingUser = null;
				try {
					int type = factory.getTypeId(UamsUser.class.getName());
					// The factory builds the user object from the type id registered for
					// UamsUser's class name, keyed by the login name.
					resultingUser = (UamsUser) factory.newObject(m_secret, userId, type);

				} catch (UamsException e) {

					return new SPResponse(setStatus(stepContext, UamsLoginContext.FAILURE), e);
				}
		        	//populate UamsUser with properties from the verUser response

		            resultingUser.setFlags(userStatus);
		            // pwd is the shared-state value when cryp.flag is set, otherwise the plain
		            // (possibly new) password.
		            resultingUser.setCredentials(new UamsPasswordCredential(pwd));


		            String fullName = user.getStringDef(prefix + "USERFULLNAME", "");
		            UamsProperties prop = new UamsProperties();
		            prop.put("sum.user.full.name", fullName);

		            // In user-id mode the login name is stored as the operator id; otherwise the
		            // reply's USERID, or 0 when it is missing.
		            if (useUserId) {
		            	prop.put("sum.operator.id", userId);
		            } else {
		            	prop.put("sum.operator.id", Integer.toString(user.getIntDef(prefix + "USERID", 0)));
		            }

					resultingUser.setProperties(prop);

			  		// Only an unlocked, unexpired user can complete; the user object built above
			  		// is then stored for later steps.
			  		if (! locked && ! expired) {

						// Checked only after the password is found valid, so a user with no more
						// sessions allowed gets a dedicated reason.
						if (checkMoreSess && moreSessValue == 'N') {

							setStatus(stepContext, UamsLoginContext.REJECTED);
							setUserStatus(stepContext, 0L);
							getSharedState(stepContext).put(impersonationFlag, new Boolean(impersonation));

							return new SPResponse(stepContext, new SumNoMoreSessReason(userId));
						}

					//Find roles.. i.e Enviroments
			  			int arrayCount = user.getOccurrenceCount(prefix + "ENVARRAYENV_CODE");
			  			// TOTALCOUNT, when present, is the total across all pages and sizes both
			  			// arrays; otherwise the first page's occurrence count is used.
			  			int roleArrItemCount = arrayCount;
			  			try {
			  				roleArrItemCount = user.getIntDef(prefix + "TOTALCOUNT", arrayCount);
			  			} catch (Exception e) {
			  				// keep the count of the first page
			  			}

			  			int k = 0;
		                // Row 0 of both arrays holds environment codes; row 1 holds profile ids in
		                // roleArr and market codes in roleArr1.
		                String[][] roleArr = new String[2][roleArrItemCount];
		                String[][] roleArr1 = new String[2][roleArrItemCount];

		                // k carries on across pages, so rows from later pages append after the
		                // first page's rows.
		                for (int i=0; i < arrayCount; i++) {

		                    String roleName = user.getStringItemDef(prefix + "ENVARRAYENV_CODE", i, "");
		                    String roleUseId = user.getStringItemDef(prefix + "PROFILE_ID", i, "");
							String mark = user.getStringItemDef(prefix + "ENV_MARKET_CODE", i, "");

	    	                roleArr[0][k] = roleName;
		    		   	    roleArr[1][k] = roleUseId;

		                    roleArr1[0][k] = roleName;
		    		   	    roleArr1[1][k] = mark;

	    	                k++;
			  			}

			  			// With 120 roles and a page size of 50, extraTrips is 120/50 = 2, so pages
			  			// 1 and 2 are fetched, adding 50 and 20 rows for k = 120.
			  			if (roleArrItemCount > PAGE_SIZE) {
			  				int extraTrips = roleArrItemCount/PAGE_SIZE;
			  				for (int j=1; j <= extraTrips; j++) {
								try {
									// Each extra page repeats the full verification call, so a
									// failure on a later page rejects or fails the whole login.
									user = getSumUser( pwd, userId, useUserId, j, PAGE_SIZE);
								} catch (BadUserIdException ex) {

									//Delay before rejecting.
									try {
										Thread.currentThread().sleep(rejectDelay);
									} catch (InterruptedException e) {
									}

									stepContext = setUserStatus(stepContext, 0L);
									return new SPResponse(setStatus(stepContext, UamsLoginContext.REJECTED), new AuthReason(0L));

								} catch (UamsException e) {
									DebugLog.log(userId, e);
									return new SPResponse(setStatus(stepContext, UamsLoginContext.FAILURE), e);
								}

								arrayCount = user.getOccurrenceCount(prefix + "ENVARRAYENV_CODE");
				  				for (int i=0; i < arrayCount; i++) {

				                    String roleName = user.getStringItemDef(prefix + "ENVARRAYENV_CODE", i, "");
				                    String roleUseId = user.getStringItemDef(prefix + "PROFILE_ID", i, "");
									String mark = user.getStringItemDef(prefix + "ENV_MARKET_CODE", i, "");

									roleArr[0][k] = roleName;
					   			    roleArr[1][k] = roleUseId;

				                    roleArr1[0][k] = roleName;
					   			    roleArr1[1][k] = mark;

		    	                    k++;
					  			}

			  				}

			  			}
	                   	// Success is recorded before the shared-state entries are written; a later
	                   	// encoding failure then overrides the status with FAILURE.
	                   	setStatus(stepContext, UamsLoginContext.COMPLETE);
	                   	setAuthLevel(stepContext, authLevel);
	                   	setUserStatus(stepContext, userStatus);

		    			getSharedState(stepContext).put(impersonationFlag, new Boolean(impersonation));


	                   	//put the environmentRole-array in the sharedState
	                    getSharedState(stepContext).put("login.user", resultingUser);
	                    // Later steps read the user object and both role arrays from these
	                    // shared-state keys.
	                    getSharedState(stepContext).put("login.envrole.arr", roleArr);
	                    getSharedState(stepContext).put("sum.env.market.code", roleArr1);

			  			if (useEncr) {
					        String encPassword = null;
		    		        try {
		    			        // Encodes the credential supplied with this request, not the new
		    			        // password from a change.
		    			        encPassword = encodePassword(credString);
				            } catch (UamsOperationException e) {
		                        return new SPResponse(setStatus(stepContext, UamsLoginContext.FAILURE), e);
				            }


							getSharedState(stepContext).put("sum.user.password", encPassword);
						}


			  			return new SPResponse(stepContext, null);

			  		} else {

					// Valid password but locked or expired: rejected with the full status flags,
					// for example 770 for both.
					setStatus(stepContext, UamsLoginContext.REJECTED);
					setUserStatus(stepContext, userStatus);

		            getSharedState(stepContext).put(impersonationFlag, new Boolean(impersonation));

					return new SPResponse(stepContext, new AuthReason(stepContext.getUserStatus()));
				}

		    } else {

				//Delay before rejecting.
				try {
					// Invalid user or password: after the delay the reason always carries 0, while
					// the step status reports 2 when a lock indicator is set.
					Thread.currentThread().sleep(rejectDelay);
				} catch (InterruptedException e) {
				}

				// a set lock indicator gives user status 2, otherwise 0
				if (lockValue != 'N' && lockValue != 0) {

					stepContext = setUserStatus(stepContext, 2L);
				} else {
					stepContext = setUserStatus(stepContext, 0L);
				}


	            return new SPResponse(setStatus(stepContext, UamsLoginContext.REJECTED), new AuthReason(0L));
		    }
		}
//	end login


		protected boolean checkImpersonationAccess(UamsLoginInputData pInputData) {
			// Default denies impersonation; overriding this is the only way an impersonated login
			// can proceed.
			return false;
		}

	    protected String encodePassword(String cred) throws UamsOperationException {
	        // getBytes uses the platform default charset, so the encoded text depends on the
	        // server's locale for non-ASCII passwords.
	        return NonRFCBase64.encode(cred.getBytes());
	    }

		/**
		 * Makes two calls: the system-date service first, whose SYSTEM_DATE value becomes RUN_DATE
		 * in the verify-user request for the requested page.
		 */
		public JoltResult getSumUser(String password, String userId, boolean useUserId, int page, int pageSize) throws UamsException {

			JoltResult data = null;
			JoltDataSet dataSet = null;
			JoltResult result = null;

			dataSet = new JoltDataSet(gnGtSystDtName);

			dataSet.addInt(prefix + "OPERATOR_ID", operatorId);
			dataSet.addByte(prefix + "TRANSACTION_MODE", transactionMode);

			// Called outside the try, so its UamsException goes straight to the caller, while a
			// NumberFormatException below becomes BadUserIdException.
			result = joltAccess.callService(gnGtSystDtName, dataSet);

			// A missing date is sent as an empty RUN_DATE rather than failing here.
			String systemDate = result.getStringDef(prefix + "SYSTEM_DATE", "");

			try {
				String operationId = userId + password;
				dataSet = new JoltDataSet(operationId);

				dataSet.addInt(prefix + "OPERATOR_ID", operatorId);
				dataSet.addByte(prefix + "TRANSACTION_MODE", transactionMode);
				dataSet.addString(prefix + "RUN_DATE", systemDate );

				// USEID is sent only when include.useid is set; it reflects the per-request mode,
				// not the configured default.
				if (includeUseId) {
					if (useUserId) {
						dataSet.addByte(prefix + "USEID", (byte)'Y');
					} else {
						dataSet.addByte(prefix + "USEID", (byte)'N');
					}
				}

				dataSet.addString(prefix + "USERPASSWORD", password);

				// User-id mode needs a numeric login name; Integer.parseInt throws for anything
				// else and the catch maps that to BadUserIdException.
				if (useUserId) {
					dataSet.addInt(prefix + "USERID", Integer.parseInt(userId));
				} else {
					dataSet.addString(prefix + "USER_SHORT_NAME", userId);
				}

				// Paging fields are sent without the configured prefix.
				dataSet.addInt("PAGE", page);
				dataSet.addInt("PAGESIZE", pageSize);

				data = joltAccess.callService(gnVerUserName, dataSet);

			} catch (NumberFormatException e) {
				throw new BadUserIdException();
			}

			return data;
		}

		/**
		 * Sends the new password and numeric user id to the change-password service and returns
		 * its raw reply for login to inspect.
		 */
		public JoltResult setNewCred(UamsCredential newCred, String user, Hashtable sharedState, int userId) throws UamsVerificationException, UamsException {
			String password = null;
			// In encrypted mode the new password comes from shared state under cryp.new.pwd and
			// the credential type is not checked.
			if (useEncr) {
				password = (String)sharedState.get("cryp.new.pwd");
			} else {

				UamsPasswordCredential cred = null;

				if (! (newCred instanceof UamsPasswordCredential)) {
					throw new UamsVerificationException("Illegal credential type for setUser() method.");
				}

				cred = (UamsPasswordCredential) newCred;
				password = cred.getPassword();
			}

			JoltDataSet dataSet = null;

			dataSet = new JoltDataSet(gnChgPassName);

			// Marked non-cacheable, unlike the data sets built in getSumUser, which do not set
			// this.
			dataSet.setCacheable( false );

			dataSet.addInt(prefix + "OPERATOR_ID", operatorId);
			dataSet.addByte(prefix + "TRANSACTION_MODE", transactionMode);

			// USEID here is the configured default, not the per-request choice from getUseUserId.
			if (includeUseId) {
				dataSet.addByte(prefix + "USEID", useId);
			}

			dataSet.addString(prefix + "USERPASSWORD", password);
			dataSet.addInt(prefix + "USERID", userId );

			return joltAccess.callService(gnChgPassName, dataSet);
		}

		/**
		 * Returns true only for a 'Y' byte; the first source holding any value decides, and a
		 * non-Byte value throws ClassCastException.
		 */
		private boolean getUseUserId(Hashtable sharedState, UamsLoginInputData inputData) {

			Hashtable indata;
			Object value;

			indata = inputData.getIndata();

			// Request indata takes precedence; a null table or missing key falls through to shared
			// state.
			if (indata != null) {
				value = indata.get("sec.use.user.id");
				if (value != null) {
					if (((Byte)value).byteValue() == (byte)'Y') {
						return true;
					} else {
						return false;
					}
				}
			}

			value = sharedState.get("sec.use.user.id");
			if (value != null) {
				if (((Byte)value).byteValue() == (byte)'Y') {
					return true;
				} else {
					return false;
				}
			}

			// Neither source set the key, so the configured useid default decides.
			if (useId.byteValue() == (byte)'Y') {
				return true;
			} else {
				return false;
			}

		}
	}
}

package mellano.uamsimpl.server.login.step.auth;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.auth.UamsTicketCredential;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.login.AuthReason;
import mellano.uamsimpl.shared.login.CredChangeNotVerifiedAdditionalData;
import mellano.uamsimpl.shared.login.CredExpiredRespAdditionalData;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.util.Hashtable;
import java.util.Map;

/**
 * Authentication step module.
 * This module performs most typical login step - it requires the user credentials, authenticates them,
 * sets initial user profile, commits if authentication succeeds, and rolles back otherwise (by default).
 * 
 * <p>Required configuration parameters:</p>
 * Manager of type of UamsUser object used for both reading and writing is retrieved as follows:
 * <ul> 
 * <li>Reading default users manager is located by name: property <code>users.manager.read</code>.</li>
 * <li>Writing default users manager is located by name: property <code>users.manager.write</code>. Optional property, by default
 * same users manager is used for both reading and writing.</li>
 * </ul>
 * Optional configuration parameters:
 * <ul>
 * <li>Flag <code>readonly</code>. If set to true, no changes to users objects will be persistent (optional, default is false).</li>
 * <li>Another parameter is <code>rejectDelay</code>: (in seconds) - enforced delay in reject responses (optional, default is 1).</li>
 * <li>Authentication level is set by optional parameter <code>authentication.level</code>. Builtin default is 0.</li>
 * </ul>
 * Input data object {@link UamsLoginInputData} contains following additional flags:
 * <ul>
 * <li> Impersonation flag (0x4). In this case credentials are not checked; access is granted
 * only if the impersonation access check succeeds.
 * </ul>
 */
public class AuthStepModule extends AbstractStepModule {

    public static final String PN_DEFAULT_AUTHN_LEVEL = "authentication.level";

    public static final String USERS_MANAGER_READ = "users.manager.read";

	public static final String USERS_MANAGER_WRITE = "users.manager.write";

    public static final String PN_READONLY = "readonly";
	
    public static final String PN_REJECT_DELAY = "rejectDelay";

    protected boolean DEFAULT_READONLY = false ;
    
    protected int DEFAULT_REJECT_DELAY = 1 ;

    protected int DEFAULT_AUTH_LEVEL = 0 ;

    protected UamsObjectManager defaultReadManager;
	protected UamsObjectManager defaultWriteManager;
    protected boolean readOnly;
	protected int rejectDelay;
	protected Object m_secret;
    protected int authLevel;

    public UamsModuleDescriptor introduce() {
        return null;
    }

    public void init(
        UamsModuleManagmentContext mngcontext,
        UamsConfigProperties config)
        throws UamsOperationException {
        
        super.init(mngcontext, config);

        String mgrkey = config.getString(USERS_MANAGER_READ, null);
        if (mgrkey== null)
        {
            throw new UamsConfigurationException("Not configured: " + USERS_MANAGER_READ);
        }
		defaultReadManager = (UamsObjectManager) mngcontext.lookup(mgrkey);
		if (defaultReadManager == null)
		{
			throw new UamsOperationException("Default read users manager not found: " + mgrkey);
		}

		mgrkey = config.getString(USERS_MANAGER_WRITE, null);
		if (mgrkey!= null) {
			defaultWriteManager = (UamsObjectManager) mngcontext.lookup(mgrkey);
			if (defaultWriteManager == null) {
				throw new UamsOperationException("Writing users manager service not found: " + mgrkey);
			}
		} else {
			defaultWriteManager = defaultReadManager;
		}

		rejectDelay = config.getInt(PN_REJECT_DELAY, DEFAULT_REJECT_DELAY)*1000;

		readOnly = config.getBoolean(PN_READONLY, DEFAULT_READONLY);
        authLevel = config.getInt(PN_DEFAULT_AUTHN_LEVEL,DEFAULT_AUTH_LEVEL);
    }

    protected UamsService createService() {
        return new AuthStep();
    }

    public void terminate() throws UamsOperationException {
        super.terminate();
		defaultReadManager = null;
		defaultWriteManager = null;
    }

    
    protected class AuthStep extends AbstractStep {
        
    	private String impersonationFlag = "auth.impersonation" ;
    	
        public UamsLoginSPResponse login(
            StepLoginContext context,
            UamsLoginInputData inputData) {

			UamsUser user = null;
			String username = inputData.getName();
            
            boolean impersonated = (inputData.getRequestedFlags() & 4L)!=0;
			
			UamsCredential newcred = null; 
			
            Hashtable indata = inputData.getIndata();
			
			// input data must be UamsCredential object or hash table with credential element
            if ((inputData.getRequestedFlags() & 1L) != 0 && !impersonated) {
				if (indata instanceof UamsCredential) {
					newcred = (UamsCredential) indata;
				}
				if  (indata instanceof Hashtable) {
					newcred = (UamsCredential) indata.get("new_credential");
				}
				if (newcred == null) {
					return new SPResponse(setStatus(context, UamsLoginContext.FAILURE),
						new UamsVerificationException("Credential flag was set but no new credential supplied.") );
				}				
			}
			
			UamsObjectManager userReadManager = defaultReadManager;
			UamsObjectManager userWriteManager = defaultWriteManager;

			try {
				user = (UamsUser)userReadManager.getObject(m_secret, username);
			} catch (UamsNotFoundException ex) {
                try
                {
                    Thread.currentThread().sleep(rejectDelay);
                }
                catch (InterruptedException ie){}
				setUserStatus(context,0L);
                return new SPResponse(setStatus(context, UamsLoginContext.REJECTED), new AuthReason(0L));
			} catch (UamsException ex) {
				DebugLog.log(username, ex);
				return new SPResponse(setStatus(context,UamsLoginContext.FAILURE), ex);
			} catch (Exception ex2) {
				String msg = UamsException.getNestedMessage(ex2);
				DebugLog.log(username, ex2);
				return new SPResponse(setStatus(context,UamsLoginContext.FAILURE), 
						 new UamsOperationException(msg));
			}
			
			if (impersonated) {
				if (!checkImpersonationAccess(inputData)) {
					return new SPResponse(setStatus(context, UamsLoginContext.REJECTED),
						 new UamsSecurityException("Impersonation check failed for user : " + user.getName()));
				}
			}
			
			// Check credentials
			boolean authorized = impersonated; // true if impersonated access
			if (!authorized) {
                if ((inputData.getRequestedFlags()  & 8L) != 0) {
                    if (inputData.getCredential() instanceof UamsTicketCredential) {
                        authorized = inputData.getCredential().check (null) == 0 ;
                    }
                }
                else {
                    authorized = user.checkCredentials(inputData.getCredential());
                }
            }

			long flags = user.flagsToLong();
			// Calculate flags.
			boolean suspended = (flags & 2L) != 0;
			boolean restricted = (flags & 1L) != 0;
			boolean locked = (flags & 4L) != 0;

			boolean expired = (flags & (0x200L | 0x800L)) != 0;

			if (!authorized || suspended || restricted 
                    || ((flags & 0x10000L) != 0) || locked) {
				setStatus(context,UamsLoginContext.REJECTED);
				if (authorized) {
					setUserStatus(context,flags);
				} else {
					// if credential has not verified sucessfully
					setUserStatus(context,flags & 2L);
				}
				// save impersonation status for commit
				getSharedState(context).put(impersonationFlag, new Boolean(impersonated));
                if (!authorized)
                {
                    try
                    {
                        Thread.currentThread().sleep(rejectDelay);
                    }
                    catch (InterruptedException ie){}
                }
				return new SPResponse(context, 
					new AuthReason(context.getUserStatus()));
			}

			if (expired && newcred == null) {
				// account got outdated
				setUserStatus(context,flags);
				return new SPResponse(setStatus(context, UamsLoginContext.CONTINUE_NEEDED), 
					new CredExpiredRespAdditionalData() );
			}
			
			// reset credential flags on success
			if (newcred != null) {
				user.setCredentials(newcred);
				user.clearFlags(0x800L);
				user.flagsToLong();
				try {
					userWriteManager.setObject(m_secret, user);
				} catch (UamsVerificationException ex) {
					// recover user status
					setUserStatus(context, flags | 0x20L);
					// tell caller that user should retry
					return new SPResponse(setStatus(context, UamsLoginContext.CONTINUE_NEEDED), 
						new CredChangeNotVerifiedAdditionalData() );
				} catch (UamsException ex) {
					DebugLog.log(username, ex);
					return new SPResponse(setStatus(context,UamsLoginContext.FAILURE), ex);
				} catch (Exception ex2) {
					String msg = UamsException.getNestedMessage(ex2);
					DebugLog.log(username, ex2);
					return new SPResponse(setStatus(context,UamsLoginContext.FAILURE), 
						new UamsOperationException(msg) );
				}
				flags = user.flagsToLong();
				setUserStatus(context, context.getUserStatus() & ~0x20L);
			}

			Hashtable profile = getUserProfile(user);

			setStatus(context,UamsLoginContext.COMPLETE);
			setAuthLevel(context, authLevel);
			setUserStatus(context, flags);
			setProfile(context, profile);
			// save impersonation status for commit
			getSharedState(context).put(impersonationFlag, new Boolean(impersonated));
			return new SPResponse(context,null);
        }

		protected Hashtable getUserProfile(UamsUser user)
		{
			return null;
		}

		protected boolean checkImpersonationAccess(UamsLoginInputData inputData)
		{
			return false;
		}

        /** does nothing */
        public boolean logout(String ticket, Map context) {
            return true;
        }

        public boolean commit(StepLoginContext context) throws UamsException {
			// update login state
			String username = (String) getSharedState(context).get("login.username");
			UamsUser user = getUser(username);
			if (user != null) {
				user.setLoginDate(true);
				user.setFlags(0x100L);
			}
			return updateUser(context, user);

        }

        public boolean rollback(StepLoginContext context) throws UamsException {
			String username = (String) getSharedState(context).get("login.username");
			UamsUser user = null;
			try
			{
				user = getUser(username);
			}
			catch (UamsNotFoundException ex)
			{
				return true;
			}
			if(user != null) {
				user.setLoginDate(false);
			}
			return updateUser(context, user);
        }
        
		protected UamsUser getUser(String username)
			throws UamsException
		{
			return (UamsUser)defaultReadManager.getObject(m_secret, username);
		}

		/**
		 * Commits user (when authentication has succeeded and commit phase has called) or
		 * rollbacks user state if authentication has failed and rollback phase has called.
		 * 
		 * @param user
		 */
		protected boolean updateUser(StepLoginContext context, UamsUser user)
			throws UamsException
		{
			if (readOnly) {
				return true;
			}

			boolean impersonated = false;
			Boolean impersonatedObj = (Boolean)getSharedState(context).get(impersonationFlag);
			if (impersonatedObj != null) {
				impersonated = impersonatedObj.booleanValue();
			}

			
			// if impersonation check passed - do nothing here (settings of any flags in user 
			// are not allowed in this case)
        	if (impersonated) {
        		return true;
        	}
        	
			try {
				defaultWriteManager.setObject(m_secret, user);
			} catch (UamsException ex) {
				DebugLog.log(user.getName(), ex);
				throw ex;
			} catch (Exception ex2) {
				String msg = UamsException.getNestedMessage("failed: ",ex2);
				DebugLog.log(user.getName(), ex2);
				throw new UamsOperationException(msg);
			}
			return true;
		}
        
    }


    
}

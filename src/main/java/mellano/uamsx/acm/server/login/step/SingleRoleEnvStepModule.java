package mellano.uamsx.acm.server.login.step;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Login step that puts the user's first role and one environment name on the session. The
 * environment comes from default.env, or in test mode from the per-user list in user.env.list.
 */
public class SingleRoleEnvStepModule extends AbstractStepModule
{
    //Property names
    public static final String PN_USER_MANAGER 	  = "user.manager";
    public static final String PN_DEFAULT_ENV     = "default.env";
    public static final String PN_OBJECT_MANAGER = "session.manager";
    /* for testing */
    public static final String PN_ENV_FOR_TEST_IND     = "environment.for.testing";
    public static final String PN_USER_ENV_LIST = "user.env.list";
	  
    protected UamsObjectManager		manager 	  = null;
    protected String defaultEnv;
    protected UamsObjectManager userManager = null;
    protected boolean envsForTesting = false;
    protected Hashtable userEnvHash;


    public SingleRoleEnvStepModule()
    { super(); }

    //
    // Service Implementation
	//
	
	/**
	 * Initializes the service.
	 *
	 * @param mgmtContext   the properties context (container/factory callback)
	 * @param configuration the config properties
	 *
	 * @throws UamsOperationException in case the initialization fails.
	 */
	public void init(UamsModuleManagmentContext mgmtContext, 
                     UamsConfigProperties    configuration)
		throws UamsOperationException
	{
		super.init(mgmtContext, configuration);
		// Read the session.manager property
		String managerService = configuration.getString(PN_OBJECT_MANAGER, null);
        if (managerService == null)
		{
			throw new UamsConfigurationException(
					"Session manager not configured : " + PN_OBJECT_MANAGER);
		}
		// Lookup the session manager
		manager = (UamsObjectManager)mgmtContext.lookup(managerService);
		// Throw an exception in case it is not available
		if (manager == null)
		{
			throw new UamsOperationException(
                    "Session manager not found: " + managerService);
		}
		// Read the user.manager property
		managerService = configuration.getString(PN_USER_MANAGER, null);
		if (managerService == null)
		{
			throw new UamsConfigurationException(
                    "User manager service not configured : " + PN_USER_MANAGER);
		}
		// Lookup the user manager
		userManager = (UamsObjectManager)mgmtContext.lookup(managerService);
		// Throw an exception in case it is not available
		if (userManager == null)
		{
			throw new UamsConfigurationException("User manager service " +
                    managerService + " was not found.");
		}

		//find out if testing or production
		envsForTesting = configuration.getBoolean(PN_ENV_FOR_TEST_IND, false);
		// In test mode defaultEnv is never read and stays null, so login takes the environment
		// only from userEnvHash.
		if (envsForTesting)
		{
			userEnvHash = new Hashtable();
			String[] envList =configuration.getStringArray(PN_USER_ENV_LIST,null);
			if(envList==null||envList.length==0){
				throw new UamsConfigurationException ("No User Environment list for "
						+"testing configured."+":"
						+PN_USER_ENV_LIST);

			}
			// Each entry is "user:env", split at the first colon, so "alice:LE1" maps alice to LE1
			// and "a:b:c" maps a to "b:c". A later entry for the same user replaces the earlier
			// one.
			for (int i = 0; i < envList.length; i++){
				int indx =envList[i].indexOf(":");
				// indx < 1 rejects a missing colon (-1) and an empty user (0). The second test
				// rejects an empty environment.
				if (indx<1 || indx== envList[i].length()-1){
					throw new UamsConfigurationException ("User and Env in properties file must" +
							" be separated by : , the following value entered is illegal:"+
							envList[i]);
				}
				userEnvHash.put(envList[i].substring(0,indx),
						envList[i].substring(indx+1));
			}

		}

		else
		{
			//working with prod, so read the default.env property
			defaultEnv = configuration.getString(PN_DEFAULT_ENV, null);
			if (defaultEnv == null)
			{
				throw new UamsConfigurationException(
						"Default Environment not configured: " + PN_DEFAULT_ENV);
			}
		}
	}
	
	/**
	 * Terminates this service.
	 *
	 * @throws UamsOperationException in case the termination fails.
	 */
	public void terminate()
		throws UamsOperationException
	{
		super.terminate();
        
		// Unset the session manager
		manager = null;
		// Unset the user manager
		userManager = null;
	}

	/**
	 * Creates an interface-specific service instance.
	 *
	 * @return the interface-specific service instance.
	 */
	protected UamsService createService()
	{
		return new EnvStep();
	}

    //
    // Module internal implementation
    //

    //An Env step.
    protected class EnvStep extends AbstractStepModule.AbstractStep
	{
        //Constructor
        protected EnvStep()
		{ super(); }
    
		/**
		 * Sets the user's first role and the environment on the session.
		 * @param lc  login context
		 * @param none input data (not used)
		 *
		 * @return response with status 1 on success, 4 if the user has no roles
		 * or no test environment, and 3 if the session or user could not be read or stored.
		 */

		public UamsLoginSPResponse login(StepLoginContext lc, UamsLoginInputData none)
		{
            UamsSession  session = null;
			UamsUser user = null;
			// Stays defaultEnv in production mode and is replaced below in test mode.
			String env = defaultEnv;

			try
			{
				session = (UamsSession)manager.getObject(null, lc.getTicket());
			}

			catch(UamsException e)
			{
				DebugLog.log("N/A", "Failed to get session: " + e);
				return new SPResponse(setStatus(lc, UamsLoginContext.FAILURE), e);
			}

			String username = (String)getSharedState(lc).get("login.username");

			try
			{
				user = (UamsUser)userManager.getObject(session, username);
			}

			catch (UamsException e)
			{
				DebugLog.log("N/A", e);
				return new SPResponse(setStatus(lc, UamsLoginContext.FAILURE), e);
			}

			// Only the first element of this enumeration is put on the session. Any other roles
			// are ignored.
			Enumeration roles = user.getRoles();
			//if user has no roles, then deny the login
			if (!roles.hasMoreElements())
			{
				return new SPResponse(setStatus(lc, UamsLoginContext.REJECTED), 
					"User:"+user.getName()+"has no roles");
			}

			// Set the Role to the session.
			String selectedRole = (String) roles.nextElement();

			// The role is added to the in-memory session before the test-mode check. A denial
			// there returns before setObject, so the role is not stored.
			session.addRole(selectedRole);
			
			if (envsForTesting)
			{
				env = (String)userEnvHash.get(user.getName());
				if (env == null)
				{
					return new SPResponse(setStatus(lc, UamsLoginContext.REJECTED), 
							"User:"+user.getName()+"has no environment");
				}
			}
			// Set the Env to the session.
			session.setProperty("Env",env);
			//put it in layer's table
			Hashtable h = getSharedState(lc);
			// The same environment is also set on the session as "Env", which the profile handlers
			// use as the logic environment key.
			h.put("sum.login.env",env);

			try
			{
				// Session changes persist only through this call. A failure here returns status 3.
				manager.setObject(null, session);
			}

			catch (UamsException e)
			{
				DebugLog.log("N/A", "Failed to set session: " + e);
				return new SPResponse(setStatus(lc, UamsLoginContext.FAILURE), e);
			}

			return new SPResponse(setStatus(lc, UamsLoginContext.COMPLETE), null);
		}

		/**
		 * Drops login.envrole.arr from the session's properties. Returns false, without throwing,
		 * when the session cannot be read.
		 */
		public boolean commit(StepLoginContext lc)
			throws UamsException
		{
			UamsSession session = null;

			try
			{
				// Get the session by its ticket from the session manager
				session = (UamsSession)manager.getObject(null, lc.getTicket());
			}

			catch (UamsException ex)
			{
				DebugLog.log("N/A", "Failed to get session: " + ex);
				return false;
			}

			session.getProperties().remove("login.envrole.arr");
			manager.setObject(null, session);
			return true;
		}
	}
}

package mellano.uamsx.acm.server.profile;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.profile.AbstractProfileCreHandlerModule;
import mellano.uamsimpl.server.profile.ProfileCreHandler;
import mellano.uamsx.acm.shared.obj.ACMLogicEnvironment;

import java.util.Hashtable;

/**
 * ProfileCreHandler module for custom profile - logic env and env.
 *
 *
 * @see ProfileCreHandler
 * @see AbstractProfileCreHandlerModule
 */
public class LEProfileCreHandler extends AbstractProfileCreHandlerModule
{
	/* Configuration properties : */
    public static final String PN_LE_MGR = "logic.env.manager";

    public static final String PN_BE_KEY = "be.key";
    public static final String PN_ENV_KEY = "env.key";

	/* Members  : */
	protected UamsObjectManager leManager = null;
	protected String beKey,envKey ;

	//
	// AbstractProfileCreHandlerModule implementation
	//

	/**
	 * Creates an interface-specific service instance.
	 *
	 * @return the interface-specific service instance.
	 */
	protected UamsService createService()
	{
		return new LEProfHndl(); 
	}

	//
	// Service Implementation
	//
	
	/**
	 * Initializes the service context from the configuration object.
	 *
	 * @param initContext initialization context.
	 * @param config      service configuration object.
	 *
	 * @throws mellano.uams.UamsOperationException in case of an inappropriate configuration
	 *                                object or when initialization otherwise fails.
	 */
	public void init(UamsModuleManagmentContext initContext, 
                     UamsConfigProperties    config)
		throws UamsOperationException
	{
		super.init(initContext, config);

        //If the BE and Env  keys are not  configured, set it to default
        beKey = config.getString(PN_BE_KEY,"BE");
        // The defaults make "BE" and "Env" the profile keys for the business entity and
        // environment names.
        envKey = config.getString(PN_ENV_KEY, "Env");
	
		// Read the logic.env.manager property
        String envman = config.getString(PN_LE_MGR, null);
		if (envman == null)
		{
			throw new UamsConfigurationException("not configured: "
                                                 + PN_LE_MGR);
		}

		leManager = (UamsObjectManager)initContext.lookup(envman);

		if (leManager == null)
		{
			throw new UamsOperationException(
                    "LEManager not found: " + envman);
		}

	}

	/**
	 * Terminates the service context released all resources.
	 *
	 * @throws mellano.uams.UamsOperationException in case the termination fails.
	 */
	public void terminate()
		throws UamsOperationException
	{
		super.terminate();
		leManager = null;
	}

	//
	// Module Internal Implementation
	//

	protected class LEProfHndl implements ProfileCreHandler
	{
		/**
		 * Constructs the the handler.
		 */
		protected LEProfHndl()
		{ super(); }

		//
		// ProfileCreHandler implementation
		//

		/**
         * Adds custom data entry to the provided profile
         * @param profile     profile to add the data to
         * @param session     login session created
         * @param scope       scope of the profile creation
         *
         * @throws UamsException in case of an operation failure.
         */
        public void handle(Hashtable      profile,
                           UamsSession session,
                           String     scope)
            throws UamsException
        {
			String lenvName = (String)session.getProperty("Env");

            // When out of scope or with no "Env" on the session, the profile is left unchanged and
            // no keys are added.
            if (LEProfileCreHandler.super.isInScope(scope) && lenvName != null)
            {
						String userName = session.getName();

						// The session's "Env" value is the logic environment key. Lookup
						// exceptions propagate out of handle.
						ACMLogicEnvironment le = (ACMLogicEnvironment)leManager.getObject(userName,lenvName);
						String envName = le.getEnvironment();
						String beName = le.getBusinessEntity();

						// If beKey and envKey are configured to the same value, the environment
						// name overwrites the business entity.
						profile.put(beKey,beName);
						profile.put(envKey,envName);
            }
    }
}
}

package mellano.uamsx.acm.server.profile;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.profile.AbstractProfileCreHandlerModule;
import mellano.uamsimpl.server.profile.ProfileCreHandler;
import mellano.uamsx.acm.shared.obj.ACMEnvironment;
import mellano.uamsx.acm.shared.obj.ACMEnvironmentItem;
import mellano.uamsx.acm.shared.obj.ACMLogicEnvironment;

import java.util.Hashtable;

/**
 * ProfileCreHandler module for custom profile - ENV_ITEMS.
 *
 *
 * @see ProfileCreHandler
 * @see AbstractProfileCreHandlerModule
 */
public class EnvItemsProfileCreHandler extends AbstractProfileCreHandlerModule
{
	/* Configuration properties : */
    public static final String PN_LE_MGR = "logic.env.manager";
    public static final String PN_ENV_MGR = "env.manager";
    public static final String PN_ENVITEM_MGR = "envitem.manager";

	/* Members  : */
	protected UamsObjectManager leManager = null;
	protected UamsObjectManager envManager = null;
	protected UamsObjectManager itemManager = null;
    protected Object m_secret = null;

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
		return new EIProfileCreHandler(); 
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

        //If the profile key is not configured, set it to ENV_ITEMS
        if (profileKey == null)
        {
            // Set after super.init, so it applies only when the base module left profileKey null.
            profileKey = "ENV_ITEMS";
        }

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

 		//  Read the env.manager property
        envman = config.getString(PN_ENV_MGR, null);

		if (envman == null)
		{
			throw new UamsConfigurationException("not configured: "
                      + PN_ENV_MGR);
		}

	    envManager = (UamsObjectManager)initContext.lookup(envman);

		if (envManager == null)
		{
			throw new UamsOperationException(
                    "EnvManager is not found: " + envman);
		}
        
		  //  Read the itemsManager property
        envman = config.getString(PN_ENVITEM_MGR, null);

		if (envman == null)
		{
			throw new UamsConfigurationException("not configured: "
                      + PN_ENVITEM_MGR);
		}

	    itemManager = (UamsObjectManager)initContext.lookup(envman);

		if (itemManager == null)
		{
			throw new UamsOperationException(
                    "itemsManager not found: " + envman);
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
		envManager = null;
		itemManager = null;
	}

	//
	// Module Internal Implementation
	//

	protected class EIProfileCreHandler implements ProfileCreHandler
	{
		/**
		 * Constructs the the handler.
		 */
		protected EIProfileCreHandler()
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
			 // copy relevant items
			String lenvName = (String)session.getProperty("Env");

            Hashtable myHash = null;
            
            // The "Env" session property is the logic environment key. Without it, or when out of
            // scope, no items are collected.
            if (EnvItemsProfileCreHandler.super.isInScope(scope) && lenvName != null)
            {
						String userName = session.getName();

						// Lookup chain: logic environment, then its environment name, then the
						// environment's item names, then each item from itemManager.
						ACMLogicEnvironment le = (ACMLogicEnvironment)leManager.getObject(null,lenvName);

						String envName = le.getEnvironment();
						ACMEnvironment env = (ACMEnvironment)envManager.getObject(null,envName);

						 myHash = new Hashtable();
						 String[] itemNames = env.getEnvItems();
						// A null item list counts as empty.
						int arraySize = itemNames == null ? 0 : itemNames.length;
						for (int i=0; i<arraySize; i ++)
						{
							String name = itemNames[i];
							try
							{
								// An item that is not found is skipped. Any other UamsException
								// ends handle.
								ACMEnvironmentItem enVIt = (ACMEnvironmentItem)itemManager.getObject(userName,name); 
							    // Only items whose scope equals the requested scope are kept,
							    // keyed by item name. A later item with the same name replaces an
							    // earlier one.
							    if (enVIt.getScope().equals(scope)) 
			
									myHash.put(enVIt.getName(),enVIt);
							}	
							catch (UamsNotFoundException ex)
							{
								//item not found -> go to the next one
							}
						}
            }
			// The profile always gets an entry under profileKey. It is an empty table when nothing
			// matched or collection was skipped.
			if (myHash == null)
				myHash = new Hashtable();
	            profile.put(EnvItemsProfileCreHandler.this.profileKey, myHash);

           
        }
}
}

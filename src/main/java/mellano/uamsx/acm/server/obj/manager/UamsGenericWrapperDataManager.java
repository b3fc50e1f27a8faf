package mellano.uamsx.acm.server.obj.manager;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.obj.manager.DelegationDataManagerModule;

import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Object manager that, on add and set, prefixes each user role without an environment ("LE@") with
 * the configured default environment before delegating.
 */
public class UamsGenericWrapperDataManager extends DelegationDataManagerModule
{
	/* Configuration properties : */
    public static final String PN_DEFAULT_ENV     = "default.env";

	/* members: */
    protected String defaultEnv = null;

    /**
	 * Initializes the service.
	 *
	 * @param context the properties context (container/factory callback)
	 * @param config  the config properties
	 *
	 * @throws UamsOperationException in case the initialization fails.
	 */
	public void init(UamsModuleManagmentContext context, 
                     UamsConfigProperties config)
		throws UamsOperationException
	{
		// Read before super.init, so a missing default.env fails init before the base module
		// initializes.
		defaultEnv = config.getString(PN_DEFAULT_ENV, null);
		if (defaultEnv == null)
		{
			throw new UamsConfigurationException(
                    "Service " + PN_DEFAULT_ENV + " was not configured.");
		}

		super.init(context, config);
	}

	public UamsService createService()
	{
		return new GenericWrapperDataManager();
	}

	protected class GenericWrapperDataManager 
		extends DelegationDataManagerModule.DelegationDataManagerService
	{
		protected GenericWrapperDataManager()
		{ super(); }


		//
		// UamsObjectManager implementation
		//

		public void addObject(Object session, 
							  UamsObject item, 
							  int policyContext)
			throws UamsDuplicationException, 
                   UamsVerificationException, 
                   UamsNotActiveException, 
                   UamsException
		{
			super.addObject(session, 
                            wrapObject(session, item, policyContext), policyContext);
		}

		public void setObject(Object session, 
							  UamsObject item, 
							  int policyContext)
			throws UamsNotFoundException, 
                   UamsVerificationException, 
                   UamsNotActiveException, 
                   UamsException
		{
			super.setObject(session, 
                            wrapObject(session, item, policyContext), policyContext);
		}

		//
		// Module internal implementation
		//

		protected UamsObject wrapObject(Object session, 
										UamsObject item, 
										int policyContext)
			throws UamsVerificationException, 
                   UamsNotActiveException, 
                   UamsException
		{
			// In case this is a user - wrap the roles
			if (item instanceof UamsUser)
			{
				UamsUser user = (UamsUser)item;
				// create a temporaray list of the roles we want to
				// "work on" (since we want to modify the enumeration in place)
				ArrayList rolesList = new ArrayList();
				// Roles are copied first because the loop removes and adds roles on the same user,
				// which would change what the enumeration walks.
				Enumeration enum_roles = user.getRoles();
				while (enum_roles.hasMoreElements())
				{
					rolesList.add((String)enum_roles.nextElement());
				}
				// work on the list of roles, and wrap them
				for (int i = 0; i< rolesList.size(); i++)
				{
					String nextRole = (String)rolesList.get(i);
					// Roles already holding "@" are left alone, so wrapping twice has no further
					// effect. With default.env "PROD", "admin" becomes "PROD@admin", the form the
					// ACM user store and the ACM login read.
					if (nextRole.indexOf("@") < 0)
					{
						user.removeRole(nextRole);
						user.addRole(defaultEnv.concat("@").concat(nextRole));
					}
				}
				// The passed user is changed in place and returned. Non-user objects pass through
				// untouched.
				return user;
			}
			return item;
		}
	}
}

package mellano.uamsimpl.server.sum.storage;

import mellano.uams.UamsException;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;

import bea.jolt.JoltRemoteService;

/**
 * Factory for the UamsUserUpdate implementation used by the UAMS system
 * when updating user objects in the SUM.
 * <br>
 * You could override the default behavior by setting the "sum.user.update.class" property.
 * Your implementation must have a default public constructor, in order to be instantiated by the system.
 * <br>
 * See mellano.uamsimpl.server.sum.storage.UamsUserUpdate
 */

public class UamsUserUpdateFactory 
{
	/**
	 * UamsSystem property name for the user-update hook class.
	 * The class represents an implementation of the UamsUserUpdate interface.
	 * If left blank (de facto), a default do-nothing behavior is assumed.
	 */
	public static final String PN_SUM_USER_UPDATE = "sum.user.update.class";

	/**
	 * This is loaded by name, so it must match DefaultUamsUserUpdate's full class name.
	 */
	protected static final String DEFAULT_SUM_PROP_FILL = "mellano.uamsimpl.server.sum.storage.DefaultUamsUserUpdate";

	protected static UamsUserUpdate m_userUpdate = null;

	/**
	 * Loads the specified implemenetation of UamsUserUpdate, once.
	 */
	public static UamsUserUpdate getInstance() {
		if (null == m_userUpdate)
		{
			synchronized (UamsUserUpdateFactory.class)
			{
				// The second check under the lock makes sure only one hook instance is ever
				// created.
				if (null == m_userUpdate)
				{

					String cls = UamsSystem.getProperty(PN_SUM_USER_UPDATE, DEFAULT_SUM_PROP_FILL);
					try
					{
						m_userUpdate = (UamsUserUpdate)Class.forName(cls).newInstance();
					}
					catch (Exception e)
					{
						System.err.println("UamsUserUpdateFactory: error while loading the Uams user update class.");
						// A load failure is raised as an Error. m_userUpdate stays null, so a
						// later call retries the load.
						throw new Error(e.toString());
					}
				}
			}
		}
		return m_userUpdate;
	}

	/**
	 * Calls the external system's user-update hook to perform its magic...
	 */
	public static void updateUser(UamsUser user, String sid, String env, JoltRemoteService ors) 
		throws UamsVerificationException, UamsException
	{
		// The load goes through getInstance so it happens once under the lock. Once loaded, this
		// check skips the call.
		if (null == m_userUpdate)
		{
			m_userUpdate = getInstance();
		}

		m_userUpdate.updateUser(user, sid, env, ors);
	}
}

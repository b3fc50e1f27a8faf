package mellano.uamsimpl.server.sum.storage;

import mellano.uams.UamsSystem;
import mellano.uamsimpl.shared.utils.JoltConnectionPool;
import mellano.uamsimpl.shared.utils.JoltConnectionPoolFactory;

/**
* General data for SUM access.
*/
public class SumAccessInfo {

	/**
	* UamsSystem property specifying whether SUM should deal with UserId specific authorization.
	*/
	public static final String PN_SUM_USEID = "sum.access.useid";

	/**
	* Name of Environment config class Name. This class should implement SumEnvInfo Interface.
	*/
	public static final String PN_SUM_ENV_CLASS = "sum.access.envinfo.class";
	/**
	 * The class is loaded by name, so this string must match DefaultEnvInfo's full class name.
	 */
	protected static String DEFAULT_SUM_ENV_CLASS = "mellano.uamsimpl.server.sum.storage.DefaultEnvInfo";

	/**
	* Name of Fields Prefix
	*/
	public static final String PN_FIELD_PREFIX = "sum.access.fieldprefix";

	/**
	* Constant specifying transaction mode - set to 'O'
	*/
	public static final byte TRANSACTION_MODE = 'O';

	/**
	* The SUM manager server id.
	*/
	public static final int SUM_MANAGER_ID = 8267;

	/**
	* The UAMS application id.
	*/
	public static final String UAMS_APPLICATION_ID = "UAMS";

	// my instance variables
	protected static SumEnvInfo envInfo = null;		// the env field provider
	protected static Byte useId = null;				// the 'using id' flag.

	/**
	* Gets the environment configuration value.
	* @return The environment name, or null if there's not one.
	*/
	public static String getEnvironment(String sid)
	{
		if (null == envInfo)
		{
			synchronized (SumAccessInfo.class)
			{
				// The second check inside the lock makes sure only one provider is created when
				// several threads arrive together.
				if (null == envInfo)
				{
					try
					{
						envInfo = (SumEnvInfo)Class.forName(UamsSystem.getProperty(PN_SUM_ENV_CLASS, DEFAULT_SUM_ENV_CLASS)).newInstance();
					}
					catch (Exception e)
					{
						System.err.println("SumAccessInfo: error while loading the Environment provider class");
						// A load failure is raised as an Error, not an exception. envInfo stays
						// null, so the next call tries the load again.
						throw new Error(e.toString());
					}
				}
			}
		}
		return envInfo.getEnvironment(sid);
	}

	/**
	* Gets the 'use id' field configuration value.
	* @return 'Y' if the SUM should deal with UserId Authorization 'N' otherwise.
	*/
	public static byte getUseId()
	{
		if (null == useId)
		{
			// The result is cached after the first call, so later changes to the property are not
			// seen.
			if (UamsSystem.getPropertyBoolean(PN_SUM_USEID, false))
				useId = new Byte((byte)'Y');
			else
				useId = new Byte((byte)'N');
		}
		return useId.byteValue();
	}

	protected static String prefix = null;
	public static String getFieldPrefix()
	{
		if (null == prefix)
		{
			// The empty-string default keeps prefix non-null, so the property is read only once.
			prefix = UamsSystem.getProperty(PN_FIELD_PREFIX, "");
		}
		return prefix;
	}

	/**
	* Gets the sum application Connection Pool
	*/
	public static JoltConnectionPool getJoltPool()
	{
		// Nothing is cached here; each call asks the factory.
		return JoltConnectionPoolFactory.getInstance();
	}
}

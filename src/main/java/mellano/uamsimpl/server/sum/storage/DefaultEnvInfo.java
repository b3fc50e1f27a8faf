package mellano.uamsimpl.server.sum.storage;

import mellano.uams.UamsSystem;

/**
 * The default implemenetation of the SumEnvInfo interface. It simply reads an environment
 * string from a UAMS property (PN_SUM_ENV) and returns its value.
 * @see mellano.uamsimpl.server.sum.storage.SumEnvInfo
 */
class DefaultEnvInfo implements SumEnvInfo {

	public static final String PN_SUM_ENV = "sum.access.env";
	public static final String DEFAULT_SUM_ENV = "admin";

	public String getEnvironment(String key)
	{
		// The key is ignored: every caller gets the same configured value, or null when the
		// property is unset.
		return UamsSystem.getProperty(PN_SUM_ENV, null);
	}
}

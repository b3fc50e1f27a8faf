/*
 * Exposes JVM system properties as the environment loader service named system.environment, which
 * the other modules fetch in their init. The service is built in the constructor, so it is
 * available even before init, which does nothing. terminate drops it, after which getService
 * returns null. A static flag allows only one construction.
 */
package mellano.uamsimpl.shared.module;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

public final class UamsSysEnvironmentLoaderModule extends UamsAbstractModule {
	public static final String MODULE_NAME = "system.environment";

	private MyUamsEnvironmentLoader service;
	private static boolean isInstance = false;

	public UamsSysEnvironmentLoaderModule() throws UamsSecurityException {
		super();
		if (isInstance) throw new UamsSecurityException();
		m_name = MODULE_NAME;
		service = new MyUamsEnvironmentLoader();
		isInstance = true;
	}

	public UamsModuleDescriptor introduce() {
		return null;
	}

	public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props)
			throws UamsOperationException {
	}

	public void terminate() throws UamsOperationException {
		service = null;
	}

	public UamsService getService() {
		return service;
	}

	private class MyUamsEnvironmentLoader implements UamsEnvironmentLoader,
			UamsService {

		public String getProperty(String propertyName) {
			return System.getProperty(propertyName);
		}

		public String getProperty(String propertyName, String def) {
			return System.getProperty(propertyName, def);
		}

		public int getPropertyInt(String propertyName, int def) {
			String val = System.getProperty(propertyName);
			if (val == null)
				return def;
			// A non-numeric value throws NumberFormatException here, whereas the properties loader
			// returns the default.
			return Integer.parseInt(val);
		}

		public boolean getPropertyBoolean(String propertyName, boolean def) {
			String val = System.getProperty(propertyName);
			if (val == null)
				return def;

			// Matching ignores case; any value present but not in trueStringValues returns false.
			for (int i = 0; i < UamsEnvironmentLoader.trueStringValues.length; ++i) {
				if (UamsEnvironmentLoader.trueStringValues[i]
						.equalsIgnoreCase(val))
					return true;
			}
			return false;
		}

	}

}

/*
 * Loads configuration properties and serves them through an environment loader in which JVM system
 * properties win over loaded values. init first fetches the environment and primary logger
 * services. It then reads uams.properties from a classpath resource folder, if one is configured,
 * and next from a file in the system home or security home directory; file entries overwrite
 * resource entries with the same key. getService returns the inner loader, which init creates as
 * its last step. A static flag lets the class be constructed only once.
 */
package mellano.uamsimpl.shared.module;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

public class UamsPropertiesLoaderModule extends UamsAbstractModule {
	/**
	 * Set by the first constructor call and never cleared, so any later construction throws
	 * UamsSecurityException.
	 */
	private static boolean isInstance = false;
	private Properties m_properties = null;
	public static final String UAMS_INI_FILE = "uams.properties";
	public static final String MODULE_NAME = "uams.properties.loader";

	private UamsEnvironmentLoader env = null;
	private UamsPrimaryLogger logger = null;
	/**
	 * Created at the end of init; until then getService returns null.
	 */
	private MyUamsEnvironmentLoader loader = null;
	/**
	 * Both directory paths come from the environment in init and may be null; filePath trims
	 * whichever one it picks.
	 */
	private String sys_path = "";
	private String sec_path = "";

	// constructor
	public UamsPropertiesLoaderModule() throws UamsSecurityException {
		super();
		if (isInstance)
			throw new UamsSecurityException();
		m_name = MODULE_NAME;
		isInstance = true;
	}

	public UamsModuleDescriptor introduce() {
		return null;
	}

	public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props) throws UamsOperationException {

		env = (UamsEnvironmentLoader) getModuleService(props, "system.environment");
		if (env == null)
			throw new UamsOperationException("Failed to obtain environment loader module.");

		logger = (UamsPrimaryLogger) getModuleService(props, "uams.primary.logger");
		if (logger == null)
			throw new UamsOperationException("Failed to obtain primary logger module.");

		sys_path = env.getProperty("mellano.system.home", null);
		sec_path = env.getProperty("mellano.security.home", null);
		// filePath returns "" when neither directory holds the file, so the bare name is then
		// opened relative to the working directory; with a system home of "/opt/m" that holds the
		// file, the path is "/opt/m/uams.properties".
		String fullPath = filePath() + UAMS_INI_FILE;
		String resource = env.getProperty("mellano.uams.config.resource", "").trim();
		InputStream is = null;
		m_properties = new Properties();

		logger.log(MODULE_NAME, "Initiation stared");

		if (!resource.equals("")) { // resource speciffied
			logger.log(MODULE_NAME, "Looking for resource: " + resource);
			// A resource of "conf" becomes "conf/", so the class loader is asked for
			// "conf/uams.properties".
			if (!resource.endsWith("/"))
				resource += "/";
			is = this.getClass().getClassLoader().getResourceAsStream(resource + UAMS_INI_FILE);
			if (is != null) {
				try {
					logger.log(MODULE_NAME, "Loading properties from resource ...");
					m_properties.load(is);
				} catch (IOException e) {
					logger.log(MODULE_NAME, "Couldn't load " + resource + UAMS_INI_FILE);
					logger.log(MODULE_NAME, e.getMessage());
				}
				finally {
					try {
						is.close();
					} catch (IOException e) {
						// ignore close failure
					}
					is = null;
				}
					
			} else {
				// can't load from resource
				logger.log(MODULE_NAME, "Resource not found.");
			}
		}

		logger.log(MODULE_NAME, "Looking for file: " + fullPath);

		Properties locProps = new Properties();

		try {
			is = new FileInputStream(fullPath);
			if (is == null) {
				logger.log(MODULE_NAME, "File " + fullPath + " is not found.");
			} else {
				logger.log(MODULE_NAME, "File " + fullPath + " is found.");
			}
		} catch (FileNotFoundException e) {
			is = null;
			logger.log(MODULE_NAME, "Failed to open " + UAMS_INI_FILE + " file. Using defaults.");
			logger.log(MODULE_NAME, e.getMessage());
		}

		if (is != null) {
			try {
				logger.log(MODULE_NAME, "Loading local properties...");
				// The file is loaded into a separate map and merged only after a complete load, so
				// a read failure leaves the resource values intact.
				locProps.load(is);
				m_properties.putAll(locProps);

				// Logs every merged entry, including entries that came from the resource.
				for (Map.Entry<Object, Object> entry : m_properties.entrySet()) {
					logger.log(MODULE_NAME, "Property:\t" + entry.getKey() + "=" + entry.getValue());
				}

			} catch (IOException e) {
				logger.log(MODULE_NAME, "Couldn't load " + UAMS_INI_FILE + ". Using defaults.");
				logger.log(MODULE_NAME, e.getMessage());
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					// ignore close failure
				}
				is = null;
			}
		}
		loader = new MyUamsEnvironmentLoader();
		logger.log(MODULE_NAME, "Initiated.");
	}

	protected String filePath() {
		// The system home wins if it is non-blank and its directory contains uams.properties;
		// otherwise the security home is tested the same way; otherwise "" is returned.
		if (sys_path == null || sys_path.trim().equals("") == true || new File(sys_path.trim().endsWith("/") ? sys_path.trim() + UAMS_INI_FILE : (sys_path.trim() + "/") + UAMS_INI_FILE).exists() == false) {
			if (sec_path == null || sec_path.trim().equals("") || new File(sec_path.trim().endsWith("/") ? sec_path.trim() + UAMS_INI_FILE : (sec_path.trim() + "/") + UAMS_INI_FILE).exists() == false) {
				return "";
			} else {
				sec_path = sec_path.trim();
				return (sec_path.endsWith("/") ? sec_path : sec_path + "/");
			}
		} else {
			sys_path = sys_path.trim();
			return (sys_path.endsWith("/") ? sys_path : sys_path + "/");
		}
	}

	public void terminate() throws UamsOperationException {
		m_properties.clear();
		m_properties = null;

		logger.log(MODULE_NAME, "Terminated.");

		logger = null;
		env = null;
	}

	public UamsService getService() {
		return loader;
	}

	/**
	 * Reads the outer env and m_properties at call time, so results depend on init having run.
	 */
	private class MyUamsEnvironmentLoader implements UamsEnvironmentLoader, UamsService {

		public String getProperty(String propertyName) {
			// The environment is asked first, so a system property hides a loaded value of the
			// same name.
			String val = env.getProperty(propertyName); // system properties
			// are leading
			if (val == null)
				val = m_properties.getProperty(propertyName);
			return val;
		}

		public String getProperty(String propertyName, String def) {
			// Passes null rather than def so a missing system property falls through; def is
			// applied only by the loaded properties.
			String val = env.getProperty(propertyName, null);
			if (val == null)
				val = m_properties.getProperty(propertyName, def);
			return val;
		}

		public int getPropertyInt(String propertyName, int def) {
			int ret = def;
			// Goes through the two-argument lookup, so system properties take precedence here too;
			// a value such as "abc" fails to parse and def is returned.
			String val = getProperty(propertyName, null);
			if (val == null)
				return ret;
			try {
				ret = Integer.parseInt(val);
			} catch (NumberFormatException ex) {
				// failed to interpreted as integer, return default
			}
			return ret;
		}

		public boolean getPropertyBoolean(String propertyName, boolean def) {
			boolean ret = def;
			String val = getProperty(propertyName, null);
			if (val == null)
				return ret;
			// Once a value exists, anything not matching an entry of trueStringValues, ignoring
			// case, yields false rather than def.
			ret = false;
			for (int i = 0; i < trueStringValues.length; ++i) {
				if (trueStringValues[i].equalsIgnoreCase(val)) {
					ret = true;
					break;
				}
			}
			return ret;
		}

	}

}

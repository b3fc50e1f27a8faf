/*
 * Builds and serves the loader that supplies the list of module configurations. It allows only one
 * instance per class loader. On init it fetches an environment loader and a primary logger from
 * other modules and reads two home directories. It then builds either a file loader or a database
 * loader, chosen by a storage-type property. The file loader reads "uams.modules" from a classpath
 * template or a local file, passes either through a substitution stream fed by environment
 * properties, and can overlay local values onto the template. Both loaders cache their result in
 * the shared mms_config field, so init must run before getService returns anything but null.
 */
package mellano.uamsimpl.shared.module;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.io.SubstInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

/**
 * Module that loads the UAMS module configurations either from a file or from rdbms.
 */
public class UamsMContextLoaderModule extends UamsAbstractModule {

    /**
     * Static flag set by the constructor and never cleared in this class, so a second construction
     * in the same class loader throws even after terminate.
     */
    private static boolean isInstance = false;

    public static final  String        MODULE_NAME = "module.config.loader";
    public static final  String  PN_STORAGE_TYPE = "mellano.uams.config.type";

    /**
     * Each UamsMContextRdbmsStorage key is read with this prefix; for example the URL comes from
     * "modules.rdbms.connection.url".
     */
    public static final  String MODULES_CONNECTION_PREFIX = "modules.rdbms.connection."; // rdbms parameters for connection to modules' repository

    public static final int FILE_STORAGE_TYPE  = 0;
    public static final int RDBMS_STORAGE_TYPE = 1;

    private UamsEnvironmentLoader       env     = null;
    private UamsPrimaryLogger           logger  = null;
	private UamsService loader = null;
    /**
     * Configuration list shared by both inner loaders; null means it has not been loaded yet.
     */
    private Vector mms_config = null;
    /**
     * The home paths default to empty, and filePath may append "/" to these fields in place.
     */
    private String sys_path = "";
    private String sec_path = "";

	/**
	 * Default constructor
     * @throws UamsSecurityException if an instance already exists
	 */
	public UamsMContextLoaderModule() throws UamsSecurityException {
        // Rejects any construction after the first, keeping one instance of this module.
        if (isInstance)
            throw new UamsSecurityException();
        m_name = MODULE_NAME;
        isInstance = true;
	}

    public UamsModuleDescriptor introduce() {
		return null;
	}

	/**
	 * Initiates the module.
     * Creates the UamsModuleContext configuration loader.
	 *
	 * @param context - UamsModuleManagmentContext provides interface for context access.
     * @param config - UamsConfigProperties configuration.
	 * @throws UamsOperationException if the environment loader or the primary logger can't be obtained,
	 *         or the configuration loader can't be created.
	 */
	public void init(UamsModuleManagmentContext context,UamsConfigProperties config) throws UamsOperationException {
        // Both lookups must succeed before createService, because each inner loader constructor
        // reads env and logs through logger.
        env = (UamsEnvironmentLoader)getModuleService(config, "uams.properties.loader");
        if (env == null)
            throw new UamsOperationException("Failed to obtain environment loader module.");

        logger = (UamsPrimaryLogger)getModuleService(config, "uams.primary.logger");
        if (logger == null)
            throw new UamsOperationException("Failed to obtain primary logger module.");

        // A missing home property yields an empty string here, which filePath treats as not
        // configured.
        sys_path = env.getProperty("mellano.system.home", "").trim();
        sec_path = env.getProperty("mellano.security.home", "").trim();
        loader = createService();
        logger.log(MODULE_NAME, "Initiated. Using storage loader "+loader.getClass().getName());
	}

    /**
     * Terminates the module.
     *
     * @throws UamsOperationException if the module fails to be terminated.
     */
    public void terminate() throws UamsOperationException{
        logger.log(MODULE_NAME, "Terminated");
        env = null;
        logger = null;
    }

    public UamsService getService() {
	    return loader;
    }

    protected UamsService createService() throws UamsOperationException {
        // An absent property selects the file loader; 0 means file, 1 means database, and any
        // other value such as 2 throws.
        int storage_type = env.getPropertyInt(PN_STORAGE_TYPE, FILE_STORAGE_TYPE);
        switch (storage_type) {
            case FILE_STORAGE_TYPE:
                return new FileUamsModuleConfigLoader();
            case RDBMS_STORAGE_TYPE:
                return new RdbmsUamsModuleConfigLoader();
            default:
                throw new UamsOperationException("Unknown UAMS modules storage type.");
        }
    }

    /////////////////////////////
    // Local loaders
    /////////////////////////////

    protected class PropertiesEnvReader implements UamsPropertiesReader {
        /**
         * Lets SubstInputStream resolve names against the environment loader. The two-argument
         * form calls toString on defaultValue, so that default must be non-null.
         */
        public Object getProperty(String key) {
            return env.getProperty(key);
        }

        public Object getProperty(String key, Object defaultValue) {
            return env.getProperty(key, defaultValue.toString());
        }
    }

    private class FileUamsModuleConfigLoader implements UamsMContextLoader {

        private UamsMContextFileStorage storage = null;
        private String localPath = null;

        public FileUamsModuleConfigLoader() throws UamsOperationException {
            // Is the resource defined?
			localPath = filePath();
			// A missing or blank resource property sends loading straight to the local file.
			String resourcePath = env.getProperty("mellano.uams.config.resource", null);
			InputStream is = null;
			if (resourcePath == null || resourcePath.trim().equals("")) {
				storage = createStorage(localPath + "uams.modules");
				logger.log(m_name, "No template defined. Loading from file : " + localPath + "uams.modules");
			} else {
				// Adds a trailing slash so a value such as "conf" resolves to "conf/uams.modules".
				if (!resourcePath.endsWith("/"))
					resourcePath += "/";

				// Obtain the resource as a stream
				is = this.getClass().getClassLoader().getResourceAsStream(resourcePath + "uams.modules");

				// Was the resource available?
				if (is == null) {
					// A configured template that is absent from the classpath falls back to the
					// local file.
					storage = createStorage(localPath + "uams.modules");
					logger.log(m_name, "Template  " + resourcePath + "uams.modules" + " was not found. Loading from file : " + localPath + "uams.modules");
				} else {
					// Use a substitution stream to translate the property files
					is = new SubstInputStream(is, new PropertiesEnvReader());
					// Template content is substituted in the same way as a local file.
					storage = new UamsMContextFileStorage(is, null);
					logger.log(m_name, "Loading from template : " + resourcePath + "uams.modules");
				}
			}

            // Loading
            storage.load();
            logger.log(m_name, "Loaded");

	        // Overwrite template values from the local file if requested
	        if ((is != null) && (localPath != null) && env.getPropertyBoolean("mellano.uams.config.overload", false)) {
		        // The overlay runs only when a template stream was used, a local file was found,
		        // and the overload property is true. Loading the local file after the template and
		        // applying it with putAll lets local entries replace template ones.
		        UamsMContextFileStorage storageLoc = createStorage(localPath+"uams.modules");
		        storageLoc.load();
		        this.storage.putAll(storageLoc);
		        logger.log(m_name, "Template values overwited from file : "+localPath+"uams.modules");
	        }
        }

		/**
		 * Returns the first directory that holds uams.modules, checking the system home, then the
		 * security home, then the working directory (returned as ""). Returns null if none has it.
		 */
		protected String filePath() {
			if (sys_path != null && !sys_path.trim().equals("")) {
				if (!sys_path.endsWith("/"))
					sys_path += "/";
				if (new File(sys_path + "uams.modules").exists())
					return sys_path;
			}
			if (sec_path != null && !sec_path.trim().equals("")) {
				if (!sec_path.endsWith("/"))
					sec_path += "/";
				if (new File(sec_path + "uams.modules").exists())
					return sec_path;
			}
			if (new File("uams.modules").exists())
				return "";
			return null;
		}

		/**
		 * Opens uams.modules under localPath and wraps it for substitution; a missing file becomes
		 * an UamsOperationException.
		 */
		protected UamsMContextFileStorage createStorage(String path) throws UamsOperationException {
			InputStream is = null;

			// Attempt to open the files
			try {
				is = new FileInputStream(localPath + "uams.modules");
			} catch (FileNotFoundException e) {
				throw new UamsOperationException("No template defined and not local " + "uams.modules" + " found for path" + localPath);
			}

			// Use a substitution stream to translate the property files
			is = new SubstInputStream(is, new PropertiesEnvReader());
			return new UamsMContextFileStorage(is, null);
		}

		/**
		 * The first call loads from storage and caches the Vector; later calls return that same
		 * Vector without rereading the file.
		 */
		public Vector getModuleCofigurations() throws UamsOperationException {
            if (mms_config == null)
                mms_config = storage.getObjects(null, 0L);
            return mms_config;
        }

        /**
         * Replaces the shared cache; passing null makes the next get reload from storage.
         */
        public void setModuleConfigurations(Vector configs) throws UamsOperationException {
            mms_config = configs;
        }
    }

    private class RdbmsUamsModuleConfigLoader implements UamsMContextLoader {

        private UamsMContextRdbmsStorage storage = null;

        public RdbmsUamsModuleConfigLoader() throws UamsOperationException {
            Properties props = new Properties();
            String prop = null;
            // Copies only the keys that are present. A missing URL, user or password makes the
            // storage constructor throw, while a missing table falls back to the default name.
            if ((prop = env.getProperty(MODULES_CONNECTION_PREFIX+UamsMContextRdbmsStorage.URL,null)) != null)
                props.put(UamsMContextRdbmsStorage.URL, prop);
            if ((prop = env.getProperty(MODULES_CONNECTION_PREFIX+UamsMContextRdbmsStorage.USER,null)) != null)
                props.put(UamsMContextRdbmsStorage.USER, prop);
            if ((prop = env.getProperty(MODULES_CONNECTION_PREFIX+UamsMContextRdbmsStorage.PASSWORD,null)) != null)
                props.put(UamsMContextRdbmsStorage.PASSWORD, prop);
            if ((prop = env.getProperty(MODULES_CONNECTION_PREFIX+UamsMContextRdbmsStorage.DRIVER,null)) != null)
                props.put(UamsMContextRdbmsStorage.DRIVER, prop);
            if ((prop = env.getProperty(MODULES_CONNECTION_PREFIX+UamsMContextRdbmsStorage.TABLE,null)) != null)
                props.put(UamsMContextRdbmsStorage.TABLE, prop);
            storage = new UamsMContextRdbmsStorage(props);
        }

        public Vector getModuleCofigurations() throws UamsOperationException {
            // Same caching rule as the file loader: the database is queried only while mms_config
            // is null.
            if (mms_config == null)
                mms_config = storage.getObjects();
            return mms_config;
        }

        public void setModuleConfigurations(Vector configs) throws UamsOperationException {
            mms_config = configs;
        }
    }
}

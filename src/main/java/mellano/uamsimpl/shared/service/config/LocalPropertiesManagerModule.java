/*
 * Keeps a local properties table loaded from uams.properties in the directory named by the
 * mellano.system.home property, and serves it through a UamsLocalPropertiesManager. init finds the
 * environment loader, builds the file path, loads the file and writes a .bak copy before creating
 * the service. Each change made through the service updates the in-memory table and then rewrites
 * the whole file from it. Reads are answered from memory only.
 */
package mellano.uamsimpl.shared.service.config;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.module.UamsEnvironmentLoader;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

/** This module exposes a UamsLocalPropertiesManager service backed by the uams.properties file
 * in the system home directory.
 */
public class LocalPropertiesManagerModule extends UamsAbstractModule
{
     /** Reference to the service instance */
     protected UamsService service = null;

     private UamsEnvironmentLoader env = null;

     /**
      * Local properties to cache configuration data
      */
    protected Properties config = null;

    /**
     * Directory of the system properties file
     */
    protected String path = null;

    public UamsModuleDescriptor introduce()
    {
        return null;
    }

    public void init(UamsModuleManagmentContext modManContext, UamsConfigProperties config) throws UamsOperationException
    {
        // The environment loader is looked up under the fixed name system.properties; without it
        // the home directory cannot be resolved, so init stops here.
        env = (UamsEnvironmentLoader)modManContext.lookup("system.properties");
        if (env == null) throw new UamsOperationException("Failed to obtain environment loader module.");
		// The home path is trimmed and given a trailing slash when it is non-empty: /opt/uams
		// becomes /opt/uams/, so the file is /opt/uams/uams.properties. An empty value leaves a
		// relative path, resolved against the working directory.
		path = env.getProperty("mellano.system.home","").trim();
		if (!path.equals("") && !path.endsWith("/")) path += "/";

        this.config = new Properties();
        try (FileInputStream in = new FileInputStream(path+"uams.properties"))
        {
            this.config.load(in);
        } catch (IOException ex)
        {
            DebugLog.log("N/A",getName(),"init","Failed to load uams_properties file : "+ex.getMessage());
        }
        // The backup is written from the table just loaded, so after a failed load it holds no
        // entries; failing to write the backup aborts init.
        try (FileOutputStream out = new FileOutputStream(path+"uams.properties"+".bak"))
        {
            this.config.store(out,"UAMS Properties file from "+new Date(System.currentTimeMillis()).toString());
        } catch (IOException ex)
        {
            throw new UamsOperationException("Failed to create uams.properties backup file.");
        }
        service = createService();
    }

    public void terminate() throws UamsOperationException
    {
        service = null;
        config = null;
        env = null;
    }

    public UamsService getService()
    {
        return service;
    }

    /** This method creates an instance of the service implementation and returns it.
     * @return New instance of the service implementation
     */
    public UamsService createService()
    {
        return new LocalPropertiesManager();
    }

    /** This class implements UamsLocalPropertiesManager interface
     *
     */
    protected class LocalPropertiesManager  implements UamsLocalPropertiesManager
    {
        public String get(Object session, String key, String defaultValue)
        throws UamsSecurityException, UamsOperationException
        {
            // Reads come from the table loaded at init, so changes made to the file by other
            // processes afterwards are not seen.
            return config.getProperty(key,defaultValue);
        }

        public void set(Object session, String key, String value)
        throws UamsSecurityException, UamsIllegalArgumentException, UamsOperationException
        {
            // Nulls are rejected up front because the properties table cannot hold null keys or
            // values.
            if(key == null || value == null) throw new UamsIllegalArgumentException("Key or value is null.");
            config.setProperty(key,value);
            // The whole table is stored, replacing the file contents; if the write fails, the
            // in-memory change has already been made when the exception is thrown.
            try (FileOutputStream out = new FileOutputStream(path+"uams.properties"))
            {
                config.store(out,"UAMS Properties file.");
            } catch (IOException e)
            {
                throw new UamsOperationException(UamsException.getNestedMessage(e));
            }
        }

        public Hashtable getEntries(Object session) throws UamsSecurityException, UamsOperationException
        {
            // A new table receives the mappings, so callers can change the result without touching
            // the cached configuration.
            Hashtable result = new Hashtable();
            result.putAll(config);
            return result;
        }

        public void putAll(Object session, Hashtable entries) throws UamsSecurityException, UamsOperationException
        {
            config.putAll(entries);
            try (FileOutputStream out = new FileOutputStream(path+"uams.properties"))
            {
                config.store(out,"UAMS Properties file.");
            } catch (IOException e)
            {
                throw new UamsOperationException(UamsException.getNestedMessage(e));
            }
        }

        public void remove(Object session, String key)
        throws UamsSecurityException, UamsIllegalArgumentException, UamsOperationException
        {
            if(key == null) throw new UamsIllegalArgumentException("Key is null.");
            config.remove(key);
            try (FileOutputStream out = new FileOutputStream(path+"uams.properties"))
            {
                config.store(out,"UAMS Properties file.");
            } catch (IOException e)
            {
                throw new UamsOperationException(UamsException.getNestedMessage(e));
            }
        }

        public void removeAll(Object session) throws UamsSecurityException, UamsOperationException
        {
            // Clearing and then storing leaves a file with no entries, holding only the comment
            // and timestamp lines that store writes.
            config.clear();
            try (FileOutputStream out = new FileOutputStream(path+"uams.properties"))
            {
                config.store(out,"UAMS Properties file.");
            } catch (IOException e)
            {
                throw new UamsOperationException(UamsException.getNestedMessage(e));
            }
        }
    }
}

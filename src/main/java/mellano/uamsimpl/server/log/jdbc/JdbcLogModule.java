package mellano.uamsimpl.server.log.jdbc;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModule;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.log.LogFormatterFactoryImpl;
import mellano.uamsimpl.server.log.LogStorageConfig;
import mellano.uamsimpl.server.log.WriterLogService;
import mellano.uamsimpl.server.storage.rdbms.JDBCObjectPool;

import java.util.Properties;

/**
 * Module initializing JDBCLog
 *
 */
public class JdbcLogModule extends UamsAbstractModule implements UamsModule {
	/**
	 * Inner class, so each instance belongs to the enclosing module; it adds nothing to
	 * WriterLogService and is a different type from the top-level JdbcLogService.
	 */
	public class JdbcLogService extends WriterLogService {
    }
    
    protected JdbcLogService service = null;
    protected LogStorageConfig config = null;
    
    public static final String PN_JDBC_POOL_CLASS = "jdbc.pool";
    public final static String PN_DB_LOG_TABLE = "table.name";
    public final static String PN_STORAGE_CONFIG = "storage.config";
    /**
     * General module properties must be introduced by module extensions
     *
     * @return null
     */
    public UamsModuleDescriptor introduce() {
        return null;
    }

    /**
     * Called by framework to initialize service objects
     * @param p_context module manager context
     * @param p_cfg configuration of module
     * @throws UamsOperationException if some data is not found, etc.
     */
    public void init(UamsModuleManagmentContext p_context,
		     UamsConfigProperties p_cfg) throws UamsOperationException {
        // create service
        service = new JdbcLogService();
		// Every error below, including the configuration exceptions thrown here, is caught,
		// printed and rethrown as UamsOperationException, and the service object is dropped.
		try {
			// getting table name
			String tableName = p_cfg.getString(PN_DB_LOG_TABLE, null);
			if (tableName == null) {
				throw new UamsConfigurationException("From JdbcLogModule: Tablename not defined");
			}
			
			// getting storage config object name
			String storageObjName = p_cfg.getString(PN_STORAGE_CONFIG, null);
			if (storageObjName == null) {
				throw new UamsConfigurationException("Not configured : " + PN_STORAGE_CONFIG);
			}
			// getting storage config obj
			config = (LogStorageConfig)p_context.lookup(storageObjName);
			if (config == null) {
				throw new UamsConfigurationException("JDBC storage config "+storageObjName+" was not found.");
			}

		
			Properties props = new Properties();
			props.setProperty(JdbcWriter.TABLE, tableName);
			// The pool object is looked up by the name in the jdbc.pool property and must be a
			// JDBCObjectPool.
			JDBCObjectPool objPool = (JDBCObjectPool) p_context.lookup(p_cfg.getString(PN_JDBC_POOL_CLASS, null));
			props.put(JdbcWriter.JDBC_POOL, objPool);
			// The array cast needs the runtime type JdbcEntryInfo[], which
			// JdbcLogStorageConfig.createFieldInfoArray produces; an ELFF config here fails the
			// cast.
			service.init(new JdbcWriter(props,(JdbcEntryInfo[])config.getStorageFields()), new LogFormatterFactoryImpl("JDBC", config.getPosToAttrMap()), null);
		} catch (Exception exc) {
			exc.printStackTrace();
			service = null;
			config = null;
			throw new UamsOperationException("JdbcLogModule init failed: " + exc);
		}
		
    }

    
    /**
     * Finalization of service objects
     * @throws UamsOperationException if some data is not found, etc.
     */
    
	public void terminate() throws UamsOperationException {
		// Only drops the references; the pool and writer are not closed here.
		service = null;
		config = null;
	}
	
    /**
     * Return service object based on module configuration
     * @return service object based on module configuration
     */
    public UamsService getService() {
        return service;
    }
}

/*
 * Log service that writes records to a database table through the shared audit pool, using a fixed
 * twelve-field layout. The constructor reads the table name from system properties and builds a
 * JdbcWriter over s_dirConfig. It then initialises the inherited WriterLogService with that writer
 * and a formatter factory.
 */
package mellano.uamsimpl.server.log.jdbc;

import mellano.uams.UamsSystem;
import mellano.uamsimpl.server.log.LogFormatterFactoryImpl;
import mellano.uamsimpl.server.log.WriterLogService;
import mellano.uamsimpl.shared.utils.JDBCConnectionPool;

import java.util.Properties;

/**
 * Initializes JDBCLog
 *
 */
public class JdbcLogService extends WriterLogService {
	public static String BASE_NAME = "log.jdbc";
	/**
	 * Resolves to "log.jdbc.table.name".
	 */
	public static String PN_DB_LOG_TABLE = BASE_NAME+".table.name";
	
    /**
     * Entry i binds to statement parameter i+1 in JdbcWriter, after the partition number in
     * parameter 1. Record field i therefore lands in column i+2, so this order must match the
     * table's column order.
     */
    JdbcEntryInfo s_dirConfig[] = {
			new JdbcEntryInfo("date", JdbcEntryInfo.TIMESTAMP),
            new JdbcEntryInfo("s-bundle", JdbcEntryInfo.STRING),
            new JdbcEntryInfo("s-eventid", JdbcEntryInfo.INT),
            new JdbcEntryInfo("s-severity", JdbcEntryInfo.INT),
    		new JdbcEntryInfo("s-facility", JdbcEntryInfo.INT),
            new JdbcEntryInfo("s-host",JdbcEntryInfo.STRING),
            new JdbcEntryInfo("s-process", JdbcEntryInfo.STRING),
            new JdbcEntryInfo("s-system", JdbcEntryInfo.STRING),
            new JdbcEntryInfo("s-sessionid", JdbcEntryInfo.STRING),
            new JdbcEntryInfo("c-uid", JdbcEntryInfo.STRING),
            new JdbcEntryInfo("cs-user", JdbcEntryInfo.STRING),
            new JdbcEntryInfo("cs-data", JdbcEntryInfo.STRING)};

    public JdbcLogService() {
    	try {
			String tableName = UamsSystem.getProperty(PN_DB_LOG_TABLE,"");
			Properties props = new Properties();
			props.setProperty(JdbcWriter.TABLE, tableName);
			JDBCConnectionPool objPool = AuditJdbcPool.getPool();
			props.put(JdbcWriter.JDBC_POOL, objPool);
			init(new JdbcWriter(props,s_dirConfig), new LogFormatterFactoryImpl(BASE_NAME), null);
		} catch (Exception exc) {
			exc.printStackTrace();
		}
    }
}

/*
 * Builds one connection pool for audit database access, the first time the class is loaded. Its
 * settings come from system properties under the global filter's base prefix. getPool hands out
 * that same shared instance; JdbcLogService and LogGlobalFilterDBImpl both obtain their
 * connections through it.
 */
package mellano.uamsimpl.server.log.jdbc;

import mellano.uams.UamsSystem;
import mellano.uamsimpl.shared.utils.JDBCConnectionPool;

import java.util.Properties;

/**
 * Initializes JDBCConnectionPool to be used for Audit
 *
 */
public class AuditJdbcPool {
	/**
	 * These keys hang off LogGlobalFilterDBImpl.PN_BASE, so the URL key is
	 * "log.filter.global.url".
	 */
	public static String PN_AUDIT_DB_DRIVER   = LogGlobalFilterDBImpl.PN_BASE + ".driver";
	public static String PN_AUDIT_DB_URL      = LogGlobalFilterDBImpl.PN_BASE + ".url";
	public static String PN_AUDIT_DB_USER     = LogGlobalFilterDBImpl.PN_BASE + ".user";
	public static String PN_AUDIT_DB_PASSWORD = LogGlobalFilterDBImpl.PN_BASE + ".password";
	
	static JDBCConnectionPool jcp;
	static {
		String driverClassName = UamsSystem.getProperty(PN_AUDIT_DB_DRIVER, null);
		String url             = UamsSystem.getProperty(PN_AUDIT_DB_URL, null);
		String user            = UamsSystem.getProperty(PN_AUDIT_DB_USER, null);
		String password        = UamsSystem.getProperty(PN_AUDIT_DB_PASSWORD, null);
	
		Properties props = new Properties();
		// Unset properties are left out rather than put as null, because Properties rejects null
		// values.
		if (driverClassName != null) props.put("driverClassName", driverClassName);
		if (url != null) props.put("url", url);
		if (user != null) props.put("user", user);
		if (password != null) props.put("password", password);
		props.put("testTable", "DUAL");	
		jcp = new JDBCConnectionPool();
		jcp.init(props);
	}
	
	public final static JDBCConnectionPool getPool() {
		return jcp;
	}
}

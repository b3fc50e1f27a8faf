package mellano.uamsimpl.server.log.jdbc;

import mellano.uams.UamsSystem;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.log.UamsLogGlobalFilter;
import mellano.uamsimpl.shared.utils.JDBCConnectionPool;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Implementation of global filter based on DB.<br>
 * Each call to {@link #isLoggable(UamsLogEventBundle, String)} queries
 * the filter table.<br>
 * Table has the following structure:
 * Event_Id string (PK)
 * isLoggable numeric flag
 *
 */
public class LogGlobalFilterDBImpl implements UamsLogGlobalFilter {
	/**
	 * This prefix also names the audit pool settings read by AuditJdbcPool.
	 */
	public static final String PN_BASE                = "log.filter.global";
	public static final String PN_JDBC_FILTER_TABLE = PN_BASE+".filter_table";
	public static final String DEFAULT_SUN_JDBC_DRIVER_CLASS    = "sun.jdbc.odbc.JdbcOdbcDriver";
	public static final String DEFAULT_MS_JDBC_DRIVER_CLASS     = "com.ms.jdbc.odbc.JdbcOdbcDriver";
	public static final String DEFAULT_FILTER_TABLE       = "uams_log_event_filter";
	public static final String DEFAULT_FILTER_TABLE_PK    = "Event_Id";	
	public static final String DEFAULT_FILTER_TABLE_FLAG  = "isLoggable";
	
	protected JDBCConnectionPool m_pool = null;
	protected String m_table;
	protected String m_table_pk;
	protected String m_table_flag;
	
	/**
	 * First use of AuditJdbcPool here builds the shared pool if no other class has used it yet.
	 */
	public LogGlobalFilterDBImpl() {
	    // Get the shared audit pool
		m_pool = AuditJdbcPool.getPool();

		m_table  = UamsSystem.getProperty(PN_JDBC_FILTER_TABLE, DEFAULT_FILTER_TABLE);
		
		readTableData();
	}
	
	/**
	 * Subclasses can override this to use other column names. Because it runs from the
	 * constructor, an override runs before the subclass's own field initializers.
	 */
	protected void readTableData() {
		m_table_pk   = DEFAULT_FILTER_TABLE_PK;
		m_table_flag = DEFAULT_FILTER_TABLE_FLAG;
	}
	
	/**
	 * Returns TRUE if given event is enabled for logging according to
	 * global filtering. Method is expected to be called rarely, since
	 * it is expected to have caching layer in implementation.
	 *
	 * @param p_bundle is a bundle the should be filtered
	 * @param p_eventName is event in bundle to be tested for filtering
	 * @return TRUE if event can be directed to storage
	 */
	public boolean isLoggable(UamsLogEventBundle p_bundle, String p_eventName) {
		
		boolean retValue = false;
		Connection con = null;
		PreparedStatement pren = null;
		ResultSet rset = null;
		
		try {
			try {
				con = m_pool.getConnection();
				// The event code is the bundle's fully qualified class name, a dot, then the event
				// name; e.g. class a.b.Bundle with event login gives a.b.Bundle.login.
				String eventCode = p_bundle.getClass().getName() + "." + p_eventName;
					
				// SELECT <flag> FROM <table> WHERE <pk> = value
				StringBuffer sqlCmdBuf = new StringBuffer("SELECT ");
				// The table and column names are placed into the SQL text; only the event code is
				// a bound parameter.
				sqlCmdBuf.append(m_table_flag).append(" FROM ")
					.append(m_table)
					.append(" WHERE ").append(m_table_pk).append("=?");
				
				pren = con.prepareStatement(sqlCmdBuf.toString());
				pren.setString(1,eventCode);
				
				rset = pren.executeQuery();
				
				// A missing row means not loggable; a nonzero flag means loggable.
				if(rset.next()) {
					retValue = rset.getShort(m_table_flag) != 0;
				}
				else
					retValue = false;
			}
			finally {
				if (pren != null) pren.close();
				if (rset != null) rset.close();
				// The connection goes back to the pool on every path, including failed queries.
				if (con != null) m_pool.releaseResource(con);
			}
				
		} catch (SQLException exc) {
		    System.out.println(exc.getMessage());
		    exc.printStackTrace();
		} catch (Exception ex) {
		    System.out.println(ex.getMessage());
		    ex.printStackTrace();
		}
		
		return retValue;
	}
}

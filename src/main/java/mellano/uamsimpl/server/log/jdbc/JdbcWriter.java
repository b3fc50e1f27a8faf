package mellano.uamsimpl.server.log.jdbc;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uamsimpl.server.log.LogFormatter;
import mellano.uamsimpl.server.log.LogWriter;
import mellano.uamsimpl.shared.utils.JDBCConnectionPool;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Implement a JDBC writer.
 * The Writer gets a parsed config of the JDBC (inherently, column number is given)
 * supplying it with a method:
 * <ul>
 * 		<li>write() - for a log formatter, will write using a parsed config.
 * </ul>
 * <p>
 * <b>Configuration</b>: A LogWriter (this class) gets
 * a parsed object describing the JDBC (columns and their order) - an array of
 * JdbcEntryInfo objects. The first column receives a partition number.
 * 
 */
public class JdbcWriter implements LogWriter {
	public static String TABLE 		= "table";		// JDBC table name to write into
	public static String JDBC_POOL 	= "pool";		// JDBC connection pool
	
	private JDBCConnectionPool m_conP = null;
	private String m_statementStr;
	JdbcEntryInfo[] m_storageInfo;
	private String tblname;

    /**
     * The statement has one more placeholder than there are fields; e.g. 12 fields give 13
     * markers, with the first one for the partition number. The table name is pasted into the SQL
     * text unchanged.
     */
    public JdbcWriter(Properties p_props, JdbcEntryInfo[] p_storageInfo) throws UamsOperationException {

		m_storageInfo = p_storageInfo;
		m_conP = (JDBCConnectionPool) p_props.get(JDBC_POOL);
		tblname = p_props.getProperty(TABLE);
		StringBuffer preP = new StringBuffer("insert into ");
		preP.append(p_props.getProperty(TABLE));
		preP.append(" values(?");
		for (int i=1; i < m_storageInfo.length + 1; i++) {
			preP.append(",?");
		}
		preP.append(")");
		m_statementStr = preP.toString();
    }

    /**
     * Write to JDBC
     */
    public void write(LogFormatter p_record) throws UamsOperationException {
	    Connection con = null;
	    boolean connAutoCommit = false;
	    PreparedStatement pren = null;

	    try {
			Date lDate = null;
			con = (Connection) m_conP.getIndividualResource();
			// The connection's own auto-commit setting is saved and forced on so each insert
			// commits by itself; the finally block restores it before the connection goes back to
			// the pool.
			connAutoCommit = con.getAutoCommit();
			if(!connAutoCommit) con.setAutoCommit(true);
			pren = con.prepareStatement(m_statementStr);
			int length = m_storageInfo.length;

			// Field i-1 of the record and of the storage info goes to parameter i+1, because
			// parameter 1 is the partition number.
			for (int i = 1; i < length + 1; i++) {
				int paramIndex = i + 1;
				int sqlType = -1;
				try {
					switch (m_storageInfo[i - 1].getType()) {
						case JdbcEntryInfo.BYTES :
							sqlType = Types.VARBINARY;
							byte[] b = p_record.getByteArray(i - 1);
	
							if (b == null)
								pren.setNull(paramIndex, sqlType);
							else
								pren.setBytes(paramIndex, b);
							break;
						// lDate keeps the time of the last DATE or TIMESTAMP field and later
						// decides the partition number.
						case JdbcEntryInfo.DATE :
							sqlType = Types.TIMESTAMP;
							long millis = p_record.getLong(i - 1);
							lDate = new Date(millis);
							pren.setDate(paramIndex, lDate);
							break;
						// Binds the raw millisecond count as a long, not as a date value.
						case JdbcEntryInfo.TIMESTAMP :
							sqlType = Types.TIMESTAMP;
							millis = p_record.getLong(i - 1);
							lDate = new Date(millis);
							pren.setLong(paramIndex, millis);
							break;
						case JdbcEntryInfo.DOUBLE :
							sqlType = Types.DOUBLE;
							pren.setDouble(paramIndex, p_record.getDouble(i - 1));
							break;
						case JdbcEntryInfo.INT :
							sqlType = Types.INTEGER;
							pren.setInt(paramIndex, p_record.getInt(i - 1));
							break;
						case JdbcEntryInfo.LONG :
							sqlType = Types.NUMERIC;
							pren.setLong(paramIndex, p_record.getLong(i - 1));
							break;
						case JdbcEntryInfo.OBJECT :
							sqlType = Types.JAVA_OBJECT;
	
							Object obj = p_record.getObject(i - 1);
	
							if (obj == null)
								pren.setNull(paramIndex, sqlType);
							else
								pren.setObject(paramIndex, obj);
							break;
						case JdbcEntryInfo.STRING :
							sqlType = Types.VARCHAR;
	
							String s = p_record.getString(i - 1);
	
							if (s == null)
								pren.setNull(paramIndex, sqlType);
							else
								pren.setString(paramIndex, s);
							break;
						default :
					}
				} catch (UamsIllegalArgumentException exc) {
					// A value the formatter cannot supply becomes SQL NULL; an sqlType of -1 means
					// the type had no case above, so nothing is bound.
					if(sqlType != -1) pren.setNull(paramIndex, sqlType);
				} catch (SQLException exc) {
					String nestedMessage = UamsException.getNestedMessage("write: SQL error: ", exc);
					System.out.println(nestedMessage);
					throw new UamsOperationException(nestedMessage);
				}
			}
			pren.setInt(1, getPartitionNumber(lDate));
			pren.executeUpdate();

	    } catch (Exception e) {
		    // Every failure ends here, including the wrapped SQL errors above, and reaches the
		    // caller as UamsOperationException: the record was not stored.
		    throw new UamsOperationException(UamsException.getNestedMessage("JdbcWriter.write failure: ", e));
	    } finally {
			if(pren != null) try { pren.close(); } catch (Exception e){}
	    	if (con != null) {
				// Turns auto-commit back off only if it was off when the connection was borrowed.
				try { if (!connAutoCommit) con.setAutoCommit(false); } catch (Exception e) {}   
	    		m_conP.releaseResource(con);
	    	}
	    }
	}
	
	/**
	 * Returns the GMT calendar month, 0 for January to 11 for December; e.g. a time in March gives
	 * 2. With no date field written it returns 1.
	 */
	private int getPartitionNumber(Date p_DATE) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		if(p_DATE != null) 	{
			calendar.setTime(p_DATE);
			return calendar.get(Calendar.MONTH);
		}
		return 1;
	}
}

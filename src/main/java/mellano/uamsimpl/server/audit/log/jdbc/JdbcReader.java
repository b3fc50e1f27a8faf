/*
 * Reads audit log events back from a database table. init resolves the storage configuration,
 * table name and connection pool from module properties. read turns an optional filter into a SQL
 * where clause, runs the query and rebuilds one UamsLogEventImpl per row. Each row's mandatory
 * fields come from column positions in the config's mandatory position map, and the bundle read
 * from one of them selects the attribute-to-position map that drives the optional attributes. The
 * type code of each storage field chooses the JDBC getter for its attribute, and read depends on
 * state that only a successful init sets.
 */
package mellano.uamsimpl.server.audit.log.jdbc;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.log.UamsLogEvent;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.log.UamsLogEventImpl;
import mellano.uams.log.UamsLogEventInfo;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.audit.log.LogReader;
import mellano.uamsimpl.server.log.LogStorageConfig;
import mellano.uamsimpl.server.log.jdbc.JdbcEntryInfo;
import mellano.uamsimpl.shared.filter.HashSymbolTable;
import mellano.uamsimpl.shared.filter.SQLFilterParser;
import mellano.uamsimpl.shared.utils.JDBCConnectionPool;
import mellano.uamsimpl.shared.utils.UamsArrayEnumeration;
import mellano.uamsimpl.shared.utils.UamsInitializable;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * JdbcReader
 *
 */
public class JdbcReader implements LogReader, UamsInitializable {

    /**
     * Property keys read by init; the table, pool and storage config keys are required, while the
     * name map key is optional.
     */
    public static String PN_TABLE = "table.name";
    public static String PN_JDBC_POOL = "jdbc.pool";
    public static String PN_NAME_MAP = "name.map";
    public static final String PN_STORAGE_CONFIG = "storage.config";

    protected LogStorageConfig config = null;
    private JDBCConnectionPool m_conP = null;
    /**
     * Storage field descriptors indexed by attribute position; read uses their type code to choose
     * the JDBC getter for each optional attribute.
     */
    JdbcEntryInfo[]   m_storageInfo;
    String name_map;
    /**
     * Zero-based column positions of the mandatory fields; read addresses the last ten entries
     * counted from the end, which is why init rejects a map with fewer than ten.
     */
    int mandatoryAttrPoss [] = null;
    private String tblname;

    public void init(UamsModuleManagmentContext mmc, UamsConfigProperties props)
            throws UamsOperationException {
        // Lookup required service.
        String configName = props.getString(PN_STORAGE_CONFIG, null);
        // Each required setting is checked in turn, and the first missing or unresolved one aborts
        // init with a UamsConfigurationException naming it.
        if (configName == null) {
            throw new UamsConfigurationException("Not configured : " + PN_STORAGE_CONFIG);
        }

        config = (LogStorageConfig)mmc.lookup(configName);
        if (config == null) {
            throw new UamsConfigurationException("JDBC storage config " + configName + " was not found.");
        }
    
        String tmpTblName = props.getString (PN_TABLE, null);
        if (tmpTblName == null) {
            throw new UamsConfigurationException("Not configured : " + PN_TABLE);
        }
        // Only the table name is trimmed, and read appends it as-is after the select.
        tblname = tmpTblName.trim ();
    
        String poolname = props.getString(PN_JDBC_POOL, null);
        if (poolname == null) {
            throw new UamsConfigurationException("Not configured : " + PN_JDBC_POOL);
        }
        m_conP = (JDBCConnectionPool) mmc.lookup(poolname);
        if (m_conP == null) {
            throw new UamsConfigurationException("Not found service " + poolname);
        }
        // Without a configured name map, the filter symbol table is built from an empty string.
        this.name_map = props.getString (PN_NAME_MAP, "");
        m_storageInfo = (JdbcEntryInfo[])config.getStorageFields ();
        if (m_storageInfo == null)
            throw new UamsConfigurationException("Can not create JdbcReader with null storage info.");
        mandatoryAttrPoss = config.getMandatoryAttrPosMap ();
        if ((mandatoryAttrPoss == null)||(mandatoryAttrPoss.length < 10))
            throw new UamsConfigurationException("Log storage info does not define the mandatory attributes to positions mapping.");
    }

    public UamsEnumeration read (String filter, long limit)
            throws UamsOperationException {
        
        ArrayList result = new ArrayList();
	// With a null filter the statement stays a select of the whole table; limit never enters the
	// SQL and is applied only while iterating rows.
	StringBuffer sb = new StringBuffer ("select * from ");
        sb.append (this.tblname);
	Connection conn = null;
        PreparedStatement ps = null;
        boolean more_records = true;
        long recno = 0;
        String query = null;
        if (filter != null) {
            SQLFilterParser parser = new SQLFilterParser(new HashSymbolTable(this.name_map));
	    try {
        	// The filter expression is translated into a SQL condition using the name map; a parse
        	// failure surfaces as UamsOperationException carrying the nested message.
        	query = parser.convert (filter);    
        	sb.append (" where ").append(query);
	    }
	    catch (UamsIllegalArgumentException ex) {
        	throw new UamsOperationException (UamsException.getNestedMessage (ex));
	    }
        }
	try {
	
	    // The connection is borrowed from the pool here and handed back to the pool in the finally
	    // block.
	    conn = (Connection) this.m_conP.getIndividualResource ();
	    ps = conn.prepareStatement (sb.toString ());
	    ResultSet rs = ps.executeQuery ();
    	    UamsLogEvent event;
    	    // rs.next() is evaluated before the limit flag. With limit 2, row one gives recno 1,
    	    // and row two gives recno 2 and clears more_records; the next test still advances the
    	    // cursor, but the loop then ends with two events collected.
    	    while (rs.next () && more_records) {
        	++recno;
        	// the record reaching the limit is still returned
        	if (limit > 0 && recno >= limit)
            	    more_records = false;
        	UamsLogEventBundle bundle;
        	// Entries are counted from the end, in LogFormatter's order: last is timestamp, then
        	// event id, bundle (source name), severity, facility, user, host, process, system and
        	// session id. The local names below differ: facility holds the severity, subfacility
        	// the facility, accessId the user, parameters the host, severity the process and
        	// status the system. The stored positions are zero-based, hence + 1 for the JDBC column.
        	bundle = UamsLogEventBundle.getBundle (rs.getString (mandatoryAttrPoss[mandatoryAttrPoss.length - 3] + 1));
        	// Positions of the optional attributes for this bundle, indexed by attribute id; a
        	// negative entry means the attribute has no column and is skipped.
        	int attrPos[] = (int []) config.getAttrToPosMap().get(bundle);
                double dval;
                long lval;
                String sval;
                int    eventId = rs.getInt (mandatoryAttrPoss[mandatoryAttrPoss.length - 2] + 1);
                int facility = rs.getInt (mandatoryAttrPoss[mandatoryAttrPoss.length - 4] + 1);
                int subfacility = rs.getInt (mandatoryAttrPoss[mandatoryAttrPoss.length - 5] + 1);
                long timestamp = rs.getLong (mandatoryAttrPoss[mandatoryAttrPoss.length - 1] + 1);
                String parameters = rs.getString (mandatoryAttrPoss[mandatoryAttrPoss.length - 7] + 1);
                String severity = rs.getString (mandatoryAttrPoss[mandatoryAttrPoss.length - 8] + 1);
                String status = rs.getString (mandatoryAttrPoss[mandatoryAttrPoss.length - 9] + 1);
                String accessId = rs.getString (mandatoryAttrPoss[mandatoryAttrPoss.length - 6] + 1);
                String sessionId = rs.getString (mandatoryAttrPoss[mandatoryAttrPoss.length - 10] + 1);
                event  = new UamsLogEventImpl(eventId, bundle, timestamp, accessId, sessionId, facility, subfacility, status, parameters, severity);
                UamsLogEventInfo info;
        	info = bundle.getEventInfo (eventId);
        	int attr;
        	// nextAttrId walks the attribute ids in the event's attribute mask, starting after -1
        	// and returning -1 once none remain, which ends the loop.
        	attr = UamsLogEventBundle.nextAttrId (info.attrMask, -1);
        	while (attr != -1) {
                    int pos;
                    pos = attrPos[attr];
                    if (pos < 0) {
                	attr = UamsLogEventBundle.nextAttrId (info.attrMask, attr);
                	continue;
                    }
                    try {
                        // storage field type codes
                        switch (m_storageInfo[pos].getType()) {
                        case JdbcEntryInfo.STRING:
                		// Optional attribute columns are read at pos + 2, one further than the pos
                		// + 1 used for mandatory fields; for example, position 0 maps to column 2.
                		sval = rs.getString(pos + 2);
                		// wasNull leaves an attribute whose column is SQL NULL unset on the event
                		// instead of storing the getter's default value.
                		if (!rs.wasNull())
                                    event.setString(attr, sval);
                		break;
                        case JdbcEntryInfo.BYTES:
                		byte[] data = rs.getBytes(pos + 2);
                		if (!rs.wasNull())
                                    event.setByteArray(attr, data);
                		break;
                        // DATE and TIMESTAMP columns are both stored on the event as long epoch
                        // milliseconds through setLong.
                        case JdbcEntryInfo.DATE:
                		java.sql.Date date = rs.getDate(pos + 2);
                		if (!rs.wasNull())
                                    event.setLong(attr, date.getTime());
                		break;
                        case JdbcEntryInfo.TIMESTAMP:
                		java.sql.Timestamp tmstmp = rs.getTimestamp(pos + 2);
                		if (!rs.wasNull())
                                    event.setLong(attr, tmstmp.getTime());
                		break;
                        case JdbcEntryInfo.INT:
                		// INT values pass through the long lval and are cast back to int for
                		// setInt.
                		lval = rs.getInt(pos + 2);
                		if (!rs.wasNull())
                                    event.setInt(attr, (int)lval);
                		break;
                        case JdbcEntryInfo.DOUBLE:
                		dval = rs.getDouble(pos + 2);
                		if (!rs.wasNull())
                                    event.setDouble(attr, dval);
                		break;
                        case JdbcEntryInfo.LONG:
                		lval = rs.getLong(pos + 2);
                		if (!rs.wasNull())
                                    event.setLong(attr, lval);
                		break;
                        case JdbcEntryInfo.OBJECT:
                		Object obj = rs.getObject(pos + 2);
                		if (!rs.wasNull())
                                    event.setObject(attr, obj);
                		break;
                        } // switch
                    }
                    catch (UamsIllegalArgumentException ie) {
                	// A value the event rejects is only logged; the remaining attributes are still
                	// filled, and the event is still added.
                	DebugLog.log ("N/A", "Illegal argument for event " + event.getEventID() + " at position " + pos);
                    }
                    attr = UamsLogEventBundle.nextAttrId (info.attrMask, attr);
		}
        	result.add(event);
    	    }
        }
        catch (SQLException ex) {
            // SQL failures are logged and rethrown as UamsOperationException with an explanatory
            // prefix, and any other exception is handled the same way without the prefix.
            String msg = UamsException.getNestedMessage ("SQL error while reading events: ", ex);
            DebugLog.log ("N/A", "Failed to read events: " + msg);
            throw new UamsOperationException(msg);
        }
        catch (Exception ex) {
            String msg = UamsException.getNestedMessage (ex);
            DebugLog.log ("N/A", "Failed to read events: " + msg);
            throw new UamsOperationException (msg);
        }
        finally {
            if (ps != null) {
	        // Errors on close are ignored, so the connection below is still released to the pool.
	        try { ps.close (); } catch (Exception ex) {}
            }
            if (conn != null) {
        	this.m_conP.releaseResource(conn);
            }
	}
        // The collected events are returned as an array enumeration; when an exception occurs, no
        // partial result is returned.
        return (new UamsArrayEnumeration (result.toArray()));
    }
}

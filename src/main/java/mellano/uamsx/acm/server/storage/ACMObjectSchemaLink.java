/*
 * Base storage for ACM objects built on GenericObjectSchemaLink. To create an object it takes a
 * fresh OID from a database sequence and inserts an OID-table row. It then delegates the
 * type-specific row to myAddObject and finally inserts a name-table row that links the object to
 * its parent namespace, all in one manual transaction. Every row it writes carries the same four
 * control fields from fillControlFields, whose values come from the configuration read in init.
 * Subclasses override myAddObject and mySetObject to store extra columns while reusing this flow.
 */
package mellano.uamsx.acm.server.storage;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uamsimpl.server.obj.storage.rdbms.GenericObjectSchemaLink;
import mellano.uamsimpl.shared.utils.rdbms.UamsRdbmsHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ACMObjectSchemaLink extends GenericObjectSchemaLink {

    /**
     * Operator id written when the session supplies none.
     */
    public static final int OPERATOR_ID = 0;
    public static final String APPLICATION_ID = "SEC";
    public static final String DL_SERVICE_CODE = "UAMS";

    public static final String PN_APPLICATION_ID = "application.id";
    public static final String PN_DL_SERVICE_CODE = "dlservice.code";
    public static final String PN_DL_UPDATE_STAMP = "dlupdate.stamp";

    /**
     * Filled only by init, so init must run before any write, or the control fields are written as
     * null strings and stamp 0.
     */
    protected String m_application_id;
    protected String m_dl_service_code;
    protected int m_dl_update_stamp;

    public void init(UamsModuleManagmentContext mc, UamsConfigProperties cp) throws UamsOperationException {
        super.init(mc, cp);
        m_application_id = cp.getString(PN_APPLICATION_ID, APPLICATION_ID);
        m_dl_service_code = cp.getString(PN_DL_SERVICE_CODE, DL_SERVICE_CODE);
        // The default of -1 lets fillControlFields pick the stamp per operation instead of using a
        // fixed value.
        m_dl_update_stamp = cp.getInt(PN_DL_UPDATE_STAMP, -1);
    }

    /**
     * Creates obj under its trimmed name and throws UamsDuplicationException if that name already
     * resolves. An SQLException whose vendor code equals oidDuplicateViolation also becomes a
     * duplication. Other SQL errors become JDBC_ERROR and any other exception UNKNOWN_ERROR. Each
     * of these rolls the work back, and auto-commit is switched back on in every case.
     */
    public void addObject(Object sessionContext, Connection connection, UamsObject obj, int oidDuplicateViolation)
            throws UamsException {
        // Auto-commit is off so the three inserts commit or roll back as one unit.
        setAutoCommit(connection, false);
        PreparedStatement pstmt = null;
        long oid = -1;
        try {
            try {
                String s = obj.getName().trim();

                // names[0] is stored as the short name in the name table, and names[1] is looked
                // up as the parent namespace.
                String names[] = splitName(s);
                try {
                    // A not-found result leaves oid at -1 and is swallowed; any other value means
                    // the name is already taken.
                    oid = getObjectOID(sessionContext, connection, s);
                } catch (UamsNotFoundException e) {
                }
                if (oid != -1) {
                    throw new UamsDuplicationException("Uams object " + s + " already exists.");
                }

                oid = getFreeId(sessionContext, connection);
                boolean isInsert = true;

                try {
                    // OID-table row: the OID at 1, the control fields at 2 to 5 and the object
                    // type at 6.
                    String sql = "insert into " + m_oid_table + " values ( ?, SYSDATE, SYSDATE, ?, ?, ?, ?, ?)";
                    pstmt = connection.prepareStatement(sql);
                    fillControlFields(sessionContext, pstmt, 2, isInsert);
                    pstmt.setLong(1, oid);
                    pstmt.setString(6, m_type);

                    pstmt.executeUpdate();
                } finally {
                    if (pstmt != null)
                        pstmt.close();
                }

                // The type-specific row must follow the OID row and precede the name row; a
                // failure there rolls back the OID row too.
                myAddObject(sessionContext, connection, oid, obj);

                try {
                    long refOID = -1;
                    // the root folder "$" refers to itself
                    if (s.equals("$")) {
                        refOID = oid;
                    } else {
                        refOID = getObjectOID(sessionContext, connection, names[1]);
                    }
                    if (refOID == -1) {
                        throw new UamsNotFoundException("Namespace " + names[1] + " was not found");
                    }
                    // Name-table row: the parent OID at 1, the short name at 2, the control fields
                    // at 3 to 6, the full name at 7 and the object's own OID at 8.
                    String sql = "insert into " + m_name_table + " values( ?, ?, SYSDATE, SYSDATE, ?, ?, ?, ?, ?, ?)";
                    pstmt = connection.prepareStatement(sql);
                    fillControlFields(sessionContext, pstmt, 3, isInsert);
                    pstmt.setLong(1, refOID);
                    pstmt.setString(2, names[0]);

                    pstmt.setString(7, s);
                    pstmt.setLong(8, oid);
                    pstmt.executeUpdate();

                } finally {
                    pstmt.close();
                }
                // Commits only after all three inserts have succeeded.
                connection.commit();

            } catch (java.sql.SQLException e) {
                String msg = UamsException.getNestedMessage(null, e);
                if (e.getErrorCode() == oidDuplicateViolation) {
                    throw new UamsDuplicationException(msg);
                } else {
                    throw new UamsOperationException(UamsOperationException.JDBC_ERROR, msg);
                }
            } catch (UamsException ex) {
                // Rethrown as is, so UamsExceptions are not rewrapped as UNKNOWN_ERROR by the next
                // clause.
                throw ex;
            } catch (Exception eex) {
                throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(null, eex));
            }
        } catch (UamsException ex) {
            // Errors from the rollback itself are ignored so that the original exception is the
            // one reported.
            try {
                if (connection != null)
                    connection.rollback();
            } catch (java.sql.SQLException e) {
            }
            throw ex;
        } finally {
            setAutoCommit(connection, true);
        }
    }

    /**
     * Takes the next value of the m_free_oid_sequence sequence through DUAL. It returns -1 if the
     * query yields no row and turns SQL errors into JDBC_ERROR.
     */
    protected long getFreeId(Object sessionContext, Connection connection) throws UamsOperationException {
        Statement stmt = null;
        ResultSet res = null;
        long oid = -1;
        try {
            try {
                stmt = connection.createStatement();
                res = stmt.executeQuery("select " + m_free_oid_sequence + ".NEXTVAL from DUAL");
                // read by position: only Oracle labels the column NEXTVAL
                if (res.next())
                    oid = res.getLong(1);

            } finally {
                if (res != null)
                    res.close();
                if (stmt != null)
                    stmt.close();
            }
            return oid;
        } catch (java.sql.SQLException e) {
            throw new UamsOperationException(UamsOperationException.JDBC_ERROR, UamsException.getNestedMessage(e));
        }
    }

    /**
     * Base row layout: the OID, two dates, the control fields at 2 to 5 and a null SER_DATA, which
     * updateObject then fills.
     */
    protected void myAddObject(Object sessionContext, Connection connection, long oid, UamsObject obj)
            throws UamsException, SQLException, Exception {
        PreparedStatement pstmt = null;

        try {
            String sql = "insert into " + m_table + " values( ?, SYSDATE, SYSDATE, ?, ?, ?, ?, null )";
            pstmt = connection.prepareStatement(sql);
            fillControlFields(sessionContext, pstmt, 2, true);
            pstmt.setLong(1, oid);
            pstmt.executeUpdate();

            UamsRdbmsHelper.updateObject(connection, m_table, "OID", new Long(oid),
                    "SER_DATA", obj, m_serdata);

        } finally {
            if (pstmt != null)
                pstmt.close();
        }
    }

    protected void mySetObject(Object sessionContext, Connection connection, long oid, UamsObject obj)
            throws UamsException, SQLException, Exception {

        PreparedStatement pstmt = null;
        try {
            String sql = "update "
                    + m_table
                    + " set SYS_UPDATE_DATE=SYSDATE, OPERATOR_ID=?, APPLICATION_ID=?, DL_SERVICE_CODE=?, DL_UPDATE_STAMP=? where OID=";
            // The OID is concatenated into the SQL text, so only the control fields are bound, as
            // parameters 1 to 4.
            pstmt = connection.prepareStatement(sql + oid);
            fillControlFields(sessionContext, pstmt, 1, false);
            pstmt.executeUpdate();
            UamsRdbmsHelper.updateObject(connection, m_table, "OID", new Long(oid),
                    "SER_DATA", obj, m_serdata);

        } finally {
            if (pstmt != null)
                pstmt.close();
        }
    }

    /**
     * Binds four consecutive parameters starting at i: operator, application id, service code and
     * update stamp. The operator comes from the "OperatorID" property of a UamsSession when that
     * property is non-null, and is 0 otherwise. The stamp is narrowed to short, so a configured
     * 70000 is written as 4464. Example: with the default -1, an insert writes 0 and an update
     * writes 1, while a configured 5 is written as 5 for both.
     */
    protected void fillControlFields(Object sessionContext, PreparedStatement pstmt, int i, boolean isInsert)
            throws SQLException, UamsException {

        int uid = OPERATOR_ID;
        if (sessionContext instanceof UamsSession) {
            Integer operatorId = (Integer) ((UamsSession) sessionContext).getProperty("OperatorID");
            if (operatorId != null) {
                uid = operatorId.intValue();
            }
        }
        pstmt.setInt(i++, uid);
        pstmt.setString(i++, m_application_id);
        pstmt.setString(i++, m_dl_service_code);
        // a negative configured stamp means 0 for inserts and 1 for updates
        short dl_update_stamp = (short) m_dl_update_stamp;
        pstmt.setShort(
                i++,
                (dl_update_stamp < 0) ? (dl_update_stamp = isInsert ? (short) 0
                        : (short) 1) : dl_update_stamp);

    }
}

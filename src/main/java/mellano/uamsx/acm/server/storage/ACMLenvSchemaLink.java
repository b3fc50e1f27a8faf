/*
 * Stores logical environment objects in relational tables. Each row in m_table holds the control
 * fields, the OID of the referenced environment, a business entity id and the serialized object in
 * SER_DATA. On writes, the environment name carried by the object is resolved to an OID through
 * getObjectOID. On reads, the stored OID is turned back into a name by reading PATH from
 * m_name_table, and that name is set on the deserialized object. The inherited addObject calls
 * myAddObject after the OID-table row exists and before the name row, inside its transaction.
 */
package mellano.uamsx.acm.server.storage;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsVerificationException;
import mellano.uamsimpl.shared.utils.UamsVectorEnumeration;
import mellano.uamsimpl.shared.utils.rdbms.UamsRdbmsHelper;
import mellano.uamsx.acm.shared.obj.ACMLogicEnvironment;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class ACMLenvSchemaLink extends ACMObjectSchemaLink {

    
    /**
     * Resolves the environment name held by lenv to its OID. A not-found lookup becomes a
     * UamsVerificationException that names both the environment and the logical environment, so a
     * dangling reference is reported as invalid data rather than as a missing object.
     */
    protected long getEnvOid(Object sessionContext, Connection connection, long lenvOid, ACMLogicEnvironment lenv)
            throws UamsVerificationException, UamsOperationException {
        String refName = lenv.getEnvironment();
        try {
            return getObjectOID(sessionContext, connection, refName);
        } catch (UamsNotFoundException e) {
            String msg = "Illegal environment name " + refName + " at logical environment " + lenv.getName();
            msg = UamsException.getNestedMessage(msg, e);
            throw new UamsVerificationException(msg);
        }
    }

    /**
     * Reads PATH from the name-table row whose OID equals refOID. If no row matches, it throws
     * UamsVerificationException, so a null result can only come from a stored null PATH.
     */
    protected String getEnvName(Object sessionContext, Connection connection, long refOID, ACMLogicEnvironment lenv)
            throws UamsVerificationException, UamsException, SQLException {
        PreparedStatement pstmt = null;
        ResultSet res = null;
        String refName = null;
        try {
            pstmt = connection.prepareStatement("select PATH from " + m_name_table + " where OID=?");
            pstmt.setLong(1, refOID);
            res = pstmt.executeQuery();
            if (res.next()) {
                refName = res.getString("PATH");
            } else {
                throw new UamsVerificationException("Logic environment " + lenv.getName()
                        + " has illegal environment reference " + refOID);
            }

        } finally {
            if (res != null)
                res.close();
            if (pstmt != null)
                pstmt.close();
        }

        return refName;
    }

    protected void myAddObject(Object sessionContext, Connection connection, long objOid, UamsObject obj)
            throws UamsException, SQLException, Exception {
        PreparedStatement pstmt = null;
        ACMLogicEnvironment lenv = (ACMLogicEnvironment) obj;
        // Resolving the reference before the insert means an unknown environment name fails before
        // any row is written to m_table.
        long refOID = getEnvOid(sessionContext, connection, objOid, lenv);

        try {
            // Seven placeholders: OID at 1, the four control fields at 2 to 5, the environment OID
            // at 6 and the business entity at 7; SER_DATA starts as null.
            String sql = "insert into " + m_table + " values( ?, SYSDATE, SYSDATE, ?, ?, ?, ?, ?, ?, null )";
            pstmt = connection.prepareStatement(sql);
            fillControlFields(sessionContext, pstmt, 2, true);
            pstmt.setLong(1, objOid);
            pstmt.setLong(6, refOID);
            pstmt.setString(7, lenv.getBusinessEntity());
            pstmt.executeUpdate();

            // The serialized object is written by a second statement against the row just
            // inserted, located by its OID.
            UamsRdbmsHelper.updateObject(connection, m_table, "OID", new Long(objOid),
                    "SER_DATA", obj, m_serdata);

        } finally {
            if (pstmt != null)
                pstmt.close();
        }
    }

    protected void mySetObject(Object sessionContext, Connection connection, long objOid, UamsObject obj)
            throws UamsException, SQLException, Exception {
        PreparedStatement pstmt = null;
        ACMLogicEnvironment lenv = (ACMLogicEnvironment) obj;
        // The reference is resolved before the update, so an unknown environment name leaves the
        // stored row untouched.
        long refOID = getEnvOid(sessionContext, connection, objOid, lenv);
        try {
            String sql = "update "
                    + m_table
                    + " set SYS_UPDATE_DATE=SYSDATE, OPERATOR_ID=?, APPLICATION_ID=?, DL_SERVICE_CODE=?, DL_UPDATE_STAMP=?, ENVIRONMENT_OID=?, BEID=? where OID=?";
            pstmt = connection.prepareStatement(sql);

            // Starting at 1, the control fields take parameters 1 to 4, which leaves 5 to 7 for
            // the environment OID, the BEID and the WHERE key; isInsert false makes a negative
            // configured stamp write 1.
            fillControlFields(sessionContext, pstmt, 1, false);

            pstmt.setLong(5, refOID);
            pstmt.setString(6, lenv.getBusinessEntity());

            pstmt.setLong(7, objOid);
            pstmt.executeUpdate();

            UamsRdbmsHelper.updateObject(connection, m_table, "OID", new Long(objOid),
                    "SER_DATA", obj, m_serdata);

        } finally {
            if (pstmt != null)
                pstmt.close();
        }
    }

    protected UamsObject myGetObject(Object sessionContext, Connection connection, long objOid, String objName)
            throws UamsException, SQLException, Exception {

        ACMLogicEnvironment lenv = null;
        long refOID = 0;
        PreparedStatement pstmt = null;
        ResultSet res = null;
        try {
            // Only the environment OID and the serialized form are read, because the environment
            // name is not kept in m_table and is rebuilt from the name table.
            pstmt = connection.prepareStatement("select ENVIRONMENT_OID, SER_DATA from " + m_table + " where OID=?");
            pstmt.setLong(1, objOid);
            res = pstmt.executeQuery();
            if (!res.next())
                throw new UamsNotFoundException("Uams object with OID " + objOid + " was not found.");
            refOID = res.getLong("ENVIRONMENT_OID");
            lenv = (ACMLogicEnvironment) UamsRdbmsHelper.getObject(res, "SER_DATA");

        } finally {
            if (res != null)
                res.close();
            if (pstmt != null)
                pstmt.close();
        }
        // Runs after both statements are closed; a reference with no name row surfaces here as
        // UamsVerificationException.
        lenv.setEnvironment(getEnvName(sessionContext, connection, refOID, lenv));
        return lenv;
    }

    /**
     * Lists at most maxItems logical environments from m_table_view, each with its environment
     * name restored. A non-null filter is appended verbatim as an extra SQL condition. Any
     * failure, including a dangling environment reference, is printed and rethrown as a JDBC_ERROR
     * UamsOperationException.
     */
    public UamsEnumeration enumObjects(Object sessionContext, Connection connection, String filter, long maxItems) throws UamsException {
        Vector v = null;

        try {
            Statement stmt = connection.createStatement();
            ResultSet res = null;
            try {
            // the root folder "$" is excluded from the listing
            res = stmt.executeQuery("select ENVIRONMENT_OID, SER_DATA from " + m_table_view + " where NOT PATH='" + "$" + "'" + (filter != null ? (" AND " + filter) : ""));
            v = new Vector();
            // With maxItems of 0 or less the loop body never runs and an empty enumeration is
            // returned.
            for (int i = 0; res.next() && i < maxItems; i++) {
                long objOid = res.getLong("ENVIRONMENT_OID");
                ACMLogicEnvironment lenv = (ACMLogicEnvironment) UamsRdbmsHelper.getObject(res, "SER_DATA");
                // Each row triggers a separate prepared query while the listing result set is
                // still open, so two cursors are live on the connection.
                lenv.setEnvironment(getEnvName(sessionContext, connection, objOid, lenv));
                v.addElement(lenv);
            }
            } finally {
                if (res != null)
                    res.close();
                stmt.close();
            }

        } catch (Exception e) {
            String msg = UamsException.getNestedMessage(null, e);
            System.out.println(msg);
            throw new UamsOperationException(UamsOperationException.JDBC_ERROR, msg);
        }

        // v is always assigned here, because every failure before its assignment leaves through
        // the catch block.
        return new UamsVectorEnumeration(v);
    }

}

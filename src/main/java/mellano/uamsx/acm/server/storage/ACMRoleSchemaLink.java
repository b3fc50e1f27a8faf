/*
 * Role storage that adds the role's scope, type and displayable name as separate columns of
 * m_table, next to the base control fields and the serialized role.
 */
package mellano.uamsx.acm.server.storage;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uamsimpl.shared.utils.rdbms.UamsRdbmsHelper;
import mellano.uamsx.acm.shared.obj.ACMRole;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ACMRoleSchemaLink extends ACMObjectSchemaLink {
    
    /**
     * Parameters: the OID at 1, the control fields at 2 to 5, the scope at 6, the type at 7 and
     * the displayable name at 8; SER_DATA starts as null and is filled by updateObject.
     */
    protected void myAddObject(Object sessionContext, Connection connection, long objOid, UamsObject obj)
    throws UamsException, SQLException, Exception {
        PreparedStatement pstmt = null;
        try {
            String sql = "insert into " +  m_table + " values( ?, SYSDATE, SYSDATE, ?, ?, ?, ?, ?, ?, ?, null )";
            pstmt = connection.prepareStatement(sql);
            fillControlFields(sessionContext, pstmt, 2, true);
            pstmt.setLong(1, objOid);
            // An object that is not an ACMRole fails this cast before the insert; through
            // addObject that becomes UNKNOWN_ERROR and the transaction is rolled back.
            ACMRole role = (ACMRole)obj;
            pstmt.setString(6, role.getScope());
            pstmt.setInt(7,role.getType());
            pstmt.setString(8, role.getDisplayableName());
            pstmt.executeUpdate();
    
            UamsRdbmsHelper.updateObject
                (connection,  m_table, "OID", new Long(objOid), "SER_DATA", obj, m_serdata);
    
        } finally {
            if (pstmt != null) pstmt.close();
        }
    }
    
    protected void mySetObject(Object sessionContext, Connection connection, long objOid, UamsObject obj)
    throws UamsException, SQLException, Exception {
    
        PreparedStatement pstmt =  null;
        try {
            String sql = "update "+ m_table +" set SYS_UPDATE_DATE=SYSDATE, OPERATOR_ID=?, APPLICATION_ID=?, "+
                    "DL_SERVICE_CODE=?, DL_UPDATE_STAMP=?, SCOPE_ID=?, TYPE=?, DISPLAYABLE_NAME=? where OID=";
            // The OID is part of the SQL text, so the control fields take 1 to 4 and the scope,
            // type and displayable name take 5 to 7.
            pstmt = connection.prepareStatement(sql +  objOid);
            fillControlFields(sessionContext, pstmt, 1, false);
            ACMRole role = (ACMRole)obj;
            pstmt.setString(5, role.getScope());
            pstmt.setInt(6,role.getType());
            pstmt.setString(7, role.getDisplayableName());
    
            pstmt.executeUpdate();
            UamsRdbmsHelper.updateObject
                (connection,  m_table, "OID", new Long(objOid),"SER_DATA", obj, m_serdata);
                    
        } finally {
            if (pstmt != null) pstmt.close();
        }
    }
    
}

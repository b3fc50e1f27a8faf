package mellano.uamsimpl.server.obj.storage.rdbms;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.UamsVectorEnumeration;
import mellano.uamsimpl.shared.utils.rdbms.UamsRdbmsHelper;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Object schema link which stores the serialized size of an object in the
 * "length" column and the object data in the "info" column through
 * UamsRdbmsHelper.
 */
public class DefaultExtObjSchemaLink implements ExtObjectSchemaLink
{
    // configuration property names
    public static final String PN_OBJECT_TABLE  = "object.table";
    public static final String PN_SERDATA_TYPE  = "serdata.type";
   
    // other fields
    protected int m_serdata = -1;
    protected String m_table =null;
    
    /** initialize the module based on configuration data.
     * the logical name of this module instance is supplied by the manager.
     * @param context - the management context through which the module communicates with the manager.
     * @param configuration - the module instance full configuration data.
     * @throws UamsConfigurationException
     */
    public void init(UamsModuleManagmentContext context, UamsConfigProperties configuration) 
        throws UamsConfigurationException
    {
        m_table = configuration.getString(PN_OBJECT_TABLE, null);
        
        if (m_table == null) {
            throw new UamsConfigurationException("Object table name not configured.");
        }

        m_serdata = configuration.getInt(PN_SERDATA_TYPE, 0);
    }

    /**
     * sets the auto commit mode of the connection and returns the previous one.
     * @param conn
     * @param autoCommit
     * @return the previous auto commit mode.
     * @throws UamsOperationException
     */
    protected boolean setAutoCommit(Connection conn, boolean autoCommit)
        throws UamsOperationException
    {
        try {
            boolean oldAuto = conn.getAutoCommit();
            conn.setAutoCommit(autoCommit);
            return oldAuto;
        }
        catch (SQLException e) {
            throw new UamsOperationException(UamsOperationException.JDBC_ERROR, UamsException.getNestedMessage(e));
        }
    }
    
    /** add an object to the data store. the connection can be associated with an existing transaction.
     * @param caller - the context in which the storage manager called the module.
     * @param connection - the existing data storage connection (from the caller home pool).
     * @param object - the object to add.
     * @param duplicationErrorCode - duplicate exception code in the "underlying" data storage.
     * @throws UamsDuplicationException - in case there is already such an object in the data store.
     * @throws UamsOperationException - in case of IO / SQL exception.
     */
    public void addObject(Object caller, java.sql.Connection connection, UamsObject object, int duplicationErrorCode)
        throws UamsException
    {
        // NOTE: we set internally autocommit to false 
        boolean old =setAutoCommit(connection, false);
    
        PreparedStatement ps = null;
        
        try {
            try {
                try {
                    ps = connection.prepareStatement("insert into "+ m_table+" values( ?, ?, null)");
                    ps.setString(1, object.getName());
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    ObjectOutputStream oos = new ObjectOutputStream(bos);
                    oos.writeObject(object);
                    oos.close();
                    ps.setInt(2, bos.toByteArray().length); // serialized  size
                    ps.executeUpdate();
                    
                    // now store the object data and commit
                    UamsRdbmsHelper.updateObject(connection,m_table, "name", object.getName().trim(), "info", object, m_serdata);
                    connection.commit();		
                }
                finally {
                    if (ps != null) {
                        ps.close();
                    }
                }
            }       
            catch (SQLException e) {
                if (e.getErrorCode() == duplicationErrorCode) {
                    throw new UamsDuplicationException(UamsException.getNestedMessage(e));
                }
                
                throw new UamsOperationException(UamsOperationException.JDBC_ERROR, UamsException.getNestedMessage(e));
            }
            catch (UamsException e) {
                throw e;
            }
            catch (Exception e) {
                throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e));				
            }
        }
        catch (UamsException e) {
            try {
               if (connection != null) {
                    connection.rollback();
               }
            }
            catch (SQLException inner) {
				// ignored, the original failure is reported
            }
            throw e;
        }
        finally {
            // reset auto commit mode back to the original one
            setAutoCommit(connection, old);
        }
    }
    
    /** gets an object from the data store. the connection can be associated with an existing transaction.
     * @param caller - the context in which the storage manager called the module.
     * @param connection - the existing data storage connection (from the caller home pool).
     * @param objectName - the object name.
     * @return the stored object.
     * @throws UamsNotFoundException
     * @throws UamsOperationException
     */
    public Object getObject(Object caller, java.sql.Connection connection, String objectName)
        throws UamsOperationException, UamsNotFoundException
    {
        Object object = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        boolean notFound = false;
        
        try {
            try {
                ps = connection.prepareStatement("select length, info from "+ m_table+" where name =?");
                ps.setString(1, objectName);
                
                rs = ps.executeQuery();
                if (rs.next()) {
                    object = UamsRdbmsHelper.getObject(rs, "info");
                }
                else {
                    notFound = true;
                }
            }
            finally {
                if (rs != null) {
                    rs.close();
                }
                if (ps != null) {
                    ps.close();
                }
            }
        }
        catch (Exception e) {                
            String msg = UamsException.getNestedMessage(e);
            System.out.println(msg);
            throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, msg);
        }

        if (notFound) {
            throw new UamsNotFoundException("object "+objectName+" was not found.");
        }

        return object;
    }
    
    /** sets an object in the data store. the connection can be associated with an existing transaction.
     * @param caller - the context in which the storage manager called the module.
     * @param connection - the existing data storage connection (from the caller home pool).
     * @param object - the object to set.
     * @throws UamsNotFoundException
     * @throws UamsOperationException
     */     
    public void setObject(Object caller, java.sql.Connection connection, UamsObject object)
        throws UamsException
    {
        // NOTE: we set internally autocommit to false 
        boolean old =setAutoCommit(connection, false);
       
        PreparedStatement ps = null;
        
        try {
            try {
                try {
                    ps = connection.prepareStatement("update " + m_table + " set length = ?  where name =?");
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    ObjectOutputStream oos = new ObjectOutputStream(bos);
                    oos.writeObject(object);
                    oos.close();
                    ps.setInt(1, bos.toByteArray().length); // serialized  size
                    ps.setString(2, object.getName());
                    
                    if (ps.executeUpdate() == 0) {
                        throw new UamsNotFoundException("Object "+object.getName()+" was not found.");
                    }
                    else {
                        UamsRdbmsHelper.updateObject(connection,m_table, "name", object.getName().trim(), "info", object,m_serdata);
                        connection.commit();
                    } 
                }
                finally {
                    if (ps != null) {
                        ps.close();
                    }
                }
            }
            catch (SQLException e) {
                throw new UamsOperationException(UamsOperationException.JDBC_ERROR, UamsException.getNestedMessage(e));
            }
            catch (UamsException e) {
                throw e;
            }
            catch (Exception e) {
                throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e));                    
            }
        }
        catch (UamsException e) {
            try {
                if (connection != null) {
                    connection.rollback();
                }
            }
            catch (SQLException inner) {
				// ignored, the original failure is reported
            }
            throw e;
        }
        finally {
            // reset auto commit mode back to the original one
            setAutoCommit(connection, old);
        }
				
    }
    
    /** delete an object from the data store. the connection can be associated with an existing transaction.
     * @param caller - the context in which the storage manager called the module.
     * @param connection - the existing data storage connection (from the caller home pool).
     * @param objectName - the object name.
     * @throws UamsNotFoundException
     * @throws UamsOperationException
     */ 
    public void deleteObject(Object caller, java.sql.Connection connection, String objectName)
        throws UamsOperationException, UamsNotFoundException
    {
        PreparedStatement ps = null;
        
        try {
            try {
                ps = connection.prepareStatement("delete from "+ m_table+" where name =?");
                
                ps.setString(1, objectName);
                
                if (ps.executeUpdate() == 0) {
                    throw new UamsNotFoundException("object "+objectName+" was not found.");
                }
            }
            finally {
                if (ps != null) {
                    ps.close();
                }
            }
        }
        catch (SQLException e) {
            throw new UamsOperationException(UamsOperationException.JDBC_ERROR, UamsException.getNestedMessage(e));
        }                
    }
    
    /** enum objects in the data store based on a filter string. the connection can be associated with an existing transaction.
     * @param caller - the context in which the storage manager called the module.
     * @param connection - the existing data storage connection (from the caller home pool).
     * @param filter - the filter string.
     * @param maxCount - the maximum number of objects to return. (a numeric limit).
     * @return a UamsEnumeration of UamsObject items.
     * @throws UamsOperationException
     */ 
    public UamsEnumeration enumObjects(Object caller, java.sql.Connection connection, String filter, long maxCount)
        throws UamsOperationException
    {		        
        Statement st = null;
        ResultSet rs = null;
        Vector members = null;
        
        try {
            try {
            st = connection.createStatement();
            rs = st.executeQuery("select  length, info from "+m_table + ((filter != null) ? " where "+filter : ""));
            members = new Vector();
            for (int i=0; rs.next() && i < maxCount ; i++) {
                Object object = UamsRdbmsHelper.getObject(rs, "info");
                members.addElement(object);
            }
            }
            finally {
            if (rs != null) {
                rs.close();
            }
            
            if (st != null) {
                st.close();
            }
            }
        }
        catch (Exception e) {					
            throw new UamsOperationException(UamsOperationException.JDBC_ERROR, UamsException.getNestedMessage(e));
        }
        
        return new UamsVectorEnumeration(members);
    }

    /** get objects names based on a filter string. the connection can be associated with an existing transaction.
     * @param caller - the context in which the storage manager called the module.
     * @param connection - the existing data storage connection (from the caller home pool).
     * @param filter - the filter string.
     * @param maxCount - the maximum number of objects to return. (a numeric limit).
     * @return a vector of string representing object names.
     * @throws UamsOperationException
     */ 
    public Vector getObjectsNames(Object caller, java.sql.Connection connection, String filter, long maxCount)
        throws UamsException
    {		
        Statement st = null;
        ResultSet rs = null;
        Vector members = null;
        
        try {
            try {
            st = connection.createStatement();
            rs = st.executeQuery("select name from "+m_table + ((filter != null) ? " where "+filter : ""));
            members = new Vector();
            for (int i=0; rs.next() &&  i < maxCount ; i++) {
                String name = rs.getString("name");
                members.addElement(name);
            }
            }
            finally {
            if (rs != null) {
                rs.close();
            }
            
            if (st != null) {
                st.close();
            }
            }
        }
        catch (Exception e) {					
            throw new UamsOperationException(UamsOperationException.JDBC_ERROR, UamsException.getNestedMessage(e));
        }
        
        return members;
    }
}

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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Object schema link which stores the serialized size of an object in the
 * "length" column and the serialized object bytes in the "info" column.
 */

public class DefaultLongRawSchemaLink implements ExtObjectSchemaLink
{
    public static final String PN_OBJECT_TABLE     = "object.table";
    
    // other fields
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
        throws UamsOperationException, UamsDuplicationException
    {
        PreparedStatement ps = null;

        try {
            try {
                ps = connection.prepareStatement("insert into "+ m_table+" values( ?, ?, ?)");
                ps.setString(1, object.getName());
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(bos);
                oos.writeObject(object);
                oos.close();
                byte[] dataArray = bos.toByteArray();
                ps.setInt(2, dataArray.length); // serialized  size
                ps.setBytes(3, dataArray);
                ps.executeUpdate();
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
        catch (Exception e) {
            throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e));				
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
                    byte[] data = new byte[rs.getInt("length")];
                    byte[] dataArray = rs.getBytes("info");
		
                    ByteArrayInputStream bis = new ByteArrayInputStream(dataArray);
                    ObjectInputStream ois = new ObjectInputStream(bis);
                    object = ois.readObject();
                    ois.close();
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
        throws UamsOperationException, UamsNotFoundException
    {
        PreparedStatement ps = null;
        boolean notFound = false;
        
        try {
            try {
                ps = connection.prepareStatement("update " + m_table + " set length = ?, info = ? where name =?");
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(bos);
                oos.writeObject(object);
                oos.close();
                byte[] dataArray = bos.toByteArray();
                ps.setInt(1, dataArray.length); // serialized  size
                ps.setBytes(2, dataArray);
                ps.setString(3, object.getName());
                
                if (ps.executeUpdate() == 0) {
                    notFound = true;
                }
            }
            finally {
                if (ps != null) {
                    ps.close();
                }
            }
        }
        catch (Exception e) {
            throw new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(e));                    
        }
        
        if (notFound) {
            throw new UamsNotFoundException("Object "+object.getName()+" was not found");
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
            st = connection.createStatement();
            rs = st.executeQuery("select  length, info from "+m_table + ((filter != null) ? " where "+filter : ""));
            members = new Vector();
            for (int i=0; rs.next() &&  i < maxCount ; i++) {
                byte[] data = new byte[rs.getInt("length")];
                byte[] dataArray = rs.getBytes("info");
                ByteArrayInputStream bis = new ByteArrayInputStream(dataArray);
                ObjectInputStream ois = new ObjectInputStream(bis);
                Object object = ois.readObject();
                ois.close();
                members.addElement(object);
            }
            
            rs.close();
            st.close();
        }
        catch (Exception e) {					
            closeQuietly(rs, st);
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
           st = connection.createStatement();
           rs = st.executeQuery("select name from "+m_table + ((filter != null) ? " where "+filter : ""));
           members = new Vector();
           for (int i=0; rs.next() &&  i < maxCount ; i++) {
               String name = rs.getString("name");
               members.addElement(name);
           }
          	           
           rs.close();
           st.close();
       }
       catch (Exception e) {					
           closeQuietly(rs, st);
           throw new UamsOperationException(UamsOperationException.JDBC_ERROR, UamsException.getNestedMessage(e));
       }
       
       return members;
   }

   private static void closeQuietly(ResultSet rs, Statement st)
   {
       try {
           if (rs != null) {
               rs.close();
           }
       }
       catch (SQLException e) {
       }
       try {
           if (st != null) {
               st.close();
           }
       }
       catch (SQLException e) {
       }
   }
   
}

package mellano.uamsimpl.shared.utils.rdbms;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uamsimpl.shared.filter.SQLFilterParser;
import mellano.uamsimpl.shared.filter.SymbolTable;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import oracle.sql.BLOB;

/** A class that contains handy static methods to help with database access
    Such methods include BLOB/LONGRAW/object handling and prepared statement creation.

    @see mellano.uams.UamsException
 */
public class UamsRdbmsHelper {

/**

	 BLOB
 */
public static final int BLOB = 0;

/**

	 LONG_RAW
 */
public static final int LONG_RAW = 1;
	
public UamsRdbmsHelper() {
}

/** This method writes a Serializable object into a prepared statement.
    @param preparedStmt The JDBC prepared statement
    @param position the parametrer position (1..)
    @param obj The Serializable object to write
    @exception UamsOperationException the object is not serializable or stream error arise during serialization
*/

public static void setObject(PreparedStatement preparedStmt, int position, Object obj) throws UamsOperationException {
	// The stream is closed before toByteArray so that buffered serialization data is flushed into
	// bos; reading the array first could give a truncated object.
	try {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(obj);
		oos.close();
		preparedStmt.setObject(position,bos.toByteArray());
	} catch(Exception e) { 
		String errMsg = UamsException.getNestedMessage("UamsRdbmsHandler error: failed to set object",e);
		DebugLog.log("N/A",errMsg);
		throw new UamsOperationException(errMsg);
	}
}

/** This method reads a Serializable objet from a LONGRAW result set.
    @param resultSet The JDBC resultSet
    @param columnName The name of the resultSet column from which to read the ojbect
    @return The serializable object.
    @exception UamsOperationException the object is not serializable or stream error arise during serialization
*/

public static Object getObject(ResultSet resultSet, String columnName) throws UamsOperationException {
	// The column must hold Java-serialized bytes, such as those written by setObject or
	// updateObject. Any failure, including an unknown class, is rethrown as
	// UamsOperationException.
	try {
		ObjectInputStream ois = new ObjectInputStream(resultSet.getBinaryStream(columnName));
		Object obj = ois.readObject();
		ois.close();
		return obj;
	} catch(Exception e) {       
	        String errMsg = UamsException.getNestedMessage("UamsRdbmsHandler error: failed to restore an object",e);
		DebugLog.log("N/A",errMsg);
                throw new UamsOperationException(errMsg);
        }
}

/** This method reads a Serializable objet from a LONGRAW result set.
    @param resultSet The JDBC resultSet
    @param columnIndex The column index from which to read the ojbect
    @return The serializable object.
    @exception UamsOperationException the object is not serializable or stream error arise during serialization
*/

public static Object getObject(ResultSet resultSet, int columnIndex) throws UamsOperationException {
	try {
		ObjectInputStream ois = new ObjectInputStream(resultSet.getBinaryStream(columnIndex));
		Object obj = ois.readObject();
		ois.close();
		return obj;
	} catch(Exception e) {       
	        String errMsg = UamsException.getNestedMessage("UamsRdbmsHandler error: failed to restore an object",e);
		DebugLog.log("N/A",errMsg);
                throw new UamsOperationException(errMsg);
        }
}

/** This method updates a Serializable object in the database, using. 
    The object will be written in one of the following formats: LONGRAW or BLOB format
    @param oraConnection The JDBC database connection
    @param tableName the table name to update
    @param keyColumnName the table column name which contains the primary key
    @param keyValue the table column value which contains the primary key matching the row to be updated.
    @param columnName the table column name to update (i.e. the Serializable column)
    @param obj The Serializable obj to write in the database
    @param type is one of the values UamsRdbmsHelper.BLOB, UamsRdbmsHelper.LONG_RAW indicating the format to write to.
    @exception UamsOperationException the object is not serializable or stream error arise during serialization, SQL error during database access.
*/

public static void updateObject(Connection oraConnection, String tableName, String keyColumnName, Object keyValue, String columnName, Object obj, int type) throws UamsOperationException {
	// Serialization happens before any SQL runs, so an object that cannot be serialized leaves the
	// row untouched.
	try {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(obj);
		oos.close();
		byte[] bytes = bos.toByteArray();

		// Any type value other than LONG_RAW, not only BLOB, takes the BLOB path.
		switch(type) {
			case LONG_RAW: UamsRdbmsHelper.updateLongObj(oraConnection, tableName, keyColumnName, keyValue, columnName, bytes); break;
			default:    UamsRdbmsHelper.updateBlobObj(oraConnection, tableName, keyColumnName, keyValue, columnName, bytes);
		}
	} catch(Exception e) {
		String errMsg = UamsException.getNestedMessage("UamsRdbmsHandler error: failed to set object",e);
		DebugLog.log("N/A",errMsg);
		throw new UamsOperationException(errMsg);
	}
}

private static void updateBlobObj(Connection oraConnection, String tableName, String keyColumnName, Object keyValue, String columnName, byte[] bytes) throws UamsOperationException, UamsNotFoundException {

	PreparedStatement oraStmt=null;

         try {
	        // The column is first reset to an empty BLOB so that the row has a locator which the
	        // later SELECT can return and write into.
	        String cmd  = "UPDATE " + tableName + " SET " + columnName + " = EMPTY_BLOB() WHERE " +keyColumnName+ "=?";  								
                oraStmt = oraConnection.prepareStatement(cmd);

                // keyValue must be non-null and of a type fillPreparedStatement binds, or the
                // update cannot match the intended row.
                UamsRdbmsHelper.fillPreparedStatement(oraStmt,new Object[]{keyValue});

		try {
			int k = oraStmt.executeUpdate();

			// Zero updated rows means no row has that key; nothing further is attempted.
			if (k==0) {
                       		oraStmt.close();
                       		throw new UamsNotFoundException("No entry found at table " +tableName+ " with key "+ keyColumnName+"="+keyValue.toString());
			}

		} catch(SQLException e) {
                 	String errMsg;
                 	try {
                        	oraStmt.close();
                        	errMsg = UamsException.getNestedMessage("UamsRdbmsHandler- BLOB (empty) update failure:",e);
                 	}catch (SQLException ssee) {         
                     		errMsg = UamsException.getNestedMessage("BLOB (empty) update and close falure:\nclose exception" +UamsException.getNestedMessage(ssee)  +"\n end of close exception",e);
                 	}
                 	throw new UamsOperationException(errMsg);
		}

         	// The first statement is closed here because the variable is reused for the SELECT
         	// below.
         	oraStmt.close(); 
	 	oraStmt = null;
	
	 	int ret = 0;

		// FOR UPDATE locks the row until the connection's transaction ends, so the locator can be
		// written through.
		cmd = "SELECT " + columnName + " FROM " + tableName + " WHERE " + keyColumnName + "=? FOR UPDATE";
		oraStmt = oraConnection.prepareStatement(cmd);
        	
		UamsRdbmsHelper.fillPreparedStatement(oraStmt,new Object[]{keyValue});

		ResultSet rs = null;
		BLOB blob=null;

	 	try {
                	rs = oraStmt.executeQuery();
        	} catch(SQLException sse6) {
			String errMsg;
			try {
				oraStmt.close();
				errMsg = UamsException.getNestedMessage("UamsRdbmsHandler- BLOB select failure:",sse6);
			} catch (SQLException ssee) {
				errMsg = UamsException.getNestedMessage("UamsRdbmsHandler - BLOB select and close falure:\nclose exception" +UamsException.getNestedMessage(ssee)  +"\n end of close exception",sse6);
			}
			throw new UamsOperationException(errMsg);
  		}

		try {
			// ret is 1 when the key row exists and 0 otherwise.
			ret = rs.next()? 1:0;
		} catch(SQLException sse5) {
			String errMsg = "BLOB result set is empty";
                	try {
                        	oraStmt.close();
				errMsg = UamsException.getNestedMessage(errMsg,sse5);
	                } catch (SQLException ssee1) {
			    	errMsg = UamsException.getNestedMessage("UamsRdbmsHandler- BLOB result set is empty and close falure:\nclose exception" +UamsException.getNestedMessage(ssee1)  +"\n end of close exception", sse5);
        		}
        		throw new UamsOperationException(errMsg);
		}
				
		// With no row returned, nothing is written and no error is raised.
		if (ret>0) {	

			PreparedStatement oraStmt3=null;
			try {
        			// Column 1 is columnName from the SELECT. The cast requires the Oracle JDBC
        			// driver's BLOB class.
        			blob = (BLOB)rs.getBlob(1);
				cmd = "UPDATE " + tableName + " SET " + columnName + " = ? WHERE " +keyColumnName+ "=?";  								
				oraStmt3 = oraConnection.prepareStatement(cmd);
		
			} catch(SQLException sse1) {
				String errMsg;
				try {
					oraStmt.close();
	        			errMsg = UamsException.getNestedMessage("BLOB update failure",sse1);
				} catch(SQLException see6) {
					errMsg = UamsException.getNestedMessage("UamsRdbmsHandler- BLOB update and close falure:\nclose exception" +UamsException.getNestedMessage(see6) +"\n end of close exception",sse1);
        			} 
				throw new UamsOperationException(errMsg);
        		}
		
			// The locator has already been read from the result set, so the SELECT statement can
			// be closed before writing.
			oraStmt.close();       			
			
			try {
				// BLOB positions are 1-based, so offset 1 writes the serialized bytes from the
				// start of the empty BLOB.
				blob.putBytes(1,bytes);
				// The BLOB binds to the first placeholder and the key to the second, matching the
				// order in the UPDATE text.
				UamsRdbmsHelper.fillPreparedStatement(oraStmt3,new Object[] {blob, keyValue});
				oraStmt3.executeUpdate();

			} catch(SQLException sse11) {
				String errMsg;
				try {
                        		oraStmt3.close();
	        			errMsg = UamsException.getNestedMessage("UamsRdbmsHandler- BLOB update failure:" , sse11);
				} catch(SQLException sse7) {
					errMsg = UamsException.getNestedMessage("UamsRdbmsHandler- BLOB update and close falure:\nclose exception" +UamsException.getNestedMessage(sse7)  +"\n end of close exception",sse11);
        			} 
        			throw new UamsOperationException(errMsg);
			}
                	oraStmt3.close(); 
		} else {
			rs.close();
			oraStmt.close();
		}
         } catch(SQLException ex) {
         	throw new UamsOperationException(UamsException.getNestedMessage(ex));
         }
}

private static void updateLongObj(Connection oraConnection, String tableName, String keyColumnName, Object keyValue, String columnName, byte[] bytes) throws UamsOperationException {

	PreparedStatement oraStmt=null;

         try {
		 // LONG RAW data is bound inline in a single UPDATE. Unlike the BLOB path, an update that
		 // matches no row raises no error.
		 String cmd = "UPDATE " + tableName + " SET " + columnName + " = ? WHERE " +keyColumnName+ "=?";  								
                 oraStmt = oraConnection.prepareStatement(cmd);

                 try {
				   	UamsRdbmsHelper.fillPreparedStatement(oraStmt,new Object[]{bytes,keyValue});
                                        oraStmt.executeUpdate();
                                   

                 } catch(SQLException sse11) {
                         String errMsg ;
                         try {
				oraStmt.close();
	        		errMsg = UamsException.getNestedMessage("UamsRdbmsHandler - LONG RAW update failure:",sse11);
				} catch(SQLException sse7) {
		    			errMsg = UamsException.getNestedMessage("UamsRdbmsHandler - LONG RAW and close falure:\nclose exception" +UamsException.getNestedMessage(sse7)  +"\n end of close exception",sse11);
        	         } 
                         throw new UamsOperationException(errMsg);
                 }

                 oraStmt.close();
         } catch(SQLException ex) {
                 throw new UamsOperationException(UamsException.getNestedMessage(ex));
         }
}

/** This method writes Serializable data(i.e. not objects) into a prepared statement.
 This method can be used to avoid having to decide what method to call on the prepared statement according to the type of data.
    @param preparedStatement The JDBC prepared statement
    @param params the data we wish to write
    @exception SQLException SQL error during database access
    @exception UamsOperationException one of the parameters is null.
*/

public static void fillPreparedStatement(PreparedStatement preparedStatement, Object[] params) throws SQLException,UamsOperationException { 
	// JDBC positions are 1-based, so params[0] binds to position 1. A null anywhere aborts the
	// loop, and any earlier values stay bound.
	for(int i=0; i<params.length; i++) {
                if (params[i] == null) {
                      throw new UamsOperationException("Can not set null value at position "+(i+1));
                }
       		// Each value is bound according to its runtime type. A Character binds as its numeric
       		// code, so 'A' becomes 65, and types not listed here are left unbound.
       		if (params[i] instanceof String) preparedStatement.setString(i+1,(String)params[i]);
        	else if(params[i] instanceof Integer) preparedStatement.setInt(i+1,(Integer)params[i]);
               	else if(params[i] instanceof Short) preparedStatement.setShort(i+1,(Short)params[i]);
                else if(params[i] instanceof Long) preparedStatement.setLong(i+1,(Long)params[i]);
              	else if(params[i] instanceof Boolean) preparedStatement.setBoolean(i+1,(Boolean)params[i]);
        	else if(params[i] instanceof Double) preparedStatement.setDouble(i+1,(Double)params[i]);
        	else if(params[i] instanceof Float) preparedStatement.setFloat(i+1,(Float)params[i]);
   		else if(params[i] instanceof Byte) preparedStatement.setByte(i+1,(Byte)params[i]);
		else if(params[i] instanceof byte[]) preparedStatement.setBytes(i+1,(byte[])params[i]);
		else if(params[i] instanceof BLOB) preparedStatement.setBlob(i+1,(BLOB)params[i]);
		//treat a char as an int
		else if(params[i] instanceof Character) preparedStatement.setInt(i+1,(int)((Character)params[i]).charValue());
	}
}

/** This method creates a JDBC prepared statement from a base command and an optional textual filter.
    @param oraConnection The JDBC database connection
    @param command The base command for creating the prepared statement
    @param filter a textual filter on the query
    @param symbolTable the translation table to use when evaluating the filter
    @return The JDBC PreparedStatement
    @exception SQLException SQL error during database access
    @exception UamsIllegalArgumentException the filter was illegal or its symbol table did not match the static table fields 
    @exception UamsOperationException a filter parameter is null.
*/

public static PreparedStatement createPreparedStatement(Connection oraConnection, String command, String filter, SymbolTable symbolTable) throws SQLException,
UamsIllegalArgumentException,UamsOperationException {
        ArrayList params = new ArrayList();

        String cmd = command;
        String whereCondition = null;
	
	 // A null, empty or whitespace-only filter leaves the command unchanged and binds no
	 // parameters.
	 if (filter != null && !filter.trim().equals("")) {
	 	// The parser appends values to params in placeholder order. Because the condition is
	 	// appended to the end of the command, the command must not already contain a WHERE clause
	 	// or any trailing clause.
	 	whereCondition = new SQLFilterParser(symbolTable).convertToPreparedStmt(filter,params);
        	if (whereCondition != null) cmd = cmd + " where " + whereCondition;
	 }

         PreparedStatement ps = oraConnection.prepareStatement(cmd);

         // Parameters are bound only when a condition was produced; a null condition means the
         // statement has no placeholders from the filter.
         if (whereCondition!=null) UamsRdbmsHelper.fillPreparedStatement(ps,params.toArray());

	 return ps;
	
}

}

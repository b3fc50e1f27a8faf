/*
 * Serializes Java objects with ObjectOutputStream and stores the bytes in database columns, or
 * reads them back with ObjectInputStream. setObject binds the bytes to a caller's prepared
 * statement, and the getObject variants deserialize a column of the current result set row.
 * updateObject writes straight to a table, using a table, column and WHERE clause supplied by the
 * caller, through either the Oracle BLOB path or the LONG RAW path, chosen by a type code. Each
 * public method logs any failure and rethrows it as UamsOperationException.
 */
package mellano.uamsimpl.shared.utils.rdbms;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.sql.BLOB;

/**
* Easy way for saving and restoring object
* transparently to the application. It allows
* to persist serialized objects in BLOB or LONG RAW columns.
*/
public class UamsBlobHandler {
	/**
	 * Type codes accepted by updateObject; any other value is handled as BLOB.
	 */
	public static final int BLOB = 0;
	public static final int LONG_RAW = 1;
	
	/**
	 * idx is the 1-based JDBC parameter index; the serialized bytes are passed through setObject,
	 * so the driver decides how to bind the byte array.
	 */
	public static void setObject(PreparedStatement lps ,int idx ,Object o) throws UamsOperationException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(o);
			// Closing before toByteArray flushes the object stream's buffered data into bos;
			// without it the array could be incomplete.
			oos.close();
			lps.setObject(idx,bos.toByteArray());
		} catch(Exception e) {
			String msg = UamsException.getNestedMessage("UamsBlobHandler error: failed to set object",e);
			DebugLog.log("N/A", msg);
			throw new UamsOperationException(msg);
		}
	}
		
	public static Object getObject(ResultSet rs,String field) throws UamsOperationException {
		try {
			// The stream is read from the current row, so the caller must already have positioned
			// rs with next().
			ObjectInputStream bis =	new ObjectInputStream(rs.getBinaryStream(field));
			Object ret = bis.readObject();
			bis.close();
			return ret;
		} catch(Exception e) {
			String msg = UamsException.getNestedMessage("UamsBlobHandler error: failed to restore an object",e);
			DebugLog.log("N/A", msg);
			throw new UamsOperationException(msg);
		}
	}
	
	/**
	 * Same as the field-name variant, with the column given by its 1-based index.
	 */
	public static Object getObject(ResultSet rs, int column) throws UamsOperationException {
		try {
			ObjectInputStream bis =	new ObjectInputStream(rs.getBinaryStream(column));
			Object ret = bis.readObject();
			bis.close();
			return ret;
		} catch(Exception e) {
			String msg = UamsException.getNestedMessage("UamsBlobHandler error: failed to restore an object",e);
			DebugLog.log("N/A", msg);
			throw new UamsOperationException(msg);
		}
	}
	
	/**
	 * whereClause is inserted verbatim after WHERE in every statement, so it decides which rows
	 * are updated; the method itself issues no commit.
	 */
	public static void updateObject(Connection conn, String tableName, String whereClause, String columnName, 
							 Object obj, int type) throws UamsOperationException  {

		try {
		//Serialize the object to the array of bytes
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			oos.close();
			byte[] byte_arr = bos.toByteArray();

			// For example, type 1 takes the LONG RAW path, while 0 or an unknown code such as 5
			// takes the BLOB path.
			switch(type) {
			case BLOB:
				updateBlobObject(conn, tableName, whereClause, columnName, byte_arr);
				break;
			case LONG_RAW:
				updateLongObject(conn, tableName, whereClause, columnName, byte_arr);
				break;
			default:
				updateBlobObject(conn, tableName, whereClause, columnName, byte_arr);
			}
		}
		catch(Exception e) {
			String msg = UamsException.getNestedMessage("UamsBlobHandler error: failed to set object",e);
			DebugLog.log("N/A", msg);
			throw new UamsOperationException(msg);
		}
	}
	
	/**
	 * Writes in three steps. It sets the column to EMPTY_BLOB() so each matching row holds a
	 * writable locator, selects that locator FOR UPDATE to lock the row, then fills it and writes
	 * it back. Each statement is closed before the next one is opened. On an SQL failure the close
	 * is attempted first, and any close error is folded into the thrown message.
	 */
	private static void updateBlobObject(Connection conn, String tableName, String whereClause, String columnName, 
								byte[] byte_arr) throws UamsOperationException {
	
		ResultSet rset = null;
		Statement stmt;
		try{
			stmt = conn.createStatement ();
		}
		catch(SQLException e){
			throw new UamsOperationException(UamsException.getNestedMessage(e));
		}
		try {
			stmt.executeUpdate ("UPDATE " + tableName + " SET " + columnName + " = EMPTY_BLOB() WHERE " + whereClause );		
		}
		catch (SQLException es){
			try{
				stmt.close ();
				throw new UamsOperationException(UamsException.getNestedMessage("UamsBlobHandler- BLOB (empty) update failure:", es));
			}
			catch (SQLException e1){
				throw new UamsOperationException(UamsException.getNestedMessage(
						"BLOB (empty) update and close falure:\n" + "close exception" + 
						UamsException.getNestedMessage(e1) + "\n end of close exception" ,es));
			}
		}
		
		try{
			stmt.close ();
		}
		catch(SQLException e){
			throw new UamsOperationException(UamsException.getNestedMessage(e));
		}
		
		try{
			stmt = conn.createStatement ();
		}
		catch(SQLException e){
			throw new UamsOperationException(UamsException.getNestedMessage(e));
		}
		try{	
			rset = stmt.executeQuery ("SELECT " + columnName + " FROM " + tableName + " WHERE " 
										+ whereClause +" FOR UPDATE");
		}
		catch (SQLException es){
			try{
				stmt.close ();
				throw new UamsOperationException(UamsException.getNestedMessage(
										"UamsBlobHandler- BLOB select failure:", es));
			}
			catch (SQLException e1){
				throw new UamsOperationException(UamsException.getNestedMessage(
											"UamsBlobHandler - BLOB select and close falure:\n" + "close exception" + 
											UamsException.getNestedMessage(e1) + 
										"\n end of close exception" , es));
			}
		}
		try {
		    // Only the first selected row's locator is filled; when no row matches, the statement
		    // is just closed and nothing is written.
		    if (rset.next ()){
				BLOB blob = null;
				PreparedStatement pstmt;
				try{	
			        blob = (BLOB)rset.getBlob (1);
					pstmt = conn.prepareStatement ( "UPDATE " + tableName + " SET " + columnName + " = ? " + "WHERE "  
												+ whereClause); 
				}
				catch (SQLException es2){
					String errmsg;
					try{
						stmt.close ();
						errmsg = "BLOB update failure";
					}
					catch (SQLException e1){
						errmsg = "UamsBlobHandler- BLOB update and close falure:\n" + "close exception" + 
							UamsException.getNestedMessage(e1) + "\n end of close exception";
					}
					throw new UamsOperationException(UamsException.getNestedMessage(errmsg,es2));
				}
				try{
					stmt.close ();
				}
				catch(SQLException e){
					throw new UamsOperationException(UamsException.getNestedMessage(e));
				}
				try{
			        // BLOB offsets start at 1, so the bytes are written from the beginning of the
			        // empty locator created by the first update.
			        blob.putBytes (1, byte_arr);	
					pstmt.setBlob(1,blob);
					pstmt.executeUpdate ();
				}
				catch (SQLException es){
					try{
						pstmt.close ();
						throw new UamsOperationException(UamsException.getNestedMessage("UamsBlobHandler- BLOB update failure:", es));
					}
					catch (SQLException e1){
						throw new UamsOperationException(UamsException.getNestedMessage(
										"UamsBlobHandler- BLOB update and close falure:\n" + "close exception" + 
										UamsException.getNestedMessage(e1) + "\n end of close exception" , es));
					}
				}
				try{
					pstmt.close();
				}
				catch(SQLException e){
					throw new UamsOperationException(UamsException.getNestedMessage(e));
				}
		    }
		    else {
				stmt.close ();
		    }
		}
		catch(SQLException e) {
			try{
				stmt.close ();
				throw new UamsOperationException(UamsException.getNestedMessage("BLOB result set is empty", e));
			}
			catch (SQLException e1){
				throw new UamsOperationException(UamsException.getNestedMessage(
					"UamsBlobHandler- BLOB result set is empty and close falure:\n" + "close exception" + 
					UamsException.getNestedMessage(e1) + "\n end of close exception", e));
			}
		}
	}
	
	
	/**
	 * LONG RAW needs no locator, so one parameterized UPDATE binds the bytes directly with
	 * setBytes. The statement is closed on success and, before rethrowing, on failure.
	 */
	private static void updateLongObject(Connection conn, String tableName, String whereClause, String columnName, 
							 byte[] byte_arr) throws UamsOperationException {
		String stmt_str =  "UPDATE " + tableName + " SET " + columnName + " = ? WHERE " + whereClause;
		PreparedStatement pstmt = null;
		try{
			pstmt = conn.prepareStatement (stmt_str);
		}
		catch (SQLException es){
			throw new UamsOperationException(UamsException.getNestedMessage(es));
		}
		
		try{
	        pstmt.setBytes(1,byte_arr);	
			pstmt.executeUpdate ();
		}
		catch (SQLException es){
			try{
				pstmt.close ();
				throw new UamsOperationException(UamsException.getNestedMessage("UamsBlobHandler - LONG RAW update failure:", es));
			}
			catch (SQLException e1){
				throw new UamsOperationException(UamsException.getNestedMessage("UamsBlobHandler - LONG RAW and close falure:\n"
						+ "close exception" + UamsException.getNestedMessage(e1) + "\n end of close exception" , es));
			}
		}
		try{
			pstmt.close ();
		}
		catch(SQLException e){
			throw new UamsOperationException(UamsException.getNestedMessage(e));
		}
	}
}

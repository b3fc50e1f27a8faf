/*
 * Stores named UamsObject instances in a relational table as Java-serialized bytes, using three
 * columns: name, byte length and the serialized object. Every statement is built by concatenating
 * the table name given to the subclass constructor, and it runs on a Connection the caller
 * supplies and keeps. Each method closes its own statements. A duplicate key becomes
 * UamsDuplicationException and a name that matches no row becomes UamsNotFoundException. Any other
 * failure becomes UamsOperationException. enumObjects returns raw bytes that ObjectEnumeration
 * deserializes later, one entry at a time.
 */
package mellano.uamsimpl.server.storage.rdbms;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;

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
 * implementation of the contract defined in the <code>ObjectSchemaLink</code> class.
 * does only support plain table schema of three columns.
 * the first column contains the name of the object, the second column the length
 * of the serialized object and the third column stores the serialized object.
 *
 * @see ObjectSchemaLink
 */

public abstract class DefObjectSchemaLink implements ObjectSchemaLink
{
    /**
     * Concatenated unquoted into every SQL statement, so it must be a valid table name for the
     * target database.
     */
    protected String m_table = null;
    
    protected DefObjectSchemaLink(String table)
    {
        m_table = table;
    }

	/** @see ObjectSchemaLink */
    public void addObject(Connection con, UamsObject object, int keyDuplicationCode) throws UamsOperationException, UamsDuplicationException
    {
        PreparedStatement pst = null;
        
        try 
        {
            try
            {
                // The insert has no column list, so the table's columns must be in the order name,
                // length, serialized bytes to match the three parameters.
                pst = con.prepareStatement( "insert into " + m_table + " values( ?, ?, ?)");
    
                pst.setString( 1, object.getName());
                
                // Closing the ObjectOutputStream flushes it before toByteArray, so the length
                // stored in column 2 equals the size of the blob in column 3.
                ByteArrayOutputStream ba = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream( ba);
                oos.writeObject( object);
                oos.close();
                
                byte[] msg = ba.toByteArray();
                pst.setInt( 2, msg.length);
                pst.setBytes( 3, msg);
                pst.executeUpdate();
            }
            finally
            {
                // The finally releases the statement even when serialization or the insert throws,
                // and the exception then reaches the catches below.
                if( pst != null)
                {
                    pst.close();
                }
            }
        }
		catch (SQLException e)
        {
            // The error code is vendor-specific. For example, if the caller passes 1, an
            // SQLException with error code 1 becomes UamsDuplicationException, while any other SQL
            // error code becomes JDBC_ERROR.
            if( e.getErrorCode() == keyDuplicationCode)
            {
                throw new UamsDuplicationException( e.getMessage());
            }
            
			throw new UamsOperationException( UamsOperationException.JDBC_ERROR, 
											  UamsException.getNestedMessage( e.getMessage(), e));
        }
        catch (Exception e)
        {
			// Non-SQL failures, such as an object that cannot be serialized, end up here.
			throw new UamsOperationException( UamsOperationException.UNKNOWN_ERROR, 
											  UamsException.getNestedMessage( e.getMessage(), e));
        }
    }
    
	/** @see ObjectSchemaLink */
    public Object getObject(  Connection con, String name)
        throws UamsOperationException, UamsNotFoundException
    {
        Object found = null;
        PreparedStatement pst = null;
        ResultSet rs = null;
        // The not-found case is only flagged inside the try, so the UamsNotFoundException is
        // thrown after the catch-all and is not wrapped as UNKNOWN_ERROR.
        boolean isNotFound = false;
        
        try 
        {
            try
            {
                pst = con.prepareStatement( "select length, info from " + m_table + " where name =?");
    
                pst.setString( 1, name);
                rs = pst.executeQuery();
        
                // Only the first matching row is read, and any further rows with the same name are
                // ignored.
                if( rs.next())
                {
                    byte[] buf = new byte[ rs.getInt( "length")];
                    buf = rs.getBytes( "info");
    
                    // Deserialization failures, such as a class that cannot be found, fall into
                    // the catch-all as UNKNOWN_ERROR.
                    ByteArrayInputStream ba = new ByteArrayInputStream( buf);
                    ObjectInputStream ois = new ObjectInputStream( ba);
                    found = ois.readObject();

                    ois.close();
                }
                else
                {
                    isNotFound = true;
                }
			}
            finally
            {
                // The nested finally closes the statement even when closing the result set throws.
                try
                {
                    if( rs != null)
                    {
                        rs.close();
                    }
                }
                finally
                {
                    if( pst != null)
                    {
                        pst.close();
                    }
                }
			}
        }
        catch (Exception e)
        {
            e.printStackTrace();
			throw new UamsOperationException( UamsOperationException.UNKNOWN_ERROR, 
											  UamsException.getNestedMessage( e.getMessage(), e));
        }
        
        if( isNotFound)
        {
            throw new UamsNotFoundException( "object " + name + " was not found.");
        }
        
        return( found);
    }

    /** @see ObjectSchemaLink */
    public void setObject(Connection con, UamsObject object)
	throws UamsOperationException, UamsNotFoundException
    {
        Object found = null;
        PreparedStatement pst = null;
        boolean isNotFound = false;
        
        try
        {
            try
            {
                pst = con.prepareStatement( "update " + m_table + " set length = ?, info = ? where name =?");

                ByteArrayOutputStream ba = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream( ba);
                oos.writeObject( object);
                oos.close();
                
                byte[] msg = ba.toByteArray();
                pst.setInt( 1, msg.length);
                pst.setBytes( 2, msg);
                pst.setString( 3, object.getName());
                
				// An update count of 0 means no row has this name. The flag is checked only after
				// the statement has been closed.
				if( pst.executeUpdate() == 0)
				{
					isNotFound = true;
				}
			}
			finally
			{
                if( pst != null)
                {
                    pst.close();
                }
            }
		}
        catch (Exception e)
        {
			// Every failure, SQL errors included, is reported as UNKNOWN_ERROR with the message
			// text only.
			throw new UamsOperationException( UamsOperationException.UNKNOWN_ERROR, e.getMessage());
        }
        
        if( isNotFound)
        {
            throw new UamsNotFoundException( "Object " + object.getName() + " was not found");
        }
    }

	/** @see ObjectSchemaLink */
	public void deleteObject( Connection con, String name)
	throws UamsOperationException, UamsNotFoundException
	{
		Object found = null;
		PreparedStatement pst = null;

		try 
		{
			try
			{
                pst = con.prepareStatement( "delete from " + m_table + " where name =?");
                pst.setString( 1, name);
        		// UamsNotFoundException is not an SQLException, so it passes through the catch
        		// below unchanged after the finally closes the statement.
        		if( pst.executeUpdate() == 0)
				{
					throw new UamsNotFoundException( "object " + name + " was not found.");
				}
			}
			finally
			{
                if( pst != null)
                {
                    pst.close();
                }
            }
		}
		catch (SQLException e)
		{
			throw new UamsOperationException( UamsOperationException.JDBC_ERROR, e.getMessage());
       }
	}

	/** @see ObjectSchemaLink */
	public UamsEnumeration enumObjects( Connection con, String filter, long maxObjects)
	throws UamsOperationException
	{
		Vector v = null;
		Statement st = null;

		try 
		{
			st = con.createStatement();

            // The filter is appended verbatim as a WHERE clause, and a null filter selects every
            // row.
            ResultSet rs = st.executeQuery( "select  length, info from " + m_table +
											(( filter != null) ? " where " + filter : ""));
    
            v = new Vector();
			// rs.next() runs before the bound check, so the loop collects at most maxObjects rows.
			// For example, maxObjects 2 over 5 rows collects 2 byte arrays, and 0 or less collects
			// none. The bytes stay serialized until ObjectEnumeration.next.
			for( int i=0; rs.next() && i < maxObjects; i++)
            {
                byte[] buf = new byte[ rs.getInt( "length")];
                v.addElement( rs.getBytes( "info"));
			}
			
			rs.close();
			st.close();
		}
		catch (Exception e)
		{
			// Any exception here, including non-SQL ones, is reported as JDBC_ERROR.
			throw new UamsOperationException( UamsOperationException.JDBC_ERROR, e.getMessage());
        }

		finally
		{
			// The finally closes the statement when the query failed. Errors from close are
			// ignored so they do not replace the exception already being thrown.
			if( st != null)
			{
				try
				{
					st.close();
				}
				catch (SQLException e)
				{
				}
			}
		}

		// v is never null here, because any failure before it is assigned throws from the catch.
		return( new ObjectEnumeration( v));
	}

}

/*
 * Pools prepared statements for one SQL text, each on its own connection made by the JDBC pool.
 * createResource opens a connection, prepares the statement and records the pair in
 * underLayingConnections. validateResource and expireResource use that map to reach the connection
 * behind a statement.
 */
package mellano.uamsimpl.shared.utils;

import mellano.uams.UamsException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Properties;

public class PreparedStatementsPool extends JDBCConnectionPool{
	
	public static final String STATEMENT = "statement";
	
	protected String statement = null;
	Hashtable underLayingConnections = null;
	
	/**
	 * The statement property is required. The map is created before the inherited init runs.
	 */
	public void init(Properties props ) {
		underLayingConnections = new Hashtable();
		statement = props.getProperty(STATEMENT);
		if( statement == null ) {
			throw new Error("Failed to set property " + STATEMENT);
		}
		super.init(props);
	}
		
	protected boolean validateResource( Object o ) {
		boolean res = false;
		Statement st = null ;		
		try { 
			st = ( ( Connection ) underLayingConnections.get(o) ).createStatement() ;
			// execute returns true when the query yields a result set, so a working connection
			// validates as true.
			res =  st.execute( "select sysdate from dual" ) ;
		}
		catch( Exception e) { 
			System.out.println("Unexpected exception while validating PreparedStatement. The resource invalidated.");
			res = false;							 			
		}
		finally{
			if( st != null ){
				try { 
					st.close(); 
				} catch( Exception ee ){}			
			}
		}		
		return res;
	}
	
	protected Object createResource() throws RemoteException
	{
		PreparedStatement ps = null;								
		Connection c = null;
		try{ 
			c = ( Connection ) super.createResource();
			ps = c.prepareStatement( statement );
			underLayingConnections.put( ps, c );
		}		
		catch( Exception e) {
			// If prepareStatement fails, the new connection is closed rather than left open with
			// no statement.
			if( c != null ){
				try {
					c.close();
				} catch( Exception ee ){}
			}
			String msg = UamsException.getNestedMessage("Failed to create PreparedStatement: " , e );
			System.out.println(msg);
			throw new RemoteException(msg);
		}
		if( ps!=null ){
			return ps; 
		}else{
			throw new RemoteException("Failed to create a PreparedStatement.");
		}    
	}
	
	protected void expireResource(Object resource) {
		try{
			// Closes the statement, then its connection, then removes the mapping. An exception at
			// any step skips the steps after it.
			Connection conn =  ( Connection ) underLayingConnections.get( resource );
			((PreparedStatement)resource).close();
			conn.close();
			underLayingConnections.remove( resource );
		}catch (Exception e){
			System.out.println("Failed to close a connection of PreparedStm.");
		}  	
	}	
}

/*
 * Supplies pooled JDBC connections by implementing the create, validate and expire operations of
 * its base pool. init checks the settings and must run before any connection is made.
 * createResource opens a connection through an explicitly loaded driver or through DriverManager.
 * validateResource checks a connection with a count query on a test table, and expireResource
 * closes it. getConnection returns a connection obtained from the inherited pool.
 */
package mellano.uamsimpl.shared.utils;

import mellano.uams.UamsException;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

public class  JDBCConnectionPool extends  ResourcePool{

	
	public static final String URL = "url";
	public static final String USER = "user";
	public static final String PASSWORD = "password";
	public static final String DRIVER = "driverClassName";
	public static final String TABLE = "testTable";
	public static final String DEFAULT_TABLE = "DUAL";
    public static final String PN_ORA_TRACE = "ora.trace";
	public static final String ORA_TRACE_STM = "alter session set sql_trace=true";
    private String url = null;
    private String user = null;
    private String password = null;
    private String test_table = null;
    private Driver driver = null;
    private Properties info = null;
    protected boolean isOraTrace = false;
    

    
    /**
     * url, user and password are required, and a missing one raises an Error. testTable defaults
     * to DUAL. A driverClassName, if set, is instantiated by reflection, and a failure there also
     * raises an Error. The property object is kept in info, and it gains a syncObject entry
     * holding the DriverManager class before the inherited init runs.
     */
    public  void init( Properties props ){
      info = props;
      url = props.getProperty(URL);
      if(url == null){
        throw new Error("Failed to set property " + URL);
      }    	 
      user = props.getProperty(USER);
      if(user == null){
        throw new Error("Failed to set property " + USER);
      }
      password = props.getProperty(PASSWORD);
      if(password == null){
            throw new Error("Failed to set property " + PASSWORD);
      }    			
			String name = props.getProperty(TABLE);
      test_table = 
				(( name == null ) ? 
				 DEFAULT_TABLE :
				 props.getProperty(TABLE)
				 );
      String driverClassName = props.getProperty(DRIVER);
      if(driverClassName != null){
        try{
          driver = (Driver) Class.forName(driverClassName).newInstance();
        }catch (Exception e)
        {
          throw new Error("Driver " 
          + driverClassName + " couldn't be loaded/initiated");
        }    			
      }
      String oraTrace = 
        props.getProperty(PN_ORA_TRACE,null);
      // Only an ora.trace value that Boolean.valueOf reads as true, such as "true" or "TRUE",
      // turns tracing on. Any other value, or no value, leaves it off.
      isOraTrace = ( (oraTrace == null) ? 
          false : 
          Boolean.valueOf(oraTrace).booleanValue() );
      props.put("syncObject", ((driverManagerClass == null) ? (driverManagerClass = classForName("java.sql.DriverManager")) : driverManagerClass ) );
      super.init(props);
    }
    
    
    
    public Connection getConnection() throws RemoteException  {
      return ( Connection ) getIndividualResource(); 	
    }
    
    /**
     * A connection is valid only when the count query returns a row. A failure in the query, or in
     * closing the result set or statement, makes the result false, even after res was already set
     * to true.
     */
    protected boolean validateResource( Object o )
    {
      boolean res = false;
      
      Statement st = null ;
      ResultSet rs = null;
      try{
        try{
          st = ( (Connection) o ).createStatement();
          rs = st.executeQuery("Select count(*) from " + test_table) ;
          if (rs.next()){
            res = true;
          }
        }finally{
          if (rs != null){
            rs.close();
          }
          if (st != null){
            st.close();
          }
        }
      }catch(Exception e){
        System.out.println("Unexpected exception while "
        + "validating JDBC connection. The resource invalidated.");
        res = false;
			}
			return res;
		}
		
    /**
     * With a configured driver, the whole property set goes to Driver.connect and the trace
     * statement is not run. The trace runs only on connections from DriverManager. A null
     * connection, which Driver.connect returns for a URL it does not accept, ends in a
     * RemoteException.
     */
    protected Object createResource() throws RemoteException
    {
      Connection c = null;
      try{
        if( driver != null ){
          c = (driver.connect(url,info));			
        }else{
          c = (DriverManager.getConnection(url, user, password));
          if( (isOraTrace) && ( c != null ) ){
            Statement traceSt = c.createStatement();
            try{
              traceSt.execute(ORA_TRACE_STM);
            }finally{
              traceSt.close();
            }
          }
        }
      }catch ( Exception e){
        // Closes a connection that was already opened, for example when the trace statement
        // failed, so that it does not stay open.
        if (c != null){
          try{ c.close(); }catch (Exception ce){}
        }
        String msg = UamsException.getNestedMessage("Failed to create connection: " , e );
        System.out.println(msg);
        throw new RemoteException(msg);
      }
      if (c!=null){
        return c;
      }else {
        throw new RemoteException("Failed to create a JDBC connection.");
      }   
    }
    
    protected void expireResource(Object resource){
      try{
        ((Connection)resource).close();
      }catch (Exception e){
        System.out.println("Failed to close a JDBC connection.");
      }
    }

    /**
     * Opens and closes one connection directly, using the command-line url, user, password and
     * optional driver class, as a connectivity check.
     */
    public static void main(String arg[]) throws RemoteException{
      if(arg.length < 3){
        System.out.println("Usage: url usename password [driver]");
        System.exit(0);
      }
      Properties props = new Properties();
      props.put(URL, arg[0]);
      props.put(USER, arg[1]);
      props.put(PASSWORD, arg[2]);
      System.out.println("Connecting to  \n\turl: "+ arg[0] + 
      												"\n\tuser: " + arg[1] + 
      												"\n\tpassword: " + arg[2]);
      if (arg.length > 3){
        props.put(DRIVER, arg[3]);      
        System.out.println("\tdriver: " + arg[3]);
      }										
      JDBCConnectionPool pool = new JDBCConnectionPool();
      pool.init(props);
      Connection c =(Connection) pool.createResource();
      System.out.println("Connection created.");
      pool.expireResource(c);
    }    
    
    
		static Class driverManagerClass;
		
      /**
       * Turns a missing class into NoClassDefFoundError, which is unchecked. driverManagerClass
       * caches the result.
       */
      static Class classForName(String name)
      {
        try
        {
          return Class.forName(name);
        }
        catch (ClassNotFoundException ex)
        {
          throw new NoClassDefFoundError(ex.getMessage() );
        }
      }    
		
		
    
}

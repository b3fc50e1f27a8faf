package mellano.uamsimpl.server.storage.rdbms;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsManagerCallback;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsProperties;
import mellano.uams.UamsRole;
import mellano.uams.UamsRoleImpl;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.UamsVerificationException;
import mellano.uams.auth.UamsAuthentication;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uamsimpl.shared.filter.HashSymbolTable;
import mellano.uamsimpl.shared.filter.SQLFilterParser;
import mellano.uamsimpl.shared.filter.SymbolTable;

import java.security.Principal;
import java.sql.Connection;
import java.util.Properties;

/**
  * <code>RdbmsManagerImpl</code> is an implementation of the 
  * <code>UamsManager</code> interface, that stores user profiles and roles
  * in the relational database.
  *
  * @see mellano.uams.UamsManager
  */

public class RdbmsManagerImpl implements UamsManager
{
    /**
     * Configuration keys read once by the constructor through UamsSystem; changing them later has
     * no effect on a running instance.
     */
    protected static final String PN_JDBC_URL= "rdbms.manager.url";
    protected static final String PN_JDBC_USER= "rdbms.manager.user";
    protected static final String PN_JDBC_PASSWORD= "rdbms.manager.password";
    protected static final String PN_JDBC_DRIVER= "rdbms.manager.driver";
    protected static final String PN_USER_SCHEMA_LINK_CLASS= "rdbms.manager.schemalink.user";
    protected static final String PN_ROLE_SCHEMA_LINK_CLASS= "rdbms.manager.schemalink.role";
    protected static final String PN_REFRESH_TABLE= "rdbms.manager.refresh.table";
    protected static final String PN_REFRESH_INTERVAL= "rdbms.manager.refresh.interval";
    protected static final String PN_TRANSLATION_TABLE= "rdbms.manager.namemap";

    protected static final int      MAX_USER_ENUM= 512;
    protected static final int      MAX_ROLE_ENUM= 512;

    /**
     * The constructor creates this user and role when no manager callback class is configured.
     */
    protected static final String ROOT_USER= "root";
    protected static final String ROOT_PWD= "root";
    protected static final String ADMIN_ROLE_NAME= "admin";

    /**
     * The constructor picks one of these two driver classes from the java.vendor property, and
     * PN_JDBC_DRIVER can override the choice.
     */
    protected static final String DEFAULT_SUN_JDBC_DRIVER_CLASS= "sun.jdbc.odbc.JdbcOdbcDriver";
    protected static final String DEFAULT_MS_JDBC_DRIVER_CLASS= "com.ms.jdbc.odbc.JdbcOdbcDriver";
    protected static final String DEFAULT_JDBC_URL= "jdbc:odbc:uamsOracle";
    protected static final String DEFAULT_JDBC_USER= "uamsadmin";
    protected static final String DEFAULT_JDBC_PWD= "uamsadmin";
    protected static final String DEFAULT_USER_SCHEMA_LINK_CLASS= "mellano.uamsimpl.server.storage.rdbms.UserObjectSchemaLink";
    protected static final String DEFAULT_ROLE_SCHEMA_LINK_CLASS= "mellano.uamsimpl.server.storage.rdbms.RoleObjectSchemaLink";

    protected static final String DEFAULT_TRANSLATION_TABLE= null;
    /**
     * Passed to the pool as "table" and "refreshMinutes"; the interval becomes a string, so 1 is
     * sent as "1".
     */
    protected static final String DEFAULT_REFRESH_TABLE= "DUAL";
    protected static final int    DEFAULT_REFRESH_INTERVAL= 1;

    /**
     * m_pool exists only while m_refcount is above zero: the first open creates it and the last
     * close drops it. Both fields change only inside synchronized(this).
     */
    protected JDBCObjectPool    m_pool= null;
    protected long              m_refcount= 0;
    protected String            m_dbUrl= DEFAULT_JDBC_URL;
    protected String            m_dbUser= DEFAULT_JDBC_USER;
    protected String            m_dbPwd= DEFAULT_JDBC_PWD;
    protected String            m_dbJdbcDrv= null;
    protected String            m_dbRefreshTable= DEFAULT_REFRESH_TABLE;
    protected int               m_dbRefreshInterval= DEFAULT_REFRESH_INTERVAL;
    protected ObjectSchemaLink  m_userLink;
    protected ObjectSchemaLink  m_roleLink;
    protected UamsManagerCallback m_callback= null;
    protected UamsTicketHelper  m_ticketHelper= null;
    /**
     * Handed unchanged to getTicketHelper and to every isTicket and getPrincipalName call; this
     * class assigns it nothing but null.
     */
    protected Object            m_secret= null;
    protected SymbolTable m_symTable= null;

    /**
     * Order matters: configuration, link classes, symbol table, driver check, ticket helper, then
     * startup. Every failure is thrown as Error, so a half-built manager is never returned.
     */
    public RdbmsManagerImpl()
    {
        try
        {
            // The vendor default is computed first so that PN_JDBC_DRIVER below can still replace
            // it.
            if( System.getProperty( "java.vendor" ).equals( "Microsoft Corp." ) )
                m_dbJdbcDrv= DEFAULT_MS_JDBC_DRIVER_CLASS;
            else
                m_dbJdbcDrv= DEFAULT_SUN_JDBC_DRIVER_CLASS;
                
            m_dbUrl = UamsSystem.getProperty( PN_JDBC_URL, DEFAULT_JDBC_URL );
            m_dbUser = UamsSystem.getProperty( PN_JDBC_USER, DEFAULT_JDBC_USER );
            m_dbPwd = UamsSystem.getProperty( PN_JDBC_PASSWORD, DEFAULT_JDBC_PWD );
            m_dbJdbcDrv = UamsSystem.getProperty( PN_JDBC_DRIVER, m_dbJdbcDrv );
            m_dbRefreshTable = UamsSystem.getProperty( PN_REFRESH_TABLE, DEFAULT_REFRESH_TABLE );
            m_dbRefreshInterval= UamsSystem.getPropertyInt( PN_REFRESH_INTERVAL, DEFAULT_REFRESH_INTERVAL );

            String userSchemaLinkClass= UamsSystem.getProperty( PN_USER_SCHEMA_LINK_CLASS, DEFAULT_USER_SCHEMA_LINK_CLASS );
            String roleSchemaLinkClass= UamsSystem.getProperty( PN_ROLE_SCHEMA_LINK_CLASS, DEFAULT_ROLE_SCHEMA_LINK_CLASS );
            
            try
            {
                // Both classes need a public no-argument constructor and must implement
                // ObjectSchemaLink; a wrong type fails the cast and is turned into Error like a
                // missing class.
                m_userLink= (ObjectSchemaLink)Class.forName( userSchemaLinkClass ).newInstance();
                m_roleLink= (ObjectSchemaLink)Class.forName( roleSchemaLinkClass ).newInstance();
            }
            catch( Exception ex )
            {
                throw new Error( "RdbmsManagerImpl fatal error: Could not instantiate a link class.\n" + ex.getMessage() );
            }

            // build a translation table
            
            m_symTable= new HashSymbolTable( UamsSystem.getProperty( PN_TRANSLATION_TABLE, DEFAULT_TRANSLATION_TABLE ) );

            // check out whether driver is here
            
            try
            {
                // Loading the driver class is checked before any pool is created, so a missing
                // driver stops construction instead of failing on the first query.
                Class.forName( m_dbJdbcDrv );
            }
            catch( ClassNotFoundException ex )
            {
                throw new Error( "RdbmsManagerImpl fatal error: Jdbc driver not found.");
            }

            // get ticket helper from UAMS authentication

            m_ticketHelper= UamsAuthentication.getTicketHelper( m_secret );

            // create the callback class (if any), open the session and do a startup routine
            
            String classname= UamsSystem.getProperty( "manager.callback.class", null );
    
            // When a callback class is configured, its onStartup replaces the built-in startup: no
            // session is opened and no admin role or root user is created here.
            if( classname != null )
            {
                try
                {
                    m_callback= (UamsManagerCallback)Class.forName( classname ).newInstance();
                }
                catch( Exception ex )
                {
                    throw new Error( "RdbmsManagerImpl fatal error: couldn't create a startup class.\n" + ex.getMessage() );
                }
    
                // A false return from onStartup aborts construction.
                if( !m_callback.onStartup( this ) )
                    throw new Error( "RdbmsManagerImpl fatal error: " +
                                     "Unsuccessful user defined manager initialization." );
            }
            else
            {
                try
                {
                    // The add calls below need m_pool, which exists only after a session has been
                    // opened.
                    openUamsSession( null );

                    try
                    {
                        // Adding an existing role is tolerated, so starting against an already
                        // seeded database succeeds. Any other failure is fatal.
                        addRole( null, new UamsRoleImpl( ADMIN_ROLE_NAME ) );
                    }
                    catch( UamsDuplicationException ex )
                    {
                        // role is there, nothing to do
                    }
                    catch( Exception ex )
                    {
                        throw new Error( "RdbmsManagerImpl fatal error. " +
                                         "Couldn't add administration role:"+ex );
                    }
    
                    try
                    {
                        // root is given the admin role created just above, which is why the role
                        // is added first.
                        UamsUserImpl root= new UamsUserImpl( ROOT_USER );
                        root.setCredentials( new UamsPasswordCredential( ROOT_PWD, 0L ) );
                        root.addRole( ADMIN_ROLE_NAME );
                        root.setFlags( 16L );
                        addUser( null, root );
                    }
                    catch( UamsDuplicationException ex )
                    {
                        // root is there, nothing to do
                    }
                    catch( Exception ex )
                    {
                        throw new Error( "RdbmsManagerImpl fatal error: " +
                                         "Couldn't add administrator user: "+ex );
                    }
		  // This releases the startup session. If no other session is open, the pool is dropped
		  // again.
		  closeUamsSession( null );

                }
                catch( UamsException ex )
                {
                    throw new Error( "RdbmsManagerImpl fatal initialization error." );
                }
            }
        }
        catch( Error e )
        {
            throw e;
        }
    }

    /**
     * closeUamsSession ignores calls once the count is zero, so this extra close never makes it
     * negative.
     */
    protected void finalize() throws Throwable
    {
        closeUamsSession( null );
        super.finalize();
    }

    /**
     * The returned session id is always null and is not tracked. Example: open, open, close keeps
     * the pool, and a second close drops it.
     */
    public Object openUamsSession( Principal client ) throws UamsException
    {
	    synchronized( this )
	    {
	    	// The post-increment means only the 0 to 1 transition builds a pool; later opens share
	    	// it.
	    	if( m_refcount++ == 0 )
	    	{
	    		// The database settings are handed to JDBCObjectPool under these keys.
	    		Properties props= new Properties();
	        	
		    	props.put( "user", m_dbUser );
			    props.put( "url", m_dbUrl );
			    props.put( "password", m_dbPwd );
			    props.put( "table", m_dbRefreshTable );
			    props.put( "refreshMinutes", Integer.toString( m_dbRefreshInterval ) );
	
		    	m_pool= new JDBCObjectPool( props );
	    	}
	    }
	    return( null );
    }

    /**
     * sessionId is ignored, so any close lowers the shared count regardless of who opened the
     * session.
     */
    public void closeUamsSession( Object sessionId ) throws UamsException
    {
	    synchronized( this )
	    {
    		// Short-circuit evaluation keeps the count from going below zero; surplus closes do
    		// nothing.
    		if( m_refcount > 0 && --m_refcount == 0 )
	    	{
		    	// From here until the next open, data methods hit a null pool. The resulting
		    	// NullPointerException is reported as UamsOperationException with code -1.
		    	m_pool= null;
	            System.gc();
	    	}
	    }
    }
    
    /**
     * This is an empty hook that every data method calls with its name and argument; subclasses
     * can override it for logging.
     */
    protected void TRACE( String m, Object par )
    {
    }

    /**
     * Adds a user mapping to the system.
     * 
     * @param clientId specifies the unique principal
     * name of a client being made the request.
     * 
     * @param p_user specifies the user, that is being
     * added to the system.
     * 
     * @exception UamsVerificationException if verification
     * of passed parameters and their interdependencies failed.
     * @exception UamsDuplicationException if user passed is
     * already registered.
     * @exception UamsException if underlying storage call 
     * failed.
     */
    public void addUser( Object clientId, UamsUser p_user ) 
    	throws UamsException
    {
        // addUser verifies the user before taking a connection, so invalid input never holds a
        // pooled connection. UamsVerificationException escapes unwrapped because it is thrown
        // outside the try.
        TRACE( "addUser", p_user );

        p_user.verify();

        // add object to repository
        
        Connection conn= null;
        
        try
        {
            // The connection is returned in finally only if it was obtained, so a failure inside
            // getIndividualResource releases nothing.
            conn= (Connection)m_pool.getIndividualResource();
            
            // The pool's duplicate-key code goes to the link. The constructor's seeding depends on
            // a duplicate arriving as UamsDuplicationException.
            m_userLink.addObject( conn, p_user, m_pool.m_keyDuplicationCode );
        }
        catch( UamsException e )
        {
            // UamsException subtypes such as duplication are rethrown as they are. Any other
            // exception becomes UamsOperationException with code -1.
            throw e;
        }
        catch( Exception e )
        {
            throw new UamsOperationException( UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage( e.getMessage(), e ) );
        }
        finally
        {
            if( conn != null )
                m_pool.releaseResource( conn );
        }
    }

    /**
     * Removes a user mapping from the system. The principal&apos;s
     * name is used to identify the target user profile.
     *
     * @param clientId specifies the client, that requests the
     * operation (may be null).
     * @param p_user specifies the user being removed from the server.
     * 
     * @exception UamsException if underlying storage call failed.
     */
    public void removeUser( Object clientId, Principal p_user )
        throws UamsException
    {
        // A null principal throws NullPointerException here, outside any wrapping.
        removeUser( clientId, p_user.getName() );
    }

    /**
     * Removes a user mapping by user name. For the more detailed
     * description see the <CODE>removeUser( Object, Principal )</CODE>
     * method comments.
     *
     * @exception UamsException if underlying storage call failed.
     */
    public void removeUser( Object clientId, String p_name )
        throws UamsException
    {
        TRACE( "removeUser", p_name );

        // remove all user related information from repository

        Connection conn= null;

        try
        {
            conn= (Connection)m_pool.getIndividualResource();

            m_userLink.deleteObject( conn, p_name );
        }
        catch( UamsException e )
        {
            throw e;
        }
        catch( Exception e )
        {
            throw new UamsOperationException( UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage( e.getMessage(), e ) );
        }
        finally
        {
            if( conn != null )
                m_pool.releaseResource( conn );
        }
    }

    /**
     * Returns the server stored user profile for the specified principal.
     * 
     * @param clientId specifies the unique principal name of a client
     * being made the request, may be null.
     * @param p_ticket specifies the user principal; its name may be a
     * ticket or a user name.
     * 
     * @return The user profile that corresponds to the specified name.
     * 
     * @exception UamsNotFoundException if suitable user mapping is not
     * found.
     * @exception UamsException if underlying storage call failed.
     */
    public UamsUser getUser( Object clientId, Principal p_ticket )
    	throws UamsNotFoundException, UamsException
    {
        // A null principal throws NullPointerException here, before any connection is taken.
        return getUser( clientId, p_ticket.getName() );
    }

    /**
     * Returns the server stored user profile for the specified name.
     * For more detailed desription see the <CODE>getUser( Object,
     * Principal )</CODE> method's comments.
     */
    public UamsUser getUser( Object clientId, String p_name )
    	throws UamsNotFoundException, UamsException
    {
        TRACE( "getUser", p_name );

        Connection conn= null;
        UamsUser userObject= null;

        try
        {
            conn= (Connection)m_pool.getIndividualResource();

            // resolve the login
            
            if( m_ticketHelper.isTicket( m_secret, p_name ) )
                p_name= m_ticketHelper.getPrincipalName( m_secret, p_name );

            // p_name may by now be the principal name taken from a ticket; a plain user name
            // passes through unchanged.
            userObject= (UamsUser)m_userLink.getObject( conn, p_name );
        }
        catch( UamsException e )
        {
            throw e;
        }
        catch( Exception e )
        {
            // Only the two get methods print the stack trace before wrapping the exception.
            e.printStackTrace();
            throw new UamsOperationException( UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage( e.getMessage(), e ) );
        }
        finally
        {
            if( conn != null )
                m_pool.releaseResource( conn );
        }

        return( userObject );
    }

    /**
     * Modifies the stored user mapping.
     * 
     * @param clientId specifies the unique principal name of the
     * client being made the request, may be null.
     * @param p_user defines the user profile to be stored; its name
     * is used to identify the target user mapping instance.
     * 
     * @exception UamsVerificationException if verification of passed
     * parameters and their interdependencies failed.
     * @exception UamsException if underlying storage call failed.
     */
    public void setUser( Object clientId, UamsUser p_user )
        throws UamsException
    {
        TRACE( "setUser", p_user );

        // setUser verifies the user before taking a connection, as addUser does.
        p_user.verify();

        Connection conn= null;

        try
        {
            conn= (Connection)m_pool.getIndividualResource();

            // update user related information into repository

            m_userLink.setObject( conn, p_user );
        }
        catch( UamsException e )
        {
            throw e;
        }
        catch( Exception e )
        {
            throw new UamsOperationException( UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage( e.getMessage(), e ) );
        }
        finally
        {
            if( conn != null )
                m_pool.releaseResource( conn );
        }
    }

    /**
     * Retrieves a list of user mappings, that fulfill the specified
     * condition.
     * 
     * @param clientId specifies the unique principal name of the client
     * being made the request, may be null.
     * @param p_condition defines the search template, converted to SQL
     * through the name translation table.
     * @param p_maxCount defines the maximum number of objects to be
     * returned.
     * 
     * @return Enumeration of user mappings.
     * 
     * @exception UamsException if underlying storage call failed.
     */
    public UamsEnumeration getUsers( Object clientId, String p_condition, long p_maxCount )
        throws UamsException
    {
        TRACE( "getUsers", "" );
        
        Connection conn= null;

        try
        {
            conn= (Connection)m_pool.getIndividualResource();
            
            // A new parser is built on each call over the shared name translation table, which
            // turns the condition into SQL for the link.
            SQLFilterParser parser= new SQLFilterParser( m_symTable );
            
            // finally releases the connection as soon as enumObjects returns, before the caller
            // reads the enumeration.
            return( m_userLink.enumObjects( conn, parser.convert( p_condition ), p_maxCount ) );
        }
        catch( UamsException e )
        {
            throw e;
        }
        catch( Exception e )
        {
            throw new UamsOperationException( UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage( e.getMessage(), e ) );
        }
        finally
        {
            if( conn != null )
                m_pool.releaseResource( conn );
        }
    }

    
    /**
     * Adds a role mapping to the system.
     * 
     * @param clientId specifies the unique principal name of the
     * client being made the request, may be null.
     * @param role specifies the role, that is being
     * added to the system.
     * 
     * @exception UamsVerificationException if verification
     * of passed parameters and their interdependencies failed.
     * @exception UamsDuplicationException if role passed is
     * already registered.
     * @exception UamsException if underlying storage call 
     * failed.
     */
    public void addRole(Object clientId, UamsRole role) throws UamsDuplicationException, UamsVerificationException, UamsException
    {
        TRACE( "addRole", role );

        // addRole verifies the role before taking a connection; the constructor relies on this
        // method raising UamsDuplicationException for an existing role.
        role.verify();

        
        // add object to repository
        
        Connection conn= null;
        
        try
        {
            conn= (Connection)m_pool.getIndividualResource( );
            
            m_roleLink.addObject( conn, role, m_pool.m_keyDuplicationCode );
        }
        catch( UamsException e )
        {
            throw e;
        }
        catch( Exception e )
        {
            throw new UamsOperationException( UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage( e.getMessage(), e ) );
        }
        finally
        {
            if( conn != null )
                m_pool.releaseResource( conn );
        }
    }

    /**
     * Returns the server stored role definition.
     * 
     * @param clientId specifies the unique principal name of the client
     * being made the request, may be null.
     * @param role specifies the role.
     * 
     * @return The role mapping that corresponds to the specified role name.
     * 
     * @exception UamsException if underlying storage call failed.
     */
    public UamsRole getRole(Object clientId, Principal role) throws UamsException
    {
        // A null principal throws NullPointerException here, unwrapped.
        return( getRole( clientId, role.getName() ) );
    }

    public UamsRole getRole(Object clientId, String role) throws UamsException
    {
        TRACE( "getRole", role );

        Connection conn= null;
        UamsRole roleObject= null;

        try
        {
            conn= (Connection)m_pool.getIndividualResource( );

            roleObject= (UamsRole)m_roleLink.getObject( conn, role );
        }
        catch( UamsException e )
        {
            throw e;
        }
        catch( Exception e )
        {
            e.printStackTrace();
            throw new UamsOperationException( UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage( e.getMessage(), e ) );
        }
        finally
        {
            if( conn != null )
                m_pool.releaseResource( conn );
        }

        return( roleObject );
    }

    /**
     * Modifies the role definition stored in server.
     * 
     * @param clientId specifies the unique principal name of the client
     * being made the request, may be null.
     * @param role defines the role instance to be stored; its name is
     * used to identify the target role mapping instance.
     * 
     * @exception UamsVerificationException if verification of passed
     * parameters and their interdependencies failed.
     * @exception UamsException if underlying storage call failed.
     */
    public void setRole(Object clientId, UamsRole role)
        throws UamsException
    {
        TRACE( "setRole", role );

        // setRole verifies the role before taking a connection, as setUser does.
        role.verify();

        Connection conn= null;

        try
        {
            conn= (Connection)m_pool.getIndividualResource( );

            m_roleLink.setObject( conn, role );
        }
        catch( UamsException e )
        {
            throw e;
        }
        catch( Exception e )
        {
            throw new UamsOperationException( UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage( e.getMessage(), e ) );
        }
        finally
        {
            if( conn != null )
                m_pool.releaseResource( conn );
        }
    }

    public void removeRole(Object clientId, Principal role) throws UamsException
    {
        // A null principal throws NullPointerException here, unwrapped.
        removeRole( clientId, role.getName() );
    }

    /**
     * Removes a role mapping from the system. 
     * 
     * Example:

    <BLOCKQUOTE><PRE>

	String roleName= "ActiveUser";

    // create server proxy instance

    UamsManager manager= 
        (UamsManager)UamsSystem.createInstance( <manager_server_name> );
    
	// get the role reference by its name
	UamsRole role= manager.getRole( null, roleName );
	
	manager.removeRole( null, role );
   
    </PRE></BLOCKQUOTE>
     
     * @param clientId specifies the unique principal name of the client
     * being made the request, may be null.
     * @param role specifies the name of the role to be removed.
     * 
     * @exception UamsException if underlying storage call failed.
     */
    public void removeRole(Object clientId, String role) throws UamsException
    {
        TRACE( "removeRole", role );

        // remove all role related information from repository

        Connection conn= null;

        try
        {
            conn= (Connection)m_pool.getIndividualResource( );

            m_roleLink.deleteObject( conn, role );
        }
        catch( UamsException e )
        {
            throw e;
        }
        catch( Exception e )
        {
            throw new UamsOperationException( UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage( e.getMessage(), e ) );
        }
        finally
        {
            if( conn != null )
                m_pool.releaseResource( conn );
        }
    }

    /**
     * Retrieves a list of roles, that fulfill the specified
     * condition.
     * 
     * @param clientId specifies the unique principal name of the client
     * being made the request, may be null.
     * @param p_condition defines the search template, converted to SQL
     * through the name translation table.
     * @param p_maxCount defines the maximum number of objects to be
     * returned.
     * 
     * @return Enumeration of role mappings.
     * 
     * @exception UamsException if underlying storage call failed.
     */
    public UamsEnumeration getRoles(Object clientId, String p_condition, long p_maxCount) throws UamsException
    {
        TRACE( "getRoles", "" );
        
        Connection conn= null;
        
        try
        {
            conn= (Connection)m_pool.getIndividualResource( );

            // A new parser is built on each call, as in getUsers.
            SQLFilterParser parser= new SQLFilterParser( m_symTable );
            
            // The connection is released when enumObjects returns, before the enumeration is read.
            return( m_roleLink.enumObjects( conn, parser.convert( p_condition ), p_maxCount ) );
        }
        catch( UamsException e )
        {
            throw e;
        }
        catch( Exception e )
        {
            throw new UamsOperationException( UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage( e.getMessage(), e ) );
        }
        finally
        {
            if( conn != null )
                m_pool.releaseResource( conn );
        }
    }
    
    /**
     * This is a manual round trip against a live database. A second add of the same role or user
     * must raise UamsDuplicationException; otherwise the message points at the schema.
     */
    public static void main( String[] args )
    {
        try
        {
            // Without a callback the constructor opens and closes its own session, so the open
            // below builds the pool again.
            RdbmsManagerImpl server= new RdbmsManagerImpl();
            Object sessionId= server.openUamsSession( null );
            
            System.out.println( "Add new role" );
            UamsRoleImpl role= new UamsRoleImpl( "test" );
            server.addRole( null, role );
            
            try
            {
                System.out.println( "Add duplicated role..." );
                server.addRole( null, role );
                System.out.println( "Opps! Dupplicated role is added. Check DB schema." );
            }
            catch( UamsDuplicationException e )
            {
                System.out.println( "Dupplicated role was not added...\n"+e );
            }

            System.out.println( "Get role..." );
            UamsRole newRole= server.getRole( sessionId, role );
            System.out.println( "Role: " + newRole );

            System.out.println( "Enumerate roles" );
            UamsEnumeration roles= server.getRoles( null, null, 1024L );
            while( roles.hasMore() )
            {
                UamsRole r= (UamsRole)roles.next();
                System.out.println( r );
            }
            
            System.out.println( "Delete role..." );
            server.removeRole( sessionId, newRole );
            System.out.println( "Deleted." );

            UamsUserImpl user= new UamsUserImpl( "testuser" );
            user.setCredentials( new UamsPasswordCredential( "qwerty" ) );
            user.addRole( "role" );
            user.setProperties( new UamsProperties() );
            user.setProperty( "key", "value" );
            
            System.out.println( "Add user " + user );
            server.addUser( sessionId, user );
            
            System.out.println( "Add duplicated user" );
            try
            {
                server.addUser( sessionId, user );
                System.out.println( "Opps! Dupplicated user is added. Check DB schema." );
            }
            catch( UamsDuplicationException e )
            {
                System.out.println( "Dupplicated user was not added...\n"+e );
            }

            user.setProperty( "key2", "value2" );

            System.out.println( "Update user " + user.getName() );
            server.setUser( sessionId, user );

            System.out.println( "Get user " + user.getName() );
            server.getUser( sessionId, user );
            System.out.println( user );

            System.out.println( "Enumerate users" );
            UamsEnumeration users= server.getUsers( null, null, 1024L );
            while( users.hasMore() )
            {
                UamsUser r= (UamsUser)users.next();
                System.out.println( r );
            }
            
            server.removeUser( sessionId, user );

            // This closes the only open session, so the pool is dropped.
            server.closeUamsSession( sessionId );
            System.out.println( "Test is OK!" );
        }
        catch( Exception e )
        {
            System.out.println( "Opps!" );
            System.err.println( e );
            e.printStackTrace();
        }
    }
}

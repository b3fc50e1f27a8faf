package mellano.uamsimpl.server.storage.ldap.base;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsManagerCallback;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsRole;
import mellano.uams.UamsRoleImpl;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.UamsVerificationException;
import mellano.uams.auth.UamsAuthentication;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uamsimpl.shared.utils.UamsSerializableEnumeration;

import java.security.Principal;

/**
 * The {@code LDAPManagerImpl} class implements the UamsManager interface by
 * mapping UAMS objects to LDAP schema.
 * 
 * @see mellano.uams.UamsManager
 */

public class LDAPManagerImpl implements UamsManager
{
  protected LDAPConnectionPool read_pool = null;  
  protected LDAPConnectionPool write_pool = null;  
  protected long m_refcount = 0;
  protected LDAPConnectionProperties read_lcp = null;
  protected LDAPConnectionProperties write_lcp = null;
  protected LDAPObjectSchemaLink m_userLink;
  protected LDAPObjectSchemaLink m_roleLink;
  protected UamsManagerCallback m_callback = null;
  
   /**
    * If such a role does not exist in the current context, it is created.
    */
   protected static final String ADMIN_ROLE_NAME = "admin";

   /**
    * If such a user does not exist in the current context, it is created with
    * the administration role. The user name is root and the password is "root".
    */
   protected static final String ROOT_USER = "root";
   protected static final String ROOT_PWD = "root";
   
   /**
    * Properties files extensions for the read and write connections
    * pools.
    */
   public static String READ_POOL_PROPERTIES_EXTENSION =".read";
   public static String WRITE_POOL_PROPERTIES_EXTENSION =".write";
   
   /** 
    * Ticket helper handler.
    */
   protected UamsTicketHelper m_ticketHelper = null;

   /** LDAP implementation does not have special secrets. */
   protected Object m_secret = null;

   
   /**
    * Property name for LDAP user schema link class name. The default is mellano.uamsimpl.server.storage.ldap.uamsobj.LDAPUserObjectSchemaLink
    */
   public static final String PN_LDAP_USER_SCHEMA_LINK_CLASS = "ldap.manager.schemalink.user";

   /**
    * Property name for LDAP role schema link class name. The default is mellano.uamsimpl.server.storage.ldap.uamsobj.LDAPRoleObjectSchemaLink
    */
   public static final String PN_LDAP_ROLE_SCHEMA_LINK_CLASS = "ldap.manager.schemalink.role";

   public static final String DEFAULT_LDAP_USER_SCHEMA_LINK_CLASS   = "mellano.uamsimpl.server.storage.ldap.uamsobj.LDAPUserObjectSchemaLink";
   public static final String DEFAULT_LDAP_ROLE_SCHEMA_LINK_CLASS = "mellano.uamsimpl.server.storage.ldap.uamsobj.LDAPRoleObjectSchemaLink";

   /**
    * The default maximal number of users that can be enumerated by
    * getUsers,getRoles commands.
    */
   protected static final int MAX_USER_ENUM = 512;

   /**
    * The default maximal number of roles that can be enumerated by
    * getUsers,getRoles commands.
    */
   protected static final int MAX_ROLE_ENUM = 512;



  /**
   * LDAPManagerImpl constructor sets up the connection properties and the schema link classes,
   * then either runs a user defined callback or makes sure the administration role and user exist.
   */
  public LDAPManagerImpl()
  {
	  read_lcp = new LDAPConnectionProperties(READ_POOL_PROPERTIES_EXTENSION);
	  write_lcp = new LDAPConnectionProperties(WRITE_POOL_PROPERTIES_EXTENSION);
	  
	  // Sharing one instance when both property sets are equal lets openUamsSession detect this by
	  // reference and build a single pool that serves both reads and writes.
	  if (read_lcp.equals(write_lcp))
		  write_lcp = read_lcp;
	  
	  // The schema link classes are chosen by property and fall back to the default user and role
	  // link classes. Each must have a public no-argument constructor.
	  String ucn = UamsSystem.getProperty(PN_LDAP_USER_SCHEMA_LINK_CLASS,DEFAULT_LDAP_USER_SCHEMA_LINK_CLASS);
	  String rcn = UamsSystem.getProperty(PN_LDAP_ROLE_SCHEMA_LINK_CLASS,DEFAULT_LDAP_ROLE_SCHEMA_LINK_CLASS);	   
	  
	  try {
		  // Any failure to load, instantiate or cast either link class is fatal, because the
		  // manager cannot work without both links. Construction then ends with an Error.
		  m_userLink =  (LDAPObjectSchemaLink)Class.forName(ucn).newInstance();		  
		  m_roleLink =  (LDAPObjectSchemaLink)Class.forName(rcn).newInstance();
	  } catch (Exception e)
	  {
		  e.printStackTrace();
		  throw new Error("LDAPManagerImpl fatal error: Could not instantiate a link class.\n" + e.getMessage());		  
	  }
	  
	  // make ready a ticket helper.
	  m_ticketHelper = UamsAuthentication.getTicketHelper(m_secret);

	  // A configured callback class takes over initialization entirely, and construction fails if
	  // its onStartup returns false.
	  String ccn = UamsSystem.getProperty("manager.callback.class", null);
	  if (ccn != null)
	  {
		 // a user defined class is in charge for manager initialization.
		 try {
		   m_callback = (UamsManagerCallback)Class.forName(ccn).newInstance();
		 } catch (Exception e)
		 {
           throw new Error("LDAPManagerImpl fatal error: couldn't create a startup class.\n"+e.getMessage() );
		 }

		 if (!m_callback.onStartup(this)) 
			 throw new Error("LDAPManagerImpl fatal error: Unsuccessful user defined manager initialization.");
	  }
	  else if (ucn.endsWith("UserObjectSchemaLinkStandard"))
	  {
	     // dont do anything, it will be taken care of by the standard user link class.
	  }
	  else
	  {
		  // Try to make sure that we have an administrator context with root user and admin role.
		  try {
			  // A session is opened so that the pools exist before the admin role and root user
			  // are written. Closing it at the end brings the reference count back down.
			  openUamsSession(null);

			  // The admin role is added first because the root user below refers to it. A
			  // duplicate means it already exists and is ignored, while any other failure is
			  // fatal.
			  try {
			    // Add administrator.
			    addRole(null, new UamsRoleImpl(ADMIN_ROLE_NAME));
			  }    	catch (UamsDuplicationException e) { }
			    catch (Exception e) { throw new Error("LDAPManagerImpl fatal error: Couldn't add administration role.");}

			  // The root user is created with the admin role. An existing user of that name is
			  // left as it is.
			  try {
				 // Add administrator user
			     UamsUserImpl user = new UamsUserImpl(ROOT_USER);
			     user.setCredentials(new UamsPasswordCredential(ROOT_PWD, 0L));
			     user.addRole(ADMIN_ROLE_NAME);
			     user.setFlags(16L);
			     addUser(null,user);
			  }    	catch (UamsDuplicationException e) { }
			    catch (Exception e) { throw new Error("LDAPManagerImpl fatal error: Couldn't add administrator user.");}
			  
			  closeUamsSession(null);  

		  } catch (UamsException e)
		  {
			  // Only failures from openUamsSession or closeUamsSession reach this point, since
			  // failures while adding the role or user already became Errors above.
			  throw new Error("LDAPManagerImpl fatal initialization error.");
	      }
     }
  }

  /**
   * This releases one session reference. closeUamsSession does nothing when the count is already
   * zero.
   */
  protected void finalize() throws Throwable 
  {
	  closeUamsSession(null);
	  super.finalize();
  }

  /**
   * open a Manager session for the user principal.
   * @param principal the user that will be used as the session context.
   * @return always null
   */
  public Object openUamsSession(Principal principal)  throws UamsException
  {
	// The pools are shared by all sessions. Only the first open, taking the count from 0 to 1,
	// creates them, and later opens just increment the count.
	synchronized(this) 
	{
      if (m_refcount++ == 0) 
      {
          read_pool = initObjectPool(read_lcp);
		 // This is a reference comparison: separate pools are built only when the constructor kept
		 // two distinct property objects.
		 if (read_lcp!=write_lcp)
		 {
             write_pool = initObjectPool(write_lcp);
		 }
		 else
		 {
			 write_pool = read_pool;
		 }
      }
	} // synchronized

    // Set them for links.
    m_userLink.init(read_pool, write_pool);
    // The links are handed the current pools on every open, outside the lock.
    m_roleLink.init(read_pool, write_pool);

    return null;
  }

  /**
   * close a Manager session.
   * @param session An object that represents the session returned by {@code openUamsSession}
   */
  public void closeUamsSession(Object session)  throws UamsException
  {
	// Each close undoes one open, and the pools are closed only when the last reference goes.
	// Extra closes while the count is zero do nothing.
	synchronized(this) 
	{
      //---------------------------------------------------------------
      //  Close Connection only if not used elsewhere.
      //---------------------------------------------------------------
      if (m_refcount > 0 && --(m_refcount) == 0) 
      {
		  read_pool.closeAll();
          read_pool = null;
		  if (read_pool!=write_pool)
		  {
             write_pool.closeAll();
		     write_pool = null;
		  }
		  
          // Now give connection a chance to close
          try 
		  {
            // wait releases this object's lock for up to one millisecond before a garbage
            // collection is requested.
            wait(1);
          } catch (Exception e) { }        
          System.gc();
      }
	} // synchronized
  }

  /**
   * Add a new user object on the server. 
   * @param session An object that represents the session returned by {@code openUamsSession}
   * @param user new user object. The object will be stored with no question as is.   
   */
  public void addUser(Object session, UamsUser user)  throws UamsException
  {
	   // verify runs before storing, so an object that fails verification is never passed to the
	   // link.
	   user.verify();
       m_userLink.addObject(user);
  }

  /**
   * Remove a user object from the server. 
   * @param session An object that represents the session returned by {@code openUamsSession}
   * @param user user principal. 
   */
  public void removeUser(Object session, Principal user)  throws UamsException
  { 
	  removeUser(session,user.getName());
  }

  /**
   * Remove a user object from the server. 
   * @param session An object that represents the session returned by {@code openUamsSession}
   * @param name user name. 
   */
  public void removeUser(Object session, String name)  throws UamsException
  {
      m_userLink.removeObject(name);
  }

  /**
   * Get a user definition from the server.
   * @param session An object that represents the session returned by {@code openUamsSession}
   * @param user user principal.
   * @return User object found on the server. Returned object is never null. If user was not found UamsNotFoundException is thrown.
   */
  public UamsUser getUser(Object session, Principal user) throws UamsNotFoundException, UamsException
  {
	 return getUser(session,user.getName());
  }

  /**
   * Get a user definition from the server.
   * @param session An object that represents the session returned by {@code openUamsSession}
   * @param name user name or ticket. 
   * @return User object found on the server. Returned object is never null. If user was not found UamsNotFoundException is thrown.
   */
  public UamsUser  getUser(Object session, String name) throws UamsNotFoundException, UamsException
  {
	 // A ticket is first mapped to its principal name, so a user can be looked up by either the
	 // name or a ticket.
	 if (m_ticketHelper.isTicket(m_secret, name))
	 {
		  // convert ticket to principal's name.
		  name =  m_ticketHelper.getPrincipalName(m_secret, name);
	 }
	 return (UamsUser)m_userLink.getObject(name);
  }

  /**
   * Set a user definition. Existing user's definition is changed or a new user is defined, depending on the server semantics. 
   * @param session An object that represents the session returned by {@code openUamsSession}
   * @param user new user object. 
   */
  public void setUser(Object session, UamsUser user)  throws UamsException
  {
	   user.verify();
       m_userLink.setObject(user);
  }

  /**
   * Get user list. The list will be limited by server-defined value.
   * @param session An object that represents the session returned by {@code openUamsSession}
   * @return Enumeration of UamsObject's. 
   */
  public UamsEnumeration getUsers(Object session)  throws UamsException
  {
	// The default query uses no filter and the maximum limit.
	return getUsers(session,null, MAX_USER_ENUM);
  }

  /**
   * Get user list. The list will be limited to limit value.
   * @param session An object that represents the session returned by {@code openUamsSession}
   * @param limit maximum amount of objects to be returned at any call.
   * @return Enumeration of UamsObject's. 
   */
  public UamsEnumeration getUsers(Object session, long limit)  throws UamsException
  {
	  return getUsers(session, null, limit);
  }

  /**
   * Get user list. The list will be limited to limit value.
   * @param session An object that represents the session returned by {@code openUamsSession}
   * @param filter search filter (depends on UAMS manager implementation). 
   * @param limit maximum amount of objects to be returned at any call.
   * @return Enumeration of UamsObject's. 
   */
  public UamsEnumeration getUsers(Object session, String filter, long limit)  throws UamsException
  {
	  // Limits outside 1..512 fall back to 512. For example, 0 and 1000 both give 512, while 100
	  // stays 100.
	  if (limit < 1 || limit > MAX_USER_ENUM) limit = MAX_USER_ENUM; 
	  
      // The link's enumeration is wrapped in a UamsSerializableEnumeration before it is returned
      // to the caller.
      return new UamsSerializableEnumeration(m_userLink.enumObjects(filter, limit));
  }

  /**
   * Add a new role object on the server. 
   * @param session An object that represents the session returned by {@code openUamsSession}
   * @param role new role object. The object will be stored with no question as is.   
   */
  public void addRole(Object session, UamsRole role) throws UamsDuplicationException,UamsVerificationException, UamsException
  {
	   role.verify();
       m_roleLink.addObject(role);
  }

  /**
   * Remove a role object from the server. 
   * @param session An object that represents the session returned by {@code openUamsSession}
   * @param role role principal. 
   */
  public void removeRole(Object session, Principal role)  throws UamsException
  {		 
	  removeRole(session, role.getName());
  }

  /**
   * Remove a role object from the server. 
   * @param session An object that represents the session returned by {@code openUamsSession}
   * @param name role name. 
   */
  public void removeRole(Object session, String name)  throws UamsException
  {
      m_roleLink.removeObject(name);
  }

  /**
   * Get a role definition from the server.
   * @param session An object that represents the session returned by {@code openUamsSession}
   * @param role role principal. 
   * @return role object found on the server.
   */
  public UamsRole  getRole(Object session, Principal role) throws UamsException
  {
  	 return getRole(session,role.getName());
  }

  /**
   * Get a role definition from the server.
   * @param session An object that represents the session returned by {@code openUamsSession}
   * @param name role name.
   * @return role object found on the server.
   */
  public UamsRole  getRole(Object session, String name) throws UamsException
  {
	 return (UamsRole)m_roleLink.getObject(name);
  }

  /**
   * Set a role definition. Existing role is changed or a new role is defined, depending on the server semantics. 
   * @param session An object that represents the session returned by {@code openUamsSession}
   * @param role new role object. 
   */
  public void setRole(Object session, UamsRole role)  throws UamsException
  {
	   role.verify();
       m_roleLink.setObject(role);
  }

  /**
   * Get role list. The list will be limited by server-defined value.
   * @param session An object that represents the session returned by {@code openUamsSession}
   * @return Enumeration of UamsObject's. 
   */
  public UamsEnumeration getRoles(Object session)  throws UamsException
  {
	return getRoles(session, MAX_ROLE_ENUM);
  }

  /**
   * Get role list. The list will be limited by 'limit' value.
   * @param session An object that represents the session returned by {@code openUamsSession}
   * @param limit maximum amount of objects to be returned at any call.
   * @return Enumeration of UamsObject's. 
   */
  public UamsEnumeration getRoles(Object session, long limit)  throws UamsException
  {
	  return getRoles(session, null, limit);
  }

  /**
   * Get role list. The list will be limited by 'limit' value.
   * @param session An object that represents the session returned by {@code openUamsSession}
   * @param filter search filter (depends on UAMS manager implementation). 
   * @param limit maximum amount of objects to be returned at any call.
   * @return Enumeration of UamsObject's. 
   */
  public UamsEnumeration getRoles(Object session, String filter, long limit)  throws UamsException
  {
	  // Roles use the same clamping as users: any limit outside 1..512 becomes 512.
	  if (limit > MAX_ROLE_ENUM || limit < 1) limit = MAX_ROLE_ENUM;
      return new UamsSerializableEnumeration(m_roleLink.enumObjects(filter, limit));
  }

  
  /**
   * Init/open the connection pool 
   */
  private LDAPConnectionPool initObjectPool(LDAPConnectionProperties lcp)
  {
	  // Each call builds a fresh pool. Only openUamsSession calls this, under the lock, when the
	  // count leaves zero.
	  LDAPConnectionPool pool = new LDAPConnectionPool();

	  pool.init(lcp.getLdapConnectionProperties());
      
      return pool;
  }
   
   
}

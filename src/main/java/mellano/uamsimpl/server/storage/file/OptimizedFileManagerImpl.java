package mellano.uamsimpl.server.storage.file;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRole;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uamsimpl.shared.utils.UamsArrayEnumeration;
import mellano.uamsimpl.shared.utils.UamsSerializableEnumeration;

import java.security.Principal;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class implements UAMS(tm) server Storage Manager interface.
 * This Manager use only local qualifiers to store information about users
 * and never use distributed storage.
 *
 *
 * @see UamsManager
 */
public class OptimizedFileManagerImpl extends FileManagerImpl {
  public static final String PN_MAX_USERS = "file.manager.max.user";
  public static final String PN_MAX_ROLES = "file.manager.max.role";

  public static final int DEFAULT_MAX_USERS = 100;
  public static final int DEFAULT_MAX_ROLES = 10000;
        
  protected static int MAX_USERS;
  protected static int MAX_ROLES;

  /**
   * User cache
   */
  protected Hashtable users = new Hashtable();

  /**
   * Role cache
   */
  protected Hashtable roles = new Hashtable();

  /**
   * Constructs <code>OptimizedFileManagerImpl</code>.
   * @exception UamsException On error
   */
  public OptimizedFileManagerImpl()
    throws UamsException {
  }

  /**
   * Initializes user and role caches with every user and role in the storage
   * @exception UamsException Is thrown on error
   */
  protected void init()
    throws UamsException {

    initStorages();

    MAX_USERS = UamsSystem.getPropertyInt(PN_MAX_USERS,DEFAULT_MAX_USERS);
    MAX_ROLES = UamsSystem.getPropertyInt(PN_MAX_ROLES,DEFAULT_MAX_ROLES);

    UamsEnumeration ua = super.getUsers(null,null,Long.MAX_VALUE);
    UamsEnumeration ra = super.getRoles(null,null,Long.MAX_VALUE);
    while( ua.hasMore() ) {
      UamsUser user = (UamsUser)ua.next();
      users.put(user.getName(),user);
    }
    while( ra.hasMore() ) {
      UamsRole role = (UamsRole)ra.next();
      roles.put(role.getName(),role);
    }
  }

  /**
   * Open UAMS management session.
   * The caches are filled when the first session has opened the storages, so they hold the
   * admin role and root user that this creates in a new storage.
   *
   * @param caller Calling principal.
   * @return Always <code>null</code>.
   * @exception UamsException On error
   */
  public Object openUamsSession(Principal caller)
    throws UamsException {
    synchronized (FileManagerImpl.class) {
      Object session = super.openUamsSession(caller);
      if( m_refcount == 1 ) {
        init();
      }
      return session;
    }
  }

  /**
   * Registers new user.
   *
   * @param sessionID User Management Session ID.
   * @param user Defines user that should be stored in Persistent Storage.
   */
  public void addUser(Object sessionID, UamsUser user)
    throws UamsDuplicationException, UamsVerificationException, UamsOperationException {
    /**
     * Check cache first before delegation to super class
     */
    if( users.containsKey(user.getName()) ) {
      throw new UamsDuplicationException();
    }
    super.addUser(sessionID,user);
    /**
     * Add user to cache
     */
    users.put(user.getName(),user);
  }

  /**
   * Removes user from the storage.
   *
   * @param sessionID User Management Session ID.
   * @param user ID of the user that should be removed from the storage.
   */
  public void removeUser(Object sessionID, String user)
    throws UamsNotFoundException {

    /**
     * Check cache first before delegation to super class
     */
    if( !users.containsKey(user) ) {
      throw new UamsNotFoundException();
    }
    super.removeUser(sessionID,user);
    /**
     * Remove user from cache
     */
    users.remove(user);
  }


  /**
   * Removes user from the storage.
   *
   * @param sessionID User Management Session ID.
   * @param user Principal, which corresponds to the user that should be removed from the storage.
   */
  public void removeUser(Object sessionID, Principal user)
    throws UamsNotFoundException {
    removeUser(sessionID,user.getName());
  }

  /**
   * Get User. The returned <code>UamsUser</code> objects are serializable.
   *
   * @param sessionID User Management Session ID.
   * @param who Name of the user (or a ticket) that should be found in the storage.
   * @return Serializable user object.
   *
   * @throws UamsNotFoundException if such user does not exist.
   */
  public UamsUser getUser(Object sessionID, String who)
    throws UamsNotFoundException, UamsException {

    UamsUser ret;
    /**
     * Only the cache is searched
     */
    String userName = who;
    
    if (m_ticketHelper.isTicket(m_secret,who)) {
      userName = m_ticketHelper.getPrincipalName(m_secret,who);
    }

    if( (ret = (UamsUser)users.get(userName)) == null ) {
      throw new UamsNotFoundException("User "+who+" was not found.");
    }
    return ret;
  }

  /**
   * Get user from the storage.
   *
   * @param sessionID User Management Session ID.
   * @param user Principal that correspond to User, that should be found in the storage.
   *
   * @throws UamsNotFoundException if such user does not exist.
   */
  public UamsUser getUser(Object sessionID, Principal user)
    throws UamsNotFoundException, UamsException {
    return getUser(sessionID, user.getName());
  }

  /**
   * Set User properties.
   * @param sessionID User Management Session ID.
   * @param user Serializable user object.
   *
   * @throws UamsNotFoundException if such user does not exist.
   */
  public void setUser(Object sessionID, UamsUser user)
    throws UamsNotFoundException, UamsVerificationException, UamsOperationException {

    /**
     * Check cache first before delegation to super class
     */
    if( !users.containsKey(user.getName()) ) {
      throw new UamsNotFoundException();
    }
    super.setUser(sessionID,user);

    /**
     * Update user in cache
     */
    users.put(user.getName(),user);
  }

  /**
   * Get users from the storage.
   *
   * @param sessionID User Management Session ID.
   * @param filter Filter that should be used to search users in the storage.
   * @param maxObjectCount Maximum number of users to return.
   *
   * @return Serializable enumeration prepared by previous filter application.
   */
  public UamsEnumeration getUsers(Object sessionID, String filter, long maxObjectCount)
    throws UamsException {

    Object[] oa = users.values().toArray();
    Object[] na = oa;
    if( oa.length > maxObjectCount && filter == null ) {
      na = new Object[(int)maxObjectCount];
      System.arraycopy(oa,0,na,0,(int)maxObjectCount);
    }

    if( filter == null )
      return new UamsArrayEnumeration(na);

    Vector vec = new Vector();
    int count = 0;
    for( int i=0; i < na.length && count < maxObjectCount; i++ ) {
      UamsUser tmp = (UamsUser)na[i];
      if (parser.convert(filter,tmp)){
        vec.addElement(tmp);
        count++;
      }
    }
    return new UamsSerializableEnumeration(vec.elements());
  }


  /**
   * Register new role.
   *
   * @param sessionID User Management Session ID.
   * @param role Define role that should be stored in Persistent Storage.
   */
  public void addRole(Object sessionID, UamsRole role)
    throws UamsDuplicationException, UamsVerificationException, UamsOperationException {
    /**
     * Check cache first before delegation to super class
     */
    if( roles.containsKey(role.getName()) ) {
      throw new UamsDuplicationException();
    }
    super.addRole(sessionID,role);

    /**
     * Add role to cache
     */
    roles.put(role.getName(),role);
  }

  /**
   * Removes role from the storage.
   *
   * @param sessionID User Management Session ID.
   * @param role Name of the role that should be removed from the storage.
   */
  public void removeRole(Object sessionID, String role)
    throws UamsNotFoundException {
    /**
     * Check cache first before delegation to super class
     */
    if( !roles.containsKey(role) ) {
      throw new UamsNotFoundException();
    }
    super.removeRole(sessionID,role);
    /**
     * Remove role from cache
     */
    roles.remove(role);
  }

  /**
   * Removes role from the storage.
   *
   * @param sessionID User Management Session ID.
   * @param role Principal that correspond to role that should be removed from the storage.
   */
  public void removeRole(Object sessionID, Principal role)
    throws UamsNotFoundException {
    removeRole(sessionID,role.getName());
  }

  /**
   * Gets role from the storage
   * @param sessionID User Management Session ID.
   * @param roleID Name of the role that should be found in the storage.
   */
  public UamsRole getRole(Object sessionID, String roleID)
    throws UamsNotFoundException, UamsOperationException {

    /**
     * Only the cache is searched
     */
    UamsRole ret =  (UamsRole)roles.get(roleID);
    if( ret == null ) {
      throw new UamsNotFoundException();
    }
    return ret;
  }

  /**
   * Gets role from the storage
   *
   * @param sessionID User Management Session ID.
   * @param role Principal that correspond to role that should be found in the storage.
   */
  public UamsRole getRole(Object sessionID, Principal role)
    throws UamsNotFoundException, UamsOperationException {
    return getRole(sessionID,role.getName());
  }


  /**
   * Set Role properties.
   * @param sessionID User Management Session ID.
   * @param role Serializable role object.
   *
   * @throws UamsNotFoundException if such role does not exist.
   */
  public void setRole(Object sessionID, UamsRole role)
    throws UamsNotFoundException, UamsVerificationException, UamsOperationException {
    /**
     * Check cache first before delegation to super class
     */
    if( !roles.containsKey(role.getName()) ) {
      throw new UamsNotFoundException();
    }
    super.setRole(sessionID,role);
    /**
     * Update role in cache
     */
    roles.put(role.getName(),role);
  }

  /**
   * Gets Roles from the storage.
   *
   * @param sessionID User Management Session ID.
   * @param filter Filter that should be used to search Roles in the storage.
   * @param maxObjectCount Maximum number of roles to return.
   *
   * @return Serializable enumeration prepared by previous filter application.
   */
  public UamsEnumeration getRoles(Object sessionID, String filter, long maxObjectCount)
    throws UamsException {

    Object[] oa = roles.values().toArray();
    Object[] na = oa;
    if( oa.length > maxObjectCount && filter == null ) {
      na = new Object[(int)maxObjectCount];
      System.arraycopy(oa,0,na,0,(int)maxObjectCount);
    }

    if( filter == null )
    {
      return new UamsArrayEnumeration(na);
    }

    Vector vec = new Vector();
    int count = 0;
    for( int i=0; i < na.length && count < maxObjectCount; i++ ) {
      UamsRole tmp = (UamsRole)na[i];
	 		if (parser.convert(filter,tmp))
	 		{
    			vec.addElement(tmp);
    			count++;
	 		}
    }
    return new UamsSerializableEnumeration(vec.elements());
  }
}

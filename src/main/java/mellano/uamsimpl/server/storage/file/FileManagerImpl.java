package mellano.uamsimpl.server.storage.file;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsRole;
import mellano.uams.UamsRoleImpl;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.UamsVerificationException;
import mellano.uams.auth.UamsAuthentication;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uamsimpl.shared.filter.FileFilterParser;
import mellano.uamsimpl.shared.filter.HashSymbolTable;
import mellano.uamsimpl.shared.filter.SymbolTable;
import mellano.uamsimpl.shared.utils.UamsSerializableEnumeration;

import java.security.Principal;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class implements UAMS(tm) server Storage Manager interface.
 * This Manager use only local qualifiers to store information about users
 * and never use distributed storage.
 *
 *
 * @see UamsManager
 */
public class FileManagerImpl implements UamsManager {
  protected static final String ROOT_USER = "root";
  protected static final String ROOT_PWD = "root";

  protected static final String USERS_STORAGE_FILE = "uams.users";
  protected static final String ROLES_STORAGE_FILE = "uams.roles";

  protected static final String ADMIN_ROLE_NAME = "admin";
  protected static final String PN_TRANSLATION_TABLE= "file.manager.namemap";
  protected static final String DEFAULT_TRANSLATION_TABLE= null;

  protected static UserStorage m_users = null;

  protected static RoleStorage m_roles = null;

  protected static long m_refcount = 0;

  protected static UamsTicketHelper m_ticketHelper = null;
  protected Object   m_secret = null;
  private long m_sessions = 0;

  protected SymbolTable m_symTable = null;
  protected FileFilterParser parser = null;

  /**
   * Constructs <code>FileManagerImpl</code>.
   */
  public FileManagerImpl() {
    m_ticketHelper = UamsAuthentication.getTicketHelper(m_secret);
    m_symTable = new HashSymbolTable(UamsSystem.getProperty(PN_TRANSLATION_TABLE,DEFAULT_TRANSLATION_TABLE));
    parser= new FileFilterParser(m_symTable);
  }

  /**
   * Finalize object
   *
   * @exception Throwable if error occurred
   */
  protected void finalize() throws Throwable
  {
    if( m_sessions > 0 ) {
      closeUamsSession(null);
    }
    super.finalize();
  }

  /**
   * Open UAMS management session.
   * On the first open session the storages are initialized and the admin role
   * and root user are created if missing.
   *
   * @param caller Calling principal.
   * @return Always <code>null</code>.
   * @exception UamsException On error
   */
  public Object openUamsSession(Principal caller) throws UamsException {
    synchronized (FileManagerImpl.class) {
      m_sessions++;

      if( m_refcount++ == 0 ) {

        initStorages();

        UamsRole admin = m_roles.getRole(ADMIN_ROLE_NAME);
        if( admin == null ) {
          admin = new UamsRoleImpl(ADMIN_ROLE_NAME);
          m_roles.putRole(admin);
        }

        if( !m_users.containsUser(ROOT_USER) ) {
          UamsUserImpl newUser = new UamsUserImpl(ROOT_USER);
          newUser.setCredentials(new UamsPasswordCredential(ROOT_PWD));
          newUser.addRole(admin);
          m_users.putUser(newUser);
        }
      }
    }
    return null;
  }

  /**
   * Initialize storages.
   */
  protected void initStorages() {
    if( m_roles == null ) {
      m_roles = new RoleStorage(ROLES_STORAGE_FILE);
    }
    if( m_users == null ) {
      m_users = new UserStorage(USERS_STORAGE_FILE);
    }
  }

  /**
   * Closes UAMS management session.
   * When the last session is closed the user storage is released.
   *
   * @param session ID of the session opened via <b>openUamsSession</b> call.
   */
  public void closeUamsSession(Object session) throws UamsException {
    synchronized (FileManagerImpl.class) {
      if( m_sessions > 0 ) {
        m_sessions--;
      }
      if( m_refcount > 0 && --m_refcount == 0 ) {
        m_users.clear();
        m_users = null;
        System.gc();
      }
    }
  }

  /**
   * Registers new user.
   *
   * @param sessionID User Management Session ID.
   * @param user Defines user that should be stored in Persistent Storage.
   */
  public void addUser(Object sessionID, UamsUser user) throws UamsDuplicationException, UamsVerificationException, UamsOperationException {
    TRACE("addUser",user);

    user.verify();

    // store user in storage
    synchronized(m_users) {
      if( m_users.containsUser(user.getName()) ) {
        throw new UamsDuplicationException("user "+user.getName()+" alredy exists.");
      }
      m_users.putUser(user);
    }
  }

  /**
   * Removes user from the storage.
   *
   * @param sessionID User Management Session ID.
   * @param user Principal, which corresponds to the user that should be removed from the storage.
   */
  public void removeUser(Object sessionID, Principal user) throws UamsNotFoundException {
    removeUser(sessionID,user.getName());
  }

  /**
   * Removes user from the storage.
   *
   * @param sessionID User Management Session ID.
   * @param userID ID of the user that should be removed from the storage.
   */
  public void removeUser(Object sessionID, String userID) throws UamsNotFoundException {
    TRACE("removeUser",userID);

    synchronized(m_users) {
      if( !m_users.containsUser(userID) ) {
        throw new UamsNotFoundException("user "+userID+" is not found.");
      }
      m_users.removeUser(userID);
    }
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
    TRACE("getUser",who);

    UamsUser user;

    synchronized(m_users) {
      String userName = who;

      // this is used only if ticket is transfered to method as a parameter
      if (m_ticketHelper.isTicket(m_secret,who)){
        userName = m_ticketHelper.getPrincipalName(m_secret,who);
      }

      if( (user = m_users.getUser(userName)) == null ) {
        throw new UamsNotFoundException("user "+who+" was not found.");
      }
      return user;
    }
  }


  /**
   * Set User properties.
   * @param sessionID User Management Session ID.
   * @param user Serializable user object.
   *
   * @throws UamsNotFoundException if such user does not exist.
   */
  public void setUser(Object sessionID, UamsUser user) throws UamsNotFoundException, UamsVerificationException, UamsOperationException {
    TRACE("setUser",user);

    user.verify();

    // store user in storage
    synchronized(m_users) {
      String userName = user.getName();

      if( !m_users.contains(userName) ) {
        throw new UamsNotFoundException("user "+userName+" is not found.");
      }
      m_users.putUser(user);
    }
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
    TRACE("getUsers","");
    Enumeration uenum = m_users.propertyNames();
    Vector users = new Vector();

    String pn_uid = new String(".uid");

    int count = 0;
    while( count < maxObjectCount && uenum.hasMoreElements() ) {
      String tmp = (String)uenum.nextElement();

      if( tmp.endsWith(pn_uid) ) {
        tmp = tmp.substring(0,tmp.length()-pn_uid.length());
        UamsUser user =  m_users.getUser(tmp);
          if( parser.convert(filter,user) ) {
            users.addElement(user);
            count++;
          }
      }

    }

    return new UamsSerializableEnumeration(users.elements());
  }


  /**
   * Register new role.
   *
   * @param sessionID User Management Session ID.
   * @param role Define role that should be stored in Persistent Storage.
   */
  public void addRole(Object sessionID, UamsRole role)
    throws UamsDuplicationException, UamsVerificationException, UamsOperationException {
    TRACE("addRole",role);

    role.verify();

    // store role in storage
    if( m_roles.containsRole(role.getName()) ) {
      throw new UamsDuplicationException("role "+role.getName()+" already exists.");
    }
    m_roles.putRole(role);
  }

  /**
   * Removes role from the storage.
   *
   * @param sessionID User Management Session ID.
   * @param role Principal that correspond to role that should be removed from the storage.
   */
  public void removeRole(Object sessionID, Principal role) throws UamsNotFoundException {
    removeRole(sessionID,role.getName());
  }

  /**
   * Removes role from the storage.
   *
   * @param sessionID User Management Session ID.
   * @param roleID Name of the role that should be removed from the storage.
   */
  public void removeRole(Object sessionID, String roleID) throws UamsNotFoundException {
    TRACE("removeRole",roleID);

    if( !m_roles.containsRole(roleID) ) {
      throw new UamsNotFoundException("role "+roleID+" is not found.");
    }
    m_roles.removeRole(roleID);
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
   * Gets role from the storage
   * @param sessionID User Management Session ID.
   * @param roleID Name of the role that should be found in the storage.
   */
  public UamsRole getRole(Object sessionID, String roleID)
    throws UamsNotFoundException, UamsOperationException {
    TRACE("getRole",roleID);

    UamsRole role;
    if( (role = m_roles.getRole(roleID)) == null ) {
      throw new UamsNotFoundException("role "+roleID+" is not found.");
    }
    return role;
  }


  /**
   * Set Role properties.
   * @param sessionID User Management Session ID.
   * @param role Serializable role object.
   *
   * @throws UamsNotFoundException if such role does not exist.
   */
  public void setRole(Object sessionID, UamsRole role) throws UamsNotFoundException, UamsVerificationException, UamsOperationException {
    TRACE("setRole",role);

    role.verify();

    // store role in storage
    synchronized(m_roles) {
      String roleName = role.getName();
      if( !m_roles.contains(roleName) ) {
        throw new UamsNotFoundException("role "+roleName+" is not found.");
      }
      m_roles.putRole(role);
    }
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
    TRACE("getRoles","");
    Enumeration uenum = m_roles.propertyNames();
    Vector roles = new Vector();

    String pn = new String(".rid");

    int count = 0;
    while( count < maxObjectCount && uenum.hasMoreElements() ) {
      String tmp = (String)uenum.nextElement();
      if( tmp.endsWith(pn) ) {
        tmp = tmp.substring(0,tmp.length()-pn.length());
        UamsRole role = m_roles.getRole(tmp);
        if( parser.convert(filter,role) ) {
          roles.addElement(role);
          count++;
        }
      }
    }

    return new UamsSerializableEnumeration(roles.elements());
  }

    /**
     * Tracing hook for UAMS storage specific methods; does nothing here.
     * @param method Method name
     * @param value Parameter value
     * */
    protected void TRACE(String method, Object value)
      {
      }
}

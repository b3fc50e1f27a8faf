/*
 * Wraps an inner UamsManager, chosen by a configuration property, and routes each session, user
 * and role call to it through the DelegationManagerImpl superclass, reporting outcomes on standard
 * error. The constructor instantiates the inner manager, reads print switches and comma-separated
 * name filters, and gets a ticket helper, so all of that is ready before any call. Each operation
 * calls super, then prints the result or failure through printObject or printException, whose
 * output is gated by the filters. UamsExceptions are rethrown unchanged, and any other exception
 * is printed and replaced by a UamsOperationException.
 */
package mellano.uamsimpl.server.storage.trace;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRole;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.auth.UamsAuthentication;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uamsimpl.server.storage.DelegationManagerImpl;

import java.security.Principal;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

public class TraceManagerImpl extends DelegationManagerImpl implements UamsManager {
  /**
   * Property naming the inner manager class; the class is built with newInstance, so it needs an
   * accessible no-argument constructor and must implement UamsManager.
   */
  public static final String PN_UAMS_MANAGER_CLASS = "trace.storage.class";
  protected static String DEFAULT_UAMS_MANAGER_CLASS =
    "mellano.uamsimpl.server.storage.rdbms.RdbmsManagerImpl";

  public static final String PN_USER_PRINT_MODE = "trace.storage.user.print";
  protected static boolean DEFAULT_USER_PRINT_MODE = true;
  public static final String PN_ROLE_PRINT_MODE = "trace.storage.role.print";
  protected static boolean DEFAULT_ROLE_PRINT_MODE = true;
  public static final String PN_USER_PRINT_FILTER = "trace.storage.filter.users";
  protected static String DEFAULT_USER_PRINT_FILTER = "";
  public static final String PN_ROLE_PRINT_FILTER = "trace.storage.filter.roles";
  protected static String DEFAULT_ROLE_PRINT_FILTER = "";
  /**
   * When the resulting flag is true the name filters act as include lists, so only listed names
   * print; when false they act as exclude lists. With the default false and empty filters, every
   * name prints.
   */
  public static final String PN_NEG_POS_VIEW = "trace.storage.view.print";
  protected static boolean DEFAULT_NEG_POS_VIEW = false;

  public static final String STORAGE_FAIL_MSG = "Couldn't create storage manager";

  public static final String OPEN_SESSION_FAIL_MSG = "Failed open uams session";
  public static final String CLOSE_SESSION_FAIL_MSG = "Failed close uams session";
  public static final String CALL_FAIL_MSG = "Call failed";
  public static final String USER_NOT_FOUND_MSG = "User not found";
  public static final String ROLE_NOT_FOUND_MSG = "Role not found";
  public static final String DUPLICATE_USER_MSG = "Duplicate user";
  public static final String DUPLICATE_ROLE_MSG = "Duplicate role";
  public static final String VERIFY_USER_FAIL_MSG = "Failed verify user";
  public static final String VERIFY_ROLE_FAIL_MSG = "Failed verify role";

  /**
   * Used with StringTokenizer, so adjacent delimiters yield no empty names, and spaces are kept,
   * so "a, b" gives "a" and " b".
   */
  public static String FILTER_DELIMITER = ",";

  /**
   * Handed to getTicketHelper and to every isTicket and getPrincipalName call, so all ticket
   * handling here uses this one object.
   */
  protected static Object m_secret = null;

  protected boolean m_printUser = true;
  protected boolean m_printRole = true;
  /**
   * The initial values are overwritten in the constructor from the properties.
   */
  protected boolean m_printView = true;

  /**
   * Filter names are matched by exact, case-sensitive string equality in printObject and
   * printException.
   */
  protected Set m_usersSet = new HashSet();
  protected Set m_rolesSet = new HashSet();

  protected UamsTicketHelper thlp = null;

  public TraceManagerImpl() throws UamsException {
    // Create internal storage manager
    String storageClassName = null;
    // storageClassName starts as null outside the try so the failure message can still name it, as
    // "null", if the property lookup itself fails.
    try {
      storageClassName = UamsSystem.getProperty(PN_UAMS_MANAGER_CLASS, DEFAULT_UAMS_MANAGER_CLASS);

      // Create internal storage manager
      UamsManager im = (UamsManager) Class.forName(storageClassName).newInstance();
      // The inner manager must be registered with the superclass before any of the super calls
      // below can work.
      setManager(im);
    } catch (Exception e) {
      String fail_mes = STORAGE_FAIL_MSG + " " + storageClassName;
      String excep_mes = UamsException.getNestedMessage(fail_mes, e);
      System.out.println(excep_mes);
      // Any failure (class not found, wrong type, failed construction) is printed to standard
      // output and ends construction with a UamsOperationException carrying the nested message.
      throw new UamsOperationException(excep_mes);
    }

    m_printUser = UamsSystem.getPropertyBoolean(PN_USER_PRINT_MODE, DEFAULT_USER_PRINT_MODE);
    m_printRole = UamsSystem.getPropertyBoolean(PN_ROLE_PRINT_MODE, DEFAULT_ROLE_PRINT_MODE);
    m_printView = UamsSystem.getPropertyBoolean(PN_NEG_POS_VIEW, DEFAULT_NEG_POS_VIEW);

    // For a value "alice,bob" the user filter becomes {alice, bob}; the empty default leaves the
    // set empty.
    String filterString = UamsSystem.getProperty(PN_USER_PRINT_FILTER, DEFAULT_USER_PRINT_FILTER);
    StringTokenizer tok = new StringTokenizer(filterString, FILTER_DELIMITER);
    while (tok.hasMoreElements())
      m_usersSet.add(tok.nextToken());

    filterString = UamsSystem.getProperty(PN_ROLE_PRINT_FILTER, DEFAULT_ROLE_PRINT_FILTER);
    tok = new StringTokenizer(filterString, FILTER_DELIMITER);
    while (tok.hasMoreElements())
      m_rolesSet.add(tok.nextToken());

    // Obtained last; getUser depends on it to recognise tickets.
    thlp = UamsAuthentication.getTicketHelper(m_secret);
  }

  /* Open UAMS session.
   * @param principal Server or client identification.
   * @return Session object
   */
  public Object openUamsSession(Principal principal) throws UamsException {
    TRACE("openUamsSession", "");
    try {
      return super.openUamsSession(principal);
    } catch (UamsException e) {
      printExpStack(OPEN_SESSION_FAIL_MSG, e);
      throw e;
    } catch (Exception e) {
      printExpStack(CALL_FAIL_MSG, e);
      throw new UamsOperationException(e.toString());
    }
  }

  /* Close UAMS session.
   * @param session UAMS session
   */
  public void closeUamsSession(Object session) throws UamsException {
    TRACE("closeUamsSession", "");
    try {
      super.closeUamsSession(session);
    } catch (UamsException e) {
      printExpStack(CLOSE_SESSION_FAIL_MSG, e);
      throw e;
    } catch (Exception e) {
      printExpStack(CALL_FAIL_MSG, e);
      throw new UamsOperationException(e.toString());
    }
  }

  /* Retrieve UAMS user.
   * @param session UAMS session
   * @param userName User name
   * @return UAMS user or exception in case user not found
   */
  public UamsUser getUser(Object session, String userName) throws UamsException {
    String principalName = null;
    // userName may be a ticket; it is turned into a principal name only for tracing and filter
    // matching, while super.getUser still receives the raw userName.
    if (thlp.isTicket(m_secret, userName)) {
      principalName = thlp.getPrincipalName(m_secret, userName);
    } else {
      principalName = userName;
    }

    TRACE("getUser", principalName);
    try {
      UamsUser res = super.getUser(session, userName);
      printObject(true, "getUser", principalName, res);
      return res;
    } catch (UamsNotFoundException e) {
      printException(true, principalName, USER_NOT_FOUND_MSG);
      throw e;
    } catch (UamsException e) {
      printExpStack(CALL_FAIL_MSG, e);
      throw e;
    } catch (Exception e) {
      printExpStack(CALL_FAIL_MSG, e);
      throw new UamsOperationException(e.toString());
    }
  }

  /* Retrieve UAMS role.
   * @param session UAMS session
   * @param roleName Role name
   * @return UAMS role or exception in case role not found
   */
  public UamsRole getRole(Object session, String roleName) throws UamsException {
    TRACE("getRole", roleName);
    try {
      UamsRole res = super.getRole(session, roleName);
      printObject(false, "getRole", roleName, res);
      return res;
    } catch (UamsNotFoundException e) {
      printException(false, roleName, ROLE_NOT_FOUND_MSG);
      throw e;
    } catch (UamsException e) {
      printExpStack(CALL_FAIL_MSG, e);
      throw e;
    } catch (Exception e) {
      printExpStack(CALL_FAIL_MSG, e);
      throw new UamsOperationException(e.toString());
    }
  }

  /* Add new UAMS user.
   * @param session UAMS session
   * @param user User to store
   */
  public void addUser(Object session, UamsUser user) throws UamsException {
    TRACE("addUser", user);
    // The name is read outside the try, so an exception thrown here propagates without being
    // printed or wrapped.
    String name = user.getName();
    try {
      super.addUser(session, user);
      printObject(true, "addUser", name, user);
    } catch (UamsDuplicationException e) {
      printException(true, name, DUPLICATE_USER_MSG);
      throw e;
    } catch (UamsVerificationException e) {
      printException(true, name, VERIFY_USER_FAIL_MSG);
      e.printStackTrace();
      throw e;
    } catch (UamsException e) {
      printExpStack(CALL_FAIL_MSG, e);
      throw e;
    } catch (Exception e) {
      printExpStack(CALL_FAIL_MSG, e);
      throw new UamsOperationException(e.toString());
    }
  }

  /* Add new UAMS role.
   * @param session UAMS session
   * @param role Role to store
   */
  public void addRole(Object session, UamsRole role) throws UamsException {
    TRACE("addRole", role);
    String name = role.getName();
    try {
      super.addRole(session, role);
      printObject(false, "addRole", name, role);
    } catch (UamsDuplicationException e) {
      printException(false, name, DUPLICATE_ROLE_MSG);
      throw e;
    } catch (UamsVerificationException e) {
      printException(false, name, VERIFY_ROLE_FAIL_MSG);
      e.printStackTrace();
      throw e;
    } catch (UamsException e) {
      printExpStack(CALL_FAIL_MSG, e);
      throw e;
    } catch (Exception e) {
      printExpStack(CALL_FAIL_MSG, e);
      throw new UamsOperationException(e.toString());
    }
  }

  /* Retrieve UAMS users.
   * @param session UAMS session
   * @param patern User name filter
   * @param max Maximum array size
   * @return UAMS enumeration of user names.
   */
  public UamsEnumeration getUsers(Object session, String patern, long max) throws UamsException {
    // Only failures are printed; the returned enumeration is never shown.
    TRACE("getUsers", "");
    // res stays null only when an exception is thrown, and every catch rethrows, so null is never
    // returned from this method itself.
    UamsEnumeration res = null;
    try {
      res = super.getUsers(session, patern, max);
    } catch (UamsException e) {
      printExpStack(CALL_FAIL_MSG, e);
      throw e;
    } catch (Exception e) {
      printExpStack(CALL_FAIL_MSG, e);
      throw new UamsOperationException(e.toString());
    }
    return res;
  }

  /* Retrieve UAMS roles.
   * @param session UAMS session
   * @param patern Role name filter
   * @param max Maximum array size
   * @return UAMS enumeration of role names.
   */
  public UamsEnumeration getRoles(Object session, String patern, long max) throws UamsException {
    try {
      // TRACE sits inside the try here, unlike getUsers; as TRACE has an empty body the placement
      // changes nothing.
      TRACE("getRoles", "");
      return super.getRoles(session, patern, max);
    } catch (UamsException e) {
      printExpStack(CALL_FAIL_MSG, e);
      throw e;
    } catch (Exception e) {
      printExpStack(CALL_FAIL_MSG, e);
      throw new UamsOperationException(e.toString());
    }
  }

  /* Remove UAMS user.
   * @param session UAMS session
   * @param name User name
   */
  public void removeUser(Object session, String name) throws UamsException {
    try {
      TRACE("removeUser", name);
      super.removeUser(session, name);
      // After a removal there is no object to show, so the name itself is printed as the object.
      printObject(true, "removeUser", name, name);
    } catch (UamsNotFoundException e) {
      printException(true, name, USER_NOT_FOUND_MSG);
      throw e;
    } catch (UamsException e) {
      printExpStack(CALL_FAIL_MSG, e);
      throw e;
    } catch (Exception e) {
      printExpStack(CALL_FAIL_MSG, e);
      throw new UamsOperationException(e.toString());
    }
  }

  /* Remove UAMS role.
   * @param session UAMS session
   * @param name Role name
   */
  public void removeRole(Object session, String name) throws UamsException {
    try {
      TRACE("removeRole", name);
      super.removeRole(session, name);
      printObject(false, "removeRole", name, name);
    } catch (UamsNotFoundException e) {
      printException(false, name, ROLE_NOT_FOUND_MSG);
      throw e;
    } catch (UamsException e) {
      printExpStack(CALL_FAIL_MSG, e);
      throw e;
    } catch (Exception e) {
      printExpStack(CALL_FAIL_MSG, e);
      throw new UamsOperationException(e.toString());
    }
  }

  /* Modify UAMS user.
   * @param session UAMS session
   * @param user User to modify
   */
  public void setUser(Object session, UamsUser user) throws UamsException {
    TRACE("setUser", user);
    String name = user.getName();
    try {
      super.setUser(session, user);
      printObject(true, "setUser", name, user);
    } catch (UamsNotFoundException e) {
      printException(true, name, USER_NOT_FOUND_MSG);
      throw e;
    } catch (UamsVerificationException e) {
      printException(true, name, VERIFY_USER_FAIL_MSG);
      e.printStackTrace();
      throw e;
    } catch (UamsException e) {
      printExpStack(CALL_FAIL_MSG, e);
      throw e;
    } catch (Exception e) {
      printExpStack(CALL_FAIL_MSG, e);
      throw new UamsOperationException(e.toString());
    }
  }

  /* Modify UAMS role.
   * @param session UAMS session
   * @param role Role to modify
   */
  public void setRole(Object session, UamsRole role) throws UamsException {
    TRACE("setRole", role);
    String name = role.getName();
    try {
      super.setRole(session, role);
      printObject(false, "setRole", name, role);
    } catch (UamsNotFoundException e) {
      printException(false, name, ROLE_NOT_FOUND_MSG);
      throw e;
    } catch (UamsVerificationException e) {
      printException(false, name, VERIFY_ROLE_FAIL_MSG);
      e.printStackTrace();
      throw e;
    } catch (UamsException e) {
      printExpStack(CALL_FAIL_MSG, e);
      throw e;
    } catch (Exception e) {
      printExpStack(CALL_FAIL_MSG, e);
      throw new UamsOperationException(e.toString());
    }
  }

  /**
   * Prints only when the kind's print switch is on and the filter allows the name. Example:
   * m_printUser true, m_printView true, users {alice}: "alice" prints, "bob" does not; with
   * m_printView false, "bob" prints and "alice" is suppressed.
   */
  protected void printObject(boolean user, String operation, String name, Object obj) {
    if (user) {
      if (m_printUser) {
        if (m_printView && m_usersSet.contains(name)) {
          print(operation + " : \n" + obj);
        } else if (!m_printView && !m_usersSet.contains(name)) {
          print(operation + " : \n" + obj);
        }
      }
    } else {
      if (m_printRole) {
        if (m_printView && m_rolesSet.contains(name)) {
          print(operation + " : \n" + obj);
        } else if (!m_printView && !m_rolesSet.contains(name)) {
          print(operation + " : \n" + obj);
        }
      }
    }
  }

  /**
   * Unlike printObject, this ignores m_printUser and m_printRole, so "not found", duplicate and
   * verification messages are still gated by the view flag and filters even when the print switch
   * is off.
   */
  protected void printException(boolean user, String name, String mes) {
    if (user) {
      if (m_printView && m_usersSet.contains(name)) {
        print(mes + " : " + name);
      } else if (!m_printView && !m_usersSet.contains(name)) {
        print(mes + " : " + name);
      }
    } else {
      if (m_printView && m_rolesSet.contains(name)) {
        print(mes + " : " + name);
      } else if (!m_printView && !m_rolesSet.contains(name)) {
        print(mes + " : " + name);
      }
    }
  }

  /**
   * Not gated by switches or filters; the message and the stack trace are always written to
   * standard error.
   */
  protected void printExpStack(String mes, Exception e) {
    print(mes + " : " + e);
    e.printStackTrace();
  }

  protected void print(String mes) {
    // The fixed prefix marks every line from this class in the error stream.
    System.err.println(">>>TraceManagerImpl: " + mes);
  }

  /**
   * Empty body, so every TRACE call is a no-op; a subclass can override it to log method entry
   * with the name or object argument.
   */
  protected void TRACE(String debstr, Object arg) {
  }
}

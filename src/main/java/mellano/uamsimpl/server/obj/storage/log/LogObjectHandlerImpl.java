/*
 * Base class for log handlers that report add, remove and set events on stored objects to a
 * logging service. init must run first: it looks up the service module named by the "log.service"
 * setting, loads the event bundle and calls the subclass hook setObjectType, which fills
 * objectType. Each add, remove or set method does nothing when no service was configured.
 * Otherwise it works out user and session names from the caller, asks the subclass's bringHistory
 * for a details number and passes everything to the matching report call. Get and list
 * notifications do nothing, and rolesUpdated gives subclasses a set-based comparison of two role
 * lists.
 */
package mellano.uamsimpl.server.obj.storage.log;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRolePlayer;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.log.UamsLogService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uamsimpl.shared.log.UamsEvents;

import java.util.Enumeration;
import java.util.HashSet;

public abstract class LogObjectHandlerImpl implements LogObjectHandler {

 /** Parameter name for the logging service
  */
  protected static final String PN_LOG_SERVICE = "log.service";

  /** Container for UAMS logging events
   */
  protected UamsEvents logEvents = null;
  /** Link to the Log Service module
   */
  protected UamsLogService logService = null;
  /** Log object specifier for logging interface
   */
  protected String objectType = null;
  /** Init for the logging service and events
   */
  public void init(UamsModuleManagmentContext moduleContext, UamsConfigProperties configProperties) throws UamsOperationException {
    // With no "log.service" entry, logService stays null, and the null check at the top of every
    // reporting method then turns it into a no-op.
    String lsModuleName = configProperties.getString(PN_LOG_SERVICE, null);
    if (lsModuleName != null) {
      // Looking up the logging service module
      logService = (UamsLogService)moduleContext.lookup(lsModuleName);
    }
    // The bundle is loaded even when there is no service; the shown methods only use logEvents
    // after logService has been found non-null.
    logEvents = (UamsEvents)UamsLogEventBundle.getBundle(UamsEvents.class.getName());
    // The subclass hook assigns objectType, which every event reports as the object kind; if init
    // was never called, objectType is still null.
    setObjectType();
  }

  /**
   * Reports a successful add; the new object goes to bringHistory as its first argument with null
   * as the second, so subclasses see an add as the pair (object, null).
   */
  public void logAddObjectSuccess(Object caller, UamsObject newUser) throws UamsOperationException {
    if (logService != null) {
      long details = 0;
      String userName = "N/A";
      String sessionName = "N/A";
      details = bringHistory(newUser, null);
      // Caller resolution: a UamsSession supplies both the session name and the user name, and a
      // String is taken as the session name alone. Null or any other type leaves both names as
      // "N/A"; for example, the caller "s42" gives session "s42" and user "N/A".
      if (caller != null) {
        if (caller instanceof UamsSession) {
          sessionName = ((UamsSession)caller).getName();
          userName = ((UamsSession)caller).getUserName();
        }
        else {
          if (caller instanceof String) {
            // Here we can have only sessionName
            sessionName = (String)caller;
          }
        }
      }
      try {
        // The event carries the resolved user and session names, the fixed string "UAMS", the
        // details number, objectType and the added object's name.
        logEvents.reportOBJECT_ADD_SUCCESSEvent(
                            userName,
                            sessionName,
                            "UAMS",
                            details,
                            objectType,
                            newUser.getName(),
                            logService);
      }
      catch (Exception e) {
        // Any exception from the report call, including a NullPointerException from a null
        // newUser, is rethrown as UamsOperationException with its nested message, so callers only
        // see that type.
        throw new UamsOperationException(UamsException.getNestedMessage(e));
      }
    }
  }

  /**
   * Follows the same steps as the success variant; the only difference is that it reports the
   * add-failure event.
   */
  public void logAddObjectFailure(Object caller, UamsObject newUser, Object
                                  failure) throws UamsOperationException {
    if (logService != null) {
      long details = 0;
      String userName = "N/A";
      String sessionName = "N/A";
      details = bringHistory(newUser, null);
      if (caller != null) {
        if (caller instanceof UamsSession) {
          sessionName = ((UamsSession)caller).getName();
          userName = ((UamsSession)caller).getUserName();
        }
        else {
          if (caller instanceof String) {
            // Here we can have only sessionName
            sessionName = (String)caller;
          }
        }
      }
      try {
        logEvents.reportOBJECT_ADD_FAILUREEvent(
                            userName,
                            sessionName,
                            "UAMS",
                            details,
                            objectType,
                            newUser.getName(),
                            logService);
      }
      catch (Exception e) {
        throw new UamsOperationException(UamsException.getNestedMessage(e));
      }
    }
  }

  /**
   * No object is available on removal, so bringHistory gets (null, null). The caller's user name
   * goes into userName2 because the userName parameter holds the removed object's name, which is
   * reported as the object name.
   */
  public void logRemoveObjectSuccess(Object caller,
                                     String userName) throws
      UamsOperationException {
    if (logService != null) {
      long details = 0;
      String userName2 = "N/A";
      String sessionName = "N/A";
      details = bringHistory(null, null);
      if (caller != null) {
        if (caller instanceof UamsSession) {
          sessionName = ((UamsSession)caller).getName();
          userName2 = ((UamsSession)caller).getUserName();
        }
        else {
          if (caller instanceof String) {
            // Here we can have only sessionName
            sessionName = (String)caller;
          }
        }
      }
      try {
        logEvents.reportOBJECT_REMOVE_SUCCESSEvent(
                           userName2,
                           sessionName,
                           "UAMS",
                           details,
                           objectType,
                           userName,
                           logService);
      }
      catch (Exception e) {
        throw new UamsOperationException(UamsException.getNestedMessage(e));
      }
    }
  }

  /**
   * Mirrors the removal success path; only the event it reports differs.
   */
  public void logRemoveObjectFailure(Object caller, String userName, Object
                                     failure) throws UamsOperationException {
    if (logService != null) {
      long details = 0;
      String userName2 = "N/A";
      String sessionName = "N/A";
      details = bringHistory(null, null);
      if (caller != null) {
        if (caller instanceof UamsSession) {
          sessionName = ((UamsSession)caller).getName();
          userName2 = ((UamsSession)caller).getUserName();
        }
        else {
          if (caller instanceof String) {
            // Here we can have only sessionName
            sessionName = (String)caller;
          }
        }
      }
      try {
        logEvents.reportOBJECT_REMOVE_FAILUREEvent(
                            userName2,
                            sessionName,
                            "UAMS",
                            details,
                            objectType,
                            userName,
                            logService);
      }
      catch (Exception e) {
        throw new UamsOperationException(UamsException.getNestedMessage(e));
      }
    }
  }

  /**
   * Single-object retrieval is deliberately not logged, so both the success and failure
   * notifications for it return at once.
   */
  public void logGetObjectSuccess(Object caller,
                                  String userName) throws
      UamsOperationException {
    // Single object retrivals will not be logged
  }

  public void logGetObjectFailure(Object caller, String userName, Object
                                  failure) throws UamsOperationException {
    // Single object retrivals will not be logged
  }

  public void logSetObjectSuccess(Object caller,
                                  UamsObject oldUser,
                                  UamsObject newUser) throws
      UamsOperationException {
    if (logService != null) {
      long details = 0;
      String userName = "N/A";
      String sessionName = "N/A";
      // bringHistory gets the old and new object in that order, so a subclass can compare them,
      // for instance with rolesUpdated.
      details = bringHistory(oldUser, newUser);
      if (caller != null) {
        if (caller instanceof UamsSession) {
          sessionName = ((UamsSession)caller).getName();
          userName = ((UamsSession)caller).getUserName();
        }
        else {
          if (caller instanceof String) {
            // Here we can have only sessionName
            sessionName = (String)caller;
          }
        }
      }
      try {
        // The reported object name comes from oldUser. A null oldUser therefore throws inside the
        // try, and the catch rethrows it as UamsOperationException.
        logEvents.reportOBJECT_SET_SUCCESSEvent(
                           userName,
                           sessionName,
                           "UAMS",
                           details,
                           objectType,
                           oldUser.getName(),
                           logService);
      }
      catch (Exception e) {
        throw new UamsOperationException(UamsException.getNestedMessage(e));
      }
    }
  }

  /**
   * Same as the set success path, with the same (oldUser, newUser) order for bringHistory and the
   * name taken from oldUser, but it reports the set-failure event.
   */
  public void logSetObjectFailure(Object caller,
                                  UamsObject oldUser,
                                  UamsObject newUser,
                                  Object failure) throws
      UamsOperationException {
    if (logService != null) {
      long details = 0;
      String userName = "N/A";
      String sessionName = "N/A";
      details = bringHistory(oldUser, newUser);
      if (caller != null) {
        if (caller instanceof UamsSession) {
          sessionName = ((UamsSession)caller).getName();
          userName = ((UamsSession)caller).getUserName();
        }
        else {
          if (caller instanceof String) {
            // Here we can have only sessionName
            sessionName = (String)caller;
          }
        }
      }
      try {
        logEvents.reportOBJECT_SET_FAILUREEvent(
                           userName,
                           sessionName,
                           "UAMS",
                           details,
                           objectType,
                           oldUser.getName(),
                           logService);
      }
      catch (Exception e) {
        throw new UamsOperationException(UamsException.getNestedMessage(e));
      }
    }
  }

  /**
   * List and name retrievals are not logged, so these four notifications are empty bodies.
   */
  public void logGetObjectsSuccess(Object caller,
                                   String filter,
                                   long cursor) throws UamsOperationException {
    // Object list retrivals are not logged
  }

  public void logGetObjectsFailure(Object caller,
                                   String filter,
                                   long cursor,
                                   Object failure) throws
      UamsOperationException {
    // Object list retrivals are not logged
  }

  public void logGetNamesSuccess(Object caller,
                                 String filter,
                                 long cursor) throws UamsOperationException {
    // Name list retrivals are not logged
  }

  public void logGetNamesFailure(Object caller,
                                 String filter,
                                 long cursor,
                                 Object failure) throws
      UamsOperationException {
    // Name list retrivals are not logged
  }

  /**
  @return boolean true if the role lists of both role players differ*/
  public boolean rolesUpdated(UamsRolePlayer oldObject,
                              UamsRolePlayer newObject) {
    // Gathers the old roles into a HashSet, so repeated old roles count once, while each role in
    // the new list is counted as it is checked.
    Enumeration e1 = oldObject.getRoles();
    Enumeration e2 = newObject.getRoles();
    // Cashing first enumeration
    HashSet roles1 = new HashSet();
    while (e1.hasMoreElements()) {
      roles1.add(e1.nextElement());
    }
    int subsetRolesCntr = 0;
    // Enumerating all elements of e2 and searching if
    // old set contains these elements
    while (e2.hasMoreElements()) {
      subsetRolesCntr++;
      // Returns true as soon as a new role is missing from the old set. For example, old {a} and
      // new {a, c} gives true when c is reached.
      if (!roles1.contains(e2.nextElement())) {
        // New role list has a role the old one did not have
        return true;
      }
    }
    // Role counts of the old and the new role lists differ
    if (subsetRolesCntr != roles1.size()) {
      // Every new role exists in the old set, so only the sizes can still differ. For example, old
      // {a, b} and new {a} gives a count of 1 against a set size of 2, which is true, while new
      // {b, a} gives 2 against 2, which is false.
      return true;
    }
    return false;
  }

  /**
   * Returns the number sent as the event's details value. It is called with (new, null) for adds,
   * (null, null) for removals and (old, new) for sets, so implementations must accept null
   * arguments.
   */
  protected abstract long bringHistory(UamsObject oldObject,
                                       UamsObject newObject);
  /**
   * Called once, at the end of init; implementations must assign objectType, which every reported
   * event carries.
   */
  protected abstract void setObjectType();
}

/*
 * Puts a role check in front of the delegation data manager. Each data manager call except the
 * type queries asks checkPermission whether the caller's session holds a permitted role. A call
 * that fails the check throws UamsSecurityException; otherwise it is forwarded to the delegate
 * through the parent service. Roles are tested with the role hierarchy service's isInRole. Reads
 * (getObject, getObjects, getNames) skip the check when expose.read.methods is true, while
 * creating, adding, changing and removing objects are always checked. init fills the role lists
 * and flags after super.init has created the service, which reads them on each call.
 */
package mellano.uamsimpl.server.obj.manager;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.role.UamsRoleHierarchyService;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.storage.UamsDataManager;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uams.storage.UamsObjectView;

/**
 * module controlling access to the data manager operations.
 * the module denies all methods by default and allows only those that are allowed explicitly.
 */
public class UamsAuthZDataManagerModule
  extends DelegationDataManagerModule {

  /**
   * configuration for the "allow" roles.
   */
  public static final String PN_ALLOW_ROLE_LIST = "allow.roles";

  /**
   * configuration for the "deny" roles.
   */
  public static final String PN_DENY_ROLE_LIST = "deny.roles";

  /**
   * defines the order in which "allow" and "deny" is applied.
   * value of true means that "deny" role is applied first and if the check has failed,
   * "allow" is not applied.
   */
  public static final String PN_DENY_PRIORITY = "deny.priority";

  /**
   * configuration of the role hierarchy service.
   */
  public static final String PN_ROLE_HIERARCHY = "role.hierarchy.service";

  /**
   * setting for exposing all read methods.
   * true - read methods are always allowed.
   * false - read methods are governed.
   */
  public static final String PN_EXPOSE_READ = "expose.read.methods";

  /**
   * default deny priority.
   */
  public static final boolean DEFAULT_DENY_PRIORITY = true;

  /**
   * default expose_read.
   */
  public static final boolean DEFAULT_EXPOSE_READ = false;

  /**
   * delegation data manager to the lower components.
   */
  protected UamsDataManager delegateManager = null;

  /**
   * Null when allow.roles is not configured; null or empty means ifAllow is always false, so every
   * checked call is refused.
   */
  protected String allow_roles[];
  /**
   * Null when deny.roles is not configured; null or empty means ifDeny never refuses anyone.
   */
  protected String deny_roles[];
  /**
   * Consulted only in checkPermission; when false, the deny list is not checked at all.
   */
  protected boolean deny_priority;
  protected UamsRoleHierarchyService roleHierarchy;
  /**
   * When true, the three read methods run without checkPermission, so they accept any session
   * value, even null.
   */
  protected boolean expose_read;

  /**
   * Only the role hierarchy is required; the role lists may be absent, which leaves checked
   * methods refusing every caller.
   */
  public void init(UamsModuleManagmentContext context,
                   UamsConfigProperties       properties)
    throws UamsOperationException {
    super.init(context, properties);
    allow_roles = properties.getStringArray(PN_ALLOW_ROLE_LIST, null);
    deny_roles = properties.getStringArray(PN_DENY_ROLE_LIST, null);
    // When the properties are absent, deny is applied first (true) and reads are checked (false).
    deny_priority = properties.getBoolean(PN_DENY_PRIORITY, DEFAULT_DENY_PRIORITY);
    expose_read = properties.getBoolean(PN_EXPOSE_READ, DEFAULT_EXPOSE_READ);

    String hierarchy_impl = properties.getString(PN_ROLE_HIERARCHY, null);
    // Unlike the parent, both a missing property and an unresolved name are reported as
    // configuration errors.
    if (hierarchy_impl == null) {
      throw new UamsConfigurationException("Role Hierararchy service not configured.");
    }
    roleHierarchy = (UamsRoleHierarchyService) context.lookup(hierarchy_impl);
    if (roleHierarchy == null) {
      throw new UamsConfigurationException("Role Hieararchy service " + hierarchy_impl +
                                           " not found.");
    }
  }

  protected UamsService createService() {
    return new UamsAuthZDataManagerImpl();
  }

  /**
   * Only the hierarchy reference is cleared; role lists and flags keep their values until the next
   * init.
   */
  public void terminate()
    throws UamsOperationException {
    super.terminate();
    roleHierarchy = null;
  }

  protected class UamsAuthZDataManagerImpl
    extends DelegationDataManagerModule.DelegationDataManagerService {
    protected UamsAuthZDataManagerImpl() {
    }

    /**
     * Returns true at the first listed role the session is in. The session is passed both as the
     * caller and as the subject of isInRole, so it is tested against its own roles. E.g. allow
     * {"admin","ops"} with a session in "ops" returns true on the second pass.
     */
    protected boolean ifAllow(UamsSession session)
      throws UamsException {
      if (allow_roles == null || allow_roles.length == 0) {
        return false;
      }
      for (int i = 0; i < allow_roles.length; i++) {
        if (roleHierarchy.isInRole(session, session, allow_roles[i])) {
          return true;
        }
      }
      return false;
    }

    /**
     * Mirrors ifAllow for the deny list; an exception from isInRole propagates and fails the
     * calling method rather than granting or refusing.
     */
    protected boolean ifDeny(UamsSession session)
      throws UamsException {
      if (deny_roles == null || deny_roles.length == 0) {
        return false;
      }
      for (int i = 0; i < deny_roles.length; i++) {
        if (roleHierarchy.isInRole(session, session, deny_roles[i])) {
          return true;
        }
      }
      return false;
    }

    /**
     * Only a UamsSession object is accepted; a session name given as a String is rejected as an
     * illegal argument, not looked up.
     */
    protected boolean checkPermission(Object session)
      throws UamsException {
      if (session == null) {
        throw new UamsIllegalArgumentException("Session is null.");
      }
      UamsSession casted_session;
      try {
        // The ClassCastException from a wrong type is caught by the generic catch and turned into
        // UamsIllegalArgumentException.
        casted_session = (UamsSession) session;
      } catch (Exception ex) {
        throw new UamsIllegalArgumentException(
          "Session object is not an instance of UamsSession.");
      }
      // With deny priority, a session in both lists is refused. E.g. with "admin" allowed and
      // "guest" denied, a session in both gets false when deny_priority is true, and true when it
      // is false, because the deny list is then ignored.
      if (deny_priority) {
        if (ifDeny(casted_session)) {
          return false;
        }
        return ifAllow(casted_session);
      }
      else {
        return ifAllow(casted_session);
      }
    }

    /**
     * Writes are checked regardless of expose_read; a refusal throws UamsSecurityException before
     * the delegate is called.
     */
    public void addObject(Object session, UamsObject object, int typeIndex)
      throws UamsDuplicationException, UamsVerificationException,
             UamsNotActiveException, UamsException {
      if (checkPermission(session)) {
        super.addObject(session, object, typeIndex);
      }
      else {
        throw new UamsSecurityException("Unsufficient permissions to access method.");
      }
    }

    public void removeObject(Object session, String objectName, int typeIndex)
      throws UamsNotFoundException, UamsNotActiveException, UamsException {
      if (checkPermission(session)) {
        super.removeObject(session, objectName, typeIndex);
      }
      else {
        throw new UamsSecurityException("Unsufficient permissions to access method.");
      }
    }

    public UamsObject getObject(Object session, String objectName, int
                                typeIndex)
      throws UamsNotFoundException, UamsNotActiveException, UamsException {
      // The || short-circuits, so with expose_read the session is neither null-checked nor
      // type-checked before the delegate sees it.
      if (expose_read || checkPermission(session)) {
        return super.getObject(session, objectName, typeIndex);
      }
      else {
        throw new UamsSecurityException("Unsufficient permissions to access method.");
      }
    }

    public UamsObject getObject(Object session, String objectName, int typeIndex, UamsObjectView viewer)
      throws UamsNotFoundException, UamsNotActiveException, UamsException {
      if (expose_read || checkPermission(session)) {
        return super.getObject(session, objectName, typeIndex, viewer);
      }
      else {
        throw new UamsSecurityException("Unsufficient permissions to access method.");
      }
    }

    public void setObject(Object session, UamsObject object, int typeIndex)
      throws UamsNotFoundException, UamsVerificationException,
             UamsNotActiveException, UamsException {
      if (checkPermission(session)) {
        super.setObject(session, object, typeIndex);
      }
      else {
        throw new UamsSecurityException("Unsufficient permissions to access method.");
      }
    }

    public UamsEnumeration getObjects(Object session, String namePrefix,
                                      long searchSizeLimit, int typeIndex)
      throws UamsNotActiveException, UamsException {
      if (expose_read || checkPermission(session)) {
        return super.getObjects(session, namePrefix, searchSizeLimit, typeIndex);
      }
      else {
        throw new UamsSecurityException("Unsufficient permissions to access method.");
      }
    }

    public UamsEnumeration getObjects(Object session, String namePrefix,
                                      long searchSizeLimit, int typeIndex,
                                      UamsObjectView objectViewer)
      throws UamsNotActiveException, UamsException {
      if (expose_read || checkPermission(session)) {
        return super.getObjects(session, namePrefix, searchSizeLimit, typeIndex, objectViewer);
      }
      else {
        throw new UamsSecurityException("Unsufficient permissions to access method.");
      }
    }

    public UamsEnumeration getNames(Object session, String namePrefix,
                                    long searchSizeLimit, int typeIndex)
      throws UamsNotActiveException, UamsException {
      if (expose_read || checkPermission(session)) {
        return super.getNames(session, namePrefix, searchSizeLimit, typeIndex);
      }
      else {
        throw new UamsSecurityException("Unsufficient permissions to access method.");
      }
    }

    /**
     * Creating an object is treated as a write: it is checked even when reads are exposed.
     */
    public UamsObject newObject(Object session, String objectName,
                                int typeIndex)
      throws UamsIllegalArgumentException, UamsException {
      if (checkPermission(session)) {
        return super.newObject(session, objectName, typeIndex);
      }
      else {
        throw new UamsSecurityException("Unsufficient permissions to access method.");
      }
    }

    public UamsObject newObject(Object session, String objectName,
                                UamsObjectSpec objectSpec, int typeIndex)
      throws UamsIllegalArgumentException, UamsException {
      if (checkPermission(session)) {
        return super.newObject(session, objectName, objectSpec, typeIndex);
      }
      else {
        throw new UamsSecurityException("Unsufficient permissions to access method.");
      }
    }

    public UamsObject newObject(Object session, String objectName,
                                int typeIndex, UamsObjectView viewer)
      throws UamsIllegalArgumentException, UamsException {
      if (checkPermission(session)) {
        return super.newObject(session, objectName, typeIndex, viewer);
      }
      else {
        throw new UamsSecurityException("Unsufficient permissions to access method.");
      }
    }

    public UamsObject newObject(Object session, String objectName,
                                UamsObjectSpec objectSpec, int typeIndex,
                                UamsObjectView viewer)
      throws UamsIllegalArgumentException, UamsException {
      if (checkPermission(session)) {
        return super.newObject(session, objectName, objectSpec, typeIndex, viewer);
      }
      else {
        throw new UamsSecurityException("Unsufficient permissions to access method.");
      }
    }
  }
}

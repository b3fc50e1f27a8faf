package mellano.uamsimpl.shared.service;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRole;
import mellano.uams.UamsRolePlayer;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.role.UamsRoleHierarchyService;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.utils.UamsArrayEnumeration;
import mellano.uamsimpl.shared.utils.trace.UamsTraceModule;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * <code>RoleHierarchyModule</code> is a module which implements a role hierarchy query engine.
 * <p>
 * The implemented service is stateless.
 * 
 * @see mellano.uams.UamsService
 * @see mellano.uams.role.UamsRoleHierarchyService
 * @see mellano.uams.module.UamsConfigProperties
 */
public class RoleHierarchyModule
    extends UamsTraceModule
{

  /**
   * This configuration key names the role manager looked up through the management context, and it
   * is required.
   */
  public final static String PN_ROLE_MANAGER = "role.manager";
  public final static String PN_SEARCH_DEPTH = "search.depth";
  /**
   * This configuration key names the session control service that turns user names into role
   * players, and it is required.
   */
  public final static String PN_SESSCTRL_SERVICE = "session.ctrl.service";
  /**
   * This is the default cap on recursion depth for hierarchy walks.
   */
  public final static int DEFAULT_SEARCH_DEPTH = 256;

  /* The role manager this module refers to. */
  protected UamsObjectManager role_manager;

  protected UamsSessionCtrlService sessCtrService = null;

  /* The UamsRoleHierarchyService implemented by this module. */
  protected UamsRoleHierarchyService service;

  /* Maximum seatch depth. */
  protected int searchDepth;

  /**
   * See <code>init</code> in <code>mellano.uams.module.UamsAbstractModule</code>
   * 
   * @throws UamsOperationException
   *           when initialization fails for any reason
   * @see mellano.uams.module.UamsAbstractModule#init(mellano.uams.module.UamsModuleManagmentContext,
   *      mellano.uams.module.UamsConfigProperties)
   */
  public void init(UamsModuleManagmentContext mmc, UamsConfigProperties config) throws UamsOperationException {
    super.init(mmc, config);

    // A missing name and an unresolved name both fail init with a configuration exception.
    String name = config.getString(PN_ROLE_MANAGER, null);
    if (name == null) {
      throw new UamsConfigurationException("Role manager not configured.");
    }

    this.role_manager = (UamsObjectManager) mmc.lookup(name);
    if (this.role_manager == null) {
      throw new UamsConfigurationException("Role manager " + name + " was not found.");
    }

    String sesctrl_name = config.getString(PN_SESSCTRL_SERVICE, null);
    if (sesctrl_name == null) {
      throw new UamsConfigurationException("not configured: " + PN_SESSCTRL_SERVICE);
    }
    sessCtrService = (UamsSessionCtrlService) mmc.lookup(sesctrl_name);
    if (sessCtrService == null) {
      throw new UamsOperationException("session_ctrl service not found: " + sesctrl_name);
    }

    searchDepth = config.getInt(PN_SEARCH_DEPTH, DEFAULT_SEARCH_DEPTH);

    // The service is created last, after role_manager, sessCtrService and searchDepth are set, so
    // an overriding createService can rely on them. Fields a subclass sets after super.init are
    // not yet available.
    service = (UamsRoleHierarchyService) createService();
  }

  /**
   * @exclude_from_docs
   * 
   * 
   */
  public UamsModuleDescriptor introduce()
  {
    return null;
  }

  /**
   * See <code>terminate</code> in <code>mellano.uams.module.UamsAbstractModule</code>
   * 
   * @throws UamsOperationException
   *           when termination fails for any reason
   * @see mellano.uams.module.UamsAbstractModule#terminate()
   */
  public void terminate() throws UamsOperationException
  {
    // After terminate, getService returns null.
    this.role_manager = null;
    this.service = null;
  }

  /**
   * Returns the implemented service.
   * 
   * See <code>getService</code> in <code>mellano.uams.module.UamsAbstractModule</code>
   * 
   * @see mellano.uams.module.UamsAbstractModule#getService()
   */
  public UamsService getService()
  {
    return service;
  }

  /**
   * Creates the service this module implements. The default implementation, provided by the base <code>
   * RoleHierarchyModule</code>, is to have a simple <code>RoleHierarchyService</code> created.
   * 
   * @return the new <code>UamsRoleHierarchyService</code> created by this module.
   */
  protected UamsService createService()
  {
    return new RoleHierarchyService();
  }

  /**
   * <code>RoleHierarchyService</code> This is an inner class implementing the <code>UamsRoleHierarchyService</code>
   * interface and is registered in the system context by the implementing module and thus is available for any entity
   * running within this system context, through the <code>getService</code> methods in <code>UamsSystem</code> or
   * <code>UamsContext</code>, to use it.
   * 
   * @see mellano.uams.UamsService
   * @see mellano.uams.role.UamsRoleHierarchyService
   * @see mellano.uams.role.UamsRoleHierarchyService
   */
  protected class RoleHierarchyService
      implements UamsRoleHierarchyService
  {

    /**
     * See <code>isInRole</code> in <code>mellano.uams.role.UamsRoleHierarchyService</code>
     * 
     * @see mellano.uams.role.UamsRoleHierarchyService#isInRole(java.lang.Object, UamsRolePlayer, String)
     */
    public boolean isInRole(Object secret, UamsRolePlayer player, String rolename) throws UamsException {

      // A role unknown to the role manager is never granted, even if a player lists its name.
      if (!doesExist(secret, rolename)) {
        return false;
      }

      return isInRole(secret, player, rolename, 0);
    }

    /**
     * Verifies that a role with the specified name exists in the service's application or global context.
     * 
     * @param secret
     *          The context within which roles are verified.
     * @param rolename
     *          The name of the role for which existence is verified.
     * @return true if the role with the specified name exists, or false otherwise.
     * 
     * 
     */
    protected boolean doesExist(Object secret, String rolename) throws UamsException {
      try {
        // Only UamsNotFoundException means the role is absent; any other UamsException propagates
        // to the caller.
        role_manager.getObject(secret, rolename);
        return true;
      } catch (UamsNotFoundException nfe) {
        // Role not found
      }

      return false;
    }

    /**
     * See <code>getRoles</code> in <code>mellano.uams.role.UamsRoleHierarchyService</code>
     * 
     * @see mellano.uams.role.UamsRoleHierarchyService#getRoles(java.lang.Object, java.lang.String)
     */
    public UamsEnumeration getRoles(Object secret, String username) throws UamsException {
      // The username is resolved to a role player through session control, with a null first
      // argument.
      return getRoles(secret, sessCtrService.getSession(null, username));
    }

    /**
     * See <code>isInRole</code> in <code>mellano.uams.role.UamsRoleHierarchyService</code>
     * 
     * @see mellano.uams.role.UamsRoleHierarchyService#isInRole(java.lang.Object, String, String)
     */
    public boolean isInRole(Object secret, String username, String roleName) throws UamsException {
      return isInRole(secret, sessCtrService.getSession(null, username), roleName);
    }

    /**
     * See <code>getRoles</code> in <code>mellano.uams.role.UamsRoleHierarchyService</code>
     * 
     * @see mellano.uams.role.UamsRoleHierarchyService#getRoles(java.lang.Object, UamsRolePlayer)
     */
    public UamsEnumeration getRoles(Object secret, UamsRolePlayer player) throws UamsException {
      List roles = new ArrayList();
      Enumeration en = player.getRoles();
      // One visited set spans all direct roles, so a role reachable from two of them is expanded
      // only once.
      Set visited = new HashSet();
      while (en.hasMoreElements()) {
        String rolename = (String) en.nextElement();

        UamsRole role;
        try {
          // Direct roles missing from the role manager are silently skipped.
          role = (UamsRole) role_manager.getObject(secret, rolename);
          visited.add(rolename);
        } catch (UamsNotFoundException nfe) {
          // Role not found
          continue;
        }
        copyList(roles, listRoles(secret, role, 0, visited));
      }

      return new UamsArrayEnumeration(roles.toArray());
    }

    /**
     * Checks if role, identified by its name, is in the hierarchy of roles of the provided player.
     * 
     * @param secret
     *          The context within which the roles are verified.
     * @param player
     *          The player to iterate on roles.
     * @param rolename
     *          The name of the role to compare.
     * @param depth
     *          The search depth.
     * @return true if role is in hierarchy, or false otherwise.
     * 
     * 
     */
    protected boolean isInRole(Object secret, UamsRolePlayer player, String rolename, int depth) throws UamsException {
      return isInRole(secret, player, rolename, depth, new HashSet());
    }

    private boolean isInRole(Object secret, UamsRolePlayer player, String rolename, int depth, Set visited)
        throws UamsException {
      // A direct hit is checked first; otherwise each sub-role is searched recursively. A visited
      // set ensures each sub-role is searched at most once, and depth still stops descent at
      // searchDepth.
      if (isInImmediateRole(player, rolename)) {
        return true;
      }

      Enumeration en = player.getRoles();
      // At depth == searchDepth the immediate check above still runs, but no deeper level is
      // opened.
      while (en.hasMoreElements() && depth < searchDepth) {
        String subroletag = (String) en.nextElement();
        if (!visited.add(subroletag))
          continue;

        UamsRole subrole;
        try {
          subrole = (UamsRole) role_manager.getObject(secret, subroletag);
        } catch (UamsNotFoundException nfe) {
          // Role not found
          continue;
        }
        if (isInRole(secret, subrole, rolename, depth + 1, visited))
          return true;
      }

      return false;
    }

    /**
     * Determines whether the player directly holds the role specified by its name.
     * 
     * @param player
     *          The player to iterate on roles.
     * @param rolename
     *          The name of the role to compare.
     * @return true if role is in the immediate list of roles of the player.
     * 
     * 
     */
    protected boolean isInImmediateRole(UamsRolePlayer player, String rolename) {
      Enumeration en = player.getRoles();
      while (en.hasMoreElements()) {
        // rolename must be non-null.
        if (rolename.equals(en.nextElement())) {
          return true;
        }
      }

      return false;
    }

    /**
     * Retrieves a list of all directed and indirected roles for <code>role</code>
     * 
     * @param secret
     *          The context within which the list of roles is returned.
     * @param role
     *          The role for which a list of roles is requested.
     * @param depth
     *          The depth which mark the current level of recursion of this operation
     * @param visited
     *          The set of visited roles, which eliminate duplications of roles to be returned.
     * @return The list containing all directed and indirected roles for <code>role</code>
     * 
     * 
     */
    protected List listRoles(Object secret, UamsRole role, int depth, Set visited) throws UamsException {
      String rolename = role.getName();

      List roles = new ArrayList();
      // The depth limit stops expansion of sub-roles, but the role's own name is still added
      // below.
      for (Enumeration en = role.getRoles(); en.hasMoreElements() && depth < searchDepth;) {
        String subroletag = (String) en.nextElement();
        // Once a name is in visited it is never expanded again, which stops cycles and repeated
        // expansion.
        if (visited.contains(subroletag))
          continue;

        UamsRole subrole;
        try {
          subrole = (UamsRole) role_manager.getObject(secret, subroletag);
          // A name is marked only after a successful fetch, so a missing role is retried at each
          // occurrence.
          visited.add(subroletag);
        } catch (UamsNotFoundException nfe) {
          // Role not found
          continue;
        }
        // This is a virtual call, so a subclass override such as the caching one also receives
        // each sub-role.
        copyList(roles, listRoles(secret, subrole, depth + 1, visited));
      }

      // The order is post-order: sub-roles come first and the role's own name last. For A → B → C
      // the result is [C, B, A].
      roles.add(rolename);
      return roles;
    }

    /**
     * Copies source list to a target list, not duplicating elements of source list which exist in the target list
     * 
     * @param target
     *          The target list where source list is copied into
     * @param source
     *          The source list to be copied into target list
     * 
     * 
     */
    protected void copyList(List target, List source) {
      // This keeps the target order and only the first occurrence of each item. contains is a
      // linear scan, so the cost grows with both list sizes.
      for (Iterator i = source.iterator(); i.hasNext();) {
        Object item = i.next();
        if (!target.contains(item)) {
          target.add(item);
        }
      }
    }
  }
}

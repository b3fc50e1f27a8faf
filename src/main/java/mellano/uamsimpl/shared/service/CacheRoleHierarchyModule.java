package mellano.uamsimpl.shared.service;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRole;
import mellano.uams.UamsRolePlayer;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.ExpirableCacheResult;
import mellano.uamsimpl.shared.utils.collection.OrderedMap;
import mellano.uamsimpl.shared.utils.collection.StringOrderedEntry;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * <code>CacheRoleHierarchyModule</code> is a module which implements a role hierarchy query engine with a result cache.
 * The module implementation is an extension of the role hierarchy module implementation and the implementation packages
 * an extension of the role hierarchy service, which is a cache role hierarchy service. In addition to the parent class
 * <code>RoleHierarchyModule</code>, this module accepts configuration properties for construction of the cache.
 * 
 * @see mellano.uams.UamsService
 * @see mellano.uams.role.UamsRoleHierarchyService
 * @see mellano.uams.module.UamsConfigProperties
 * @see mellano.uamsimpl.shared.service.RoleHierarchyModule
 */
public class CacheRoleHierarchyModule
    extends RoleHierarchyModule
{

  /*
   * Cache size property name.
   */
  public static final String PN_CACHE_SIZE = "cache.size";
  /*
   * Cache size default value.
   */
  public static final int DEFAULT_CACHE_SIZE = 100;
  /*
   * Cache TTL property name.
   */
  public static final String PN_CACHE_TTL = "cache.ttl";
  /*
   * Cache TTL default value.
   */
  public static final int DEFAULT_CACHE_TTL = 0;
  /*
   * Cache initialization filter property name.
   */
  public static final String PN_INIT_FILTER = "init.filter";
  /*
   * Cache initialization size property name.
   */
  public static final String PN_INIT_SIZE = "init.size";

  /* The maximum allowed size of the cache. */
  protected int cacheSize;

  /* The TTL in seconds of the cache entries. */
  protected int cacheTtl;

  /* The actual cache implementation. */
  protected OrderedMap map;

  /*
   * Filter for initialization
   */
  protected String filter;

  /*
   * Cache initialization size
   */
  protected int init_size;

  /*
   * Secret
   */
  protected Object m_secret;

  /**
   * See <code>init</code> in <code>mellano.uams.module.UamsAbstractModule</code>
   * 
   * @throws UamsOperationException
   *           when initialization fails for any reason
   * @see mellano.uams.module.UamsAbstractModule#init(mellano.uams.module.UamsModuleManagmentContext,
   *      mellano.uams.module.UamsConfigProperties)
   */
  public void init(UamsModuleManagmentContext mmc, UamsConfigProperties config) throws UamsOperationException {
    // The parent init creates the service before the cache fields below are set, so the service
    // must not touch map while it is being constructed.
    super.init(mmc, config);

    cacheSize = config.getInt(PN_CACHE_SIZE, DEFAULT_CACHE_SIZE);
    cacheTtl = config.getInt(PN_CACHE_TTL, DEFAULT_CACHE_TTL);
    // With no filter configured, null is passed straight to the role manager in activate.
    filter = config.getString(PN_INIT_FILTER, null);
    // The default of Integer.MAX_VALUE puts no practical limit on how many roles activate
    // preloads, while 0 turns preloading off.
    init_size = config.getInt(PN_INIT_SIZE, Integer.MAX_VALUE);
    // TTL is configured in seconds and converted to milliseconds, so cache.ttl=30 gives 30000.
    // Values above 2147483 overflow int.
    map = new OrderedMap(cacheTtl * 1000);
  }

  /**
   * See <code>terminate</code> in <code>mellano.uams.module.UamsAbstractModule</code>
   * 
   * @throws UamsOperationException
   *           when termination fails for any reason
   * @see mellano.uams.module.UamsAbstractModule#terminate()
   */
  public void terminate() throws UamsOperationException {
    // super.terminate nulls the service, and the cache is dropped here as well.
    super.terminate();
    map = null;
  }

  /**
   * Creates the cache module implementation of <code>UamsRoleHierarchyService</code> implemented by this module.
   * <p>
   * This method is only called from the <code>init</code> method. In between it is returned by the
   * <code>getService</code> method.
   * 
   * @return the new <code>UamsRoleHierarchyService</code> created.
   * @see mellano.uamsimpl.shared.service.RoleHierarchyModule#createService()
   */
  protected UamsService createService()
  {
    // Overriding this makes the parent init build the caching service, which is why activate can
    // cast service to CacheRoleHierarchy.
    return new CacheRoleHierarchy();
  }

  /**
   * See <code>activate</code> in <code>mellano.uams.module.UamsAbstractModule</code>
   * 
   * @throws <code> UamsOperationException </code> when activation fails for any reason
   * @see mellano.uams.module.UamsAbstractModule#activate()
   */
  public void activate() throws UamsOperationException {
    super.activate();

    /* Do initialization */
    if (init_size == 0) {
      return;
    }

    CacheRoleHierarchy service = (CacheRoleHierarchy) this.service;
    try {
      // This uses a null session and fetches at most init_size role names matching filter.
      UamsEnumeration en = role_manager.getNames(null, filter, init_size);
      while (en.hasMore()) {
        try {
          // A role that disappears between listing and fetch is skipped rather than treated as an
          // error.
          UamsRole r = (UamsRole) role_manager.getObject(null, (String) en.next());
          // This is called only to fill the cache, and the result is discarded. Depth 0 and a
          // fresh set produce the same key a later query uses.
          service.listRoles(null, r, 0, new HashSet());
        } catch (UamsNotFoundException nfe) {
        }
      }
    } catch (UamsException uexception) {
      // Any other failure aborts activation with the nested message.
      throw new UamsOperationException(UamsException.getNestedMessage(uexception));
    }
  }

  /**
   * <code>CacheRoleHierarchy</code> This is an inner class implementing the <code>UamsRoleHierarchyService</code>
   * interface and is registered in the system context by the implementing module and thus is available for any entity
   * running within this system context, through the <code>getService</code> methods in <code>UamsSystem</code> or
   * <code>UamsContext</code>, to use it.
   * 
   * @see mellano.uams.UamsService
   * @see mellano.uams.role.UamsRoleHierarchyService
   * @see mellano.uams.role.UamsRoleHierarchyService
   */
  protected class CacheRoleHierarchy
      extends RoleHierarchyModule.RoleHierarchyService
      implements CacheObjectInvalidator
  {

    /**
     * See <code>isInRole</code> in <code>mellano.uams.role.UamsRoleHierarchyService</code>
     * 
     * @see mellano.uams.role.UamsRoleHierarchyService#isInRole(java.lang.Object, UamsRolePlayer, String)
     */
    public boolean isInRole(Object secret, UamsRolePlayer player, String rolename) throws UamsException {
      // Unknown roles are rejected first, then direct membership is checked. After that comes the
      // full expansion from getRoles, which goes through the cached listRoles instead of the
      // parent's depth-limited recursion on the player.
      if (!doesExist(secret, rolename)) {
        return false;
      }

      if (isInImmediateRole(player, rolename)) {
        return true;
      }

      UamsEnumeration en = getRoles(secret, player);
      while (en.hasMore()) {
        if (rolename.equals(en.next())) {
          return true;
        }
      }

      return false;
    }

    /**
     * Retrieves the list of all directed and indirected roles for <code>role</code>, served from the cache when a
     * non-expired entry exists, and otherwise computed by the <code>parent</code> class and cached.
     * 
     * @see mellano.uamsimpl.shared.service.RoleHierarchyModule.RoleHierarchyService#listRoles(java.lang.Object,
     *      mellano.uams.UamsRole, int, java.util.Set)
     */
    protected List listRoles(Object secret, UamsRole role, int depth, Set visited) throws UamsException {
      String rolename = role.getName();
      // The key carries the depth as well as the name, so the same role can be cached once per
      // depth at which it was reached.
      StringOrderedEntry oe = new StringOrderedEntry(rolename, depth);

      synchronized (this) {
        ExpirableCacheResult result = (ExpirableCacheResult) map.get(oe);
        if (result != null) {
          if (!result.isExpired()) {
            return (List) result.getObject();
          } else {
            // An expired entry is dropped and recomputed below. The monitor is reentrant, so
            // invalidate can take the lock again here.
            invalidate(m_secret, rolename);
          }
        }
      }

      // This is computed outside the lock so slow role lookups don't block other readers. Two
      // threads may compute the same key, and the later put wins. The caller's visited set is not
      // passed on, so a cached list never depends on what a particular caller had already seen.
      // The parent's recursion calls back into this method, so every sub-role gets its own entry.
      List roles = super.listRoles(secret, role, depth, new HashSet());
      synchronized (this) {
        // When full, the map keeps its lowest-ordered keys. A new key ordered after the current
        // last one is returned uncached; otherwise the last key is evicted to make room.
        if (map.size() >= cacheSize) {
          StringOrderedEntry loe = (StringOrderedEntry) map.lastKey();
          if (oe.compareTo(loe) > 0) {
            return roles; /* Do not remove current last (n - 1) */
          }

          remove(loe); /* Force synchronous removal */
        }

        put(oe, roles); /* Forces synchronous insertion */
      }

      return roles;
    }

    /**
     * Removes the cached item associated with the given key.
     */
    protected void remove(StringOrderedEntry oe) {
      synchronized (this) {
        map.remove(oe);
      }
    }

    /**
     * Adds a new cached item.
     */
    protected void put(StringOrderedEntry oe, List roles) {
      synchronized (this) {
        map.put(oe, roles);
      }
    }

    /**
     * See <code>invalidate</code> in <code>mellano.uamsimpl.shared.service.CacheObjectInvalidator</code>
     * 
     * @see mellano.uamsimpl.shared.service.CacheObjectInvalidator#invalidate(java.lang.Object, String)
     */
    public void invalidate(Object token, String objectName) throws UamsException {
      // This removes the keys for this name at every depth listRoles caches it at (0 to the
      // search depth), and the token is not used.
      synchronized (this) {
        for (int depth = 0; depth <= searchDepth; depth++) {
          map.remove(new StringOrderedEntry(objectName, depth));
        }
      }
    }

    /**
     * See <code>clear</code> in <code>mellano.uamsimpl.shared.service.CacheObjectInvalidator</code>
     * 
     * @see mellano.uamsimpl.shared.service.CacheObjectInvalidator#clear(java.lang.Object)
     */
    public void clear(Object token) throws UamsException {
      synchronized (this) {
        map.clear();
      }
    }
  }
}

/*
 * Puts an LRUTable cache in front of a delegated UamsObjectManager, which is looked up under
 * "cache.storage.class". init reads the size, entry TTL, TTL for "not found" markers, prefill
 * options and purge mode, then builds the ObjectCachingService. activate can prefill the cache
 * with up to min(cache.size, initial.fill.size) objects. Reads consult the cache first and fall
 * back to storage; they record found objects and also short-lived null markers for missing names.
 * Writes go to storage first and then refresh or drop the cache entry. All service calls share
 * m_cache, and clear replaces that table wholesale.
 */
package mellano.uamsimpl.server.obj.storage.cache;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.service.CacheObjectInvalidator;
import mellano.uamsimpl.shared.utils.CacheResult;
import mellano.uamsimpl.shared.utils.LRUTable;

/**
 * object cache module
 */
public class CachingObjectManagerModule
extends UamsAbstractModule
{
  public static final String PN_CACHE_SIZE = "cache.size";
  public static final String PN_CACHE_TTL = "cache.ttl";
  public static final String PN_PURGE_ON_UPDATE = "purge.on.update";
  public static final String PN_UAMS_MANAGER_CLASS = "cache.storage.class";
  public static final String PN_NULL_CACHE_TTL = "cache.null.ttl";
  public static final String PN_INITIAL_FILL = "initial.fill";
  public static final String PN_INITIAL_FILL_SIZE = "initial.fill.size";
  public static final String PN_INITIAL_FILL_FILTER = "initial.fill.filter";

  public static final int DEFAULT_CACHE_SIZE = 2000;
  /**
   * 15 * 60 = 900; this value is passed to LRUTable without the seconds-to-milliseconds conversion
   * applied to the null TTL.
   */
  public static final int DEFAULT_CACHE_TTL = 15 * 60;
  /**
   * Taken as seconds; init multiplies it by 1000, so the default becomes 10000 ms.
   */
  public static final int DEFAULT_NULL_CACHE_TTL = 10;
  /**
   * Instance field rather than a constant; init uses it as the fallback for "purge.on.update".
   */
  protected boolean DEFAULT_PURGE_ON_UPDATE = false;

  protected UamsObjectManager m_storage = null;

  protected boolean purgeOnUpdate;
  /**
   * Maps object name to object, or to null as a "not found" marker; clear replaces this reference.
   */
  protected LRUTable m_cache = null;
  protected int cacheSize;
  protected int TTL;
  protected long nullCacheTTL;
  protected boolean init_fill;
  protected int init_fill_size;
  protected String init_fill_filter;

  protected UamsService m_service;
  protected Object m_session;

  public UamsModuleDescriptor introduce ()
  {
    return null;
  }


  public void init (UamsModuleManagmentContext moduleCtx, UamsConfigProperties properties)
          throws UamsOperationException
  {
    m_storage = (UamsObjectManager) moduleCtx.lookup(
            properties.getString(PN_UAMS_MANAGER_CLASS, null));

    if (m_storage == null) {
      throw new UamsConfigurationException("Failed to obtain delegated manager.");
    }

    TTL = properties.getInt(PN_CACHE_TTL, DEFAULT_CACHE_TTL);
    cacheSize = properties.getInt(PN_CACHE_SIZE, DEFAULT_CACHE_SIZE);
    m_cache = new LRUTable(cacheSize, TTL);
    // The long factor makes the multiplication long, so a setting of 3,000,000 seconds gives
    // 3,000,000,000 ms instead of overflowing int.
    nullCacheTTL = (long) 1000 * properties.getInt(PN_NULL_CACHE_TTL, DEFAULT_NULL_CACHE_TTL);

    init_fill = properties.getBoolean(PN_INITIAL_FILL, false);
    // Integer.MAX_VALUE means the prefill is limited only by the cache size.
    init_fill_size = properties.getInt(PN_INITIAL_FILL_SIZE, Integer.MAX_VALUE);
    init_fill_filter = properties.getString(PN_INITIAL_FILL_FILTER, null);

    // Built after all cache fields are set; subclasses override createService to swap in their own
    // service.
    m_service = createService();

    purgeOnUpdate = properties.getBoolean(PN_PURGE_ON_UPDATE, DEFAULT_PURGE_ON_UPDATE);
  }


  public void terminate () throws UamsOperationException
  {
    m_cache = null;
    m_storage = null;
    m_service = null;
  }


  public void activate ()
          throws UamsOperationException
  {
    // The parent activation runs first, so the service's activeCheck passes during the prefill
    // below.
    super.activate();

    if (init_fill) {
      // For example, cache.size 2000 and initial.fill.size 500 give 500; with no fill size set,
      // 2000 is used.
      int maxCount = (cacheSize < init_fill_size) ?
              cacheSize : init_fill_size;

      try {
        ObjectCachingService service = (ObjectCachingService) m_service;
        // getObjects goes straight to storage; each result is then cached through putObject, which
        // does no active check.
        UamsEnumeration enum1 = service.getObjects(m_session, init_fill_filter, maxCount);

        while (enum1.hasMore()) {
          UamsObject user = (UamsObject) enum1.next();
          service.putObject(m_session, user);
        }
      }
      catch (UamsOperationException ex) {
        // Operation exceptions pass through unchanged; any other UamsException is rewrapped with
        // its nested message, so activate only throws UamsOperationException.
        throw ex;
      }
      catch (UamsException ex) {
        throw new UamsOperationException(UamsException.getNestedMessage(ex));
      }
    }
  }

  public UamsService getService ()
  {
    return m_service;
  }


  /**
   * create service
   */
  protected UamsService createService ()
  {
    return new ObjectCachingService();
  }


  /**
   * object manager service
   */
  public class ObjectCachingService
          implements UamsObjectManager, CacheObjectInvalidator
  {
    protected ObjectCachingService () {}

    public UamsEnumeration getNames (Object session, String filter, long limit)
            throws UamsNotActiveException, UamsException
    {
      CachingObjectManagerModule.super.activeCheck();

      // Name listings are never cached and always go to storage.
      return CachingObjectManagerModule.this.m_storage.getNames(session, filter, limit);
    }


    public void addObject (Object session, UamsObject object)
            throws UamsDuplicationException, UamsVerificationException
            , UamsNotActiveException, UamsException
    {
      CachingObjectManagerModule.super.activeCheck();

      String name = object.getName();

      CacheResult res;
      // The duplicate check looks only at the cache: a live non-null entry is rejected, while a
      // missing entry or a null marker lets storage decide. Storage is written before the cache,
      // so a failed add leaves the cache unchanged.
      if( (res = m_cache.get(name)) == null ||
            res.getObject() == null )
      {
        m_storage.addObject(session, object);
        m_cache.put(name, object);
      }
      else
      {
        throw new UamsDuplicationException("Object " + object.getName() + " alredy exists.");
      }
    }


    public void removeObject (Object session, String name)
            throws UamsNotFoundException, UamsNotActiveException, UamsException
    {
      CachingObjectManagerModule.super.activeCheck();

      // Storage runs first; if it throws, the cached entry stays in place.
      m_storage.removeObject(session, name);

      m_cache.remove(name);
    }


    public UamsObject getObject (Object session, String name)
            throws UamsNotFoundException, UamsNotActiveException, UamsException
    {
      CachingObjectManagerModule.super.activeCheck();

      UamsObject object = null;

      CacheResult res = m_cache.get(name);

      object = (res != null ? (UamsObject) res.getObject() : null);

      // Three outcomes: a cached object is returned as is; a cached null marker throws NotFound
      // without asking storage; no entry falls through to storage.
      if (res != null && object == null) {
        throw new UamsNotFoundException("Object " + name + " was not found");
      }
      else if (object == null) {
        // A storage miss caches null with an explicit expiry of now + nullCacheTTL, e.g. 10 s by
        // default. Repeated lookups of that name then fail from the cache until it expires.
        try {
          object = m_storage.getObject(session, name);

          // Found objects are cached with the table's regular TTL.
          putObject(session, object);
        }
        catch (UamsNotFoundException ex) {
          //puts null for this name
          m_cache.put(name, null, System.currentTimeMillis() + nullCacheTTL);
          throw ex;
        }
      }

      return object;
    }


    public void setObject (Object session, UamsObject object)
            throws UamsNotFoundException, UamsVerificationException
            , UamsNotActiveException, UamsException
    {
      CachingObjectManagerModule.super.activeCheck();

      m_storage.setObject(session, object);

      // purge.on.update decides whether the next read reloads the object from storage or is served
      // the object just written.
      if (purgeOnUpdate) {
        m_cache.remove(object.getName());
      }
      else {
        putObject(session, object);
      }
    }


    /**
     * Package-private and without an active check; getObject, setObject and the prefill in
     * activate all use it.
     */
    void putObject (Object session, UamsObject object)
    {
      String name = object.getName();
      m_cache.put(name, object);
    }


    public UamsEnumeration getObjects (Object session, String filter, long limit)
            throws UamsNotActiveException, UamsException
    {
      CachingObjectManagerModule.super.activeCheck();

      // Object listings bypass the cache and do not populate it.
      return m_storage.getObjects(session, filter, limit);
    }


    /**
     * clear cache
     */
    public void clear (Object session)
            throws UamsException
    {
      CachingObjectManagerModule.super.activeCheck();

      // A fresh table with the same size and TTL replaces the old one; the session argument is not
      // used.
      m_cache = new LRUTable(cacheSize, TTL);
    }


    /**
     * invalidate one entry
     */
    public void invalidate(Object session, String objectName)
    throws UamsException
    {
      CachingObjectManagerModule.super.activeCheck();

      // Removing the entry also drops any null marker, so the next getObject asks storage again.
      m_cache.remove(objectName);
    }
  }
}

package mellano.uamsimpl.shared.utils;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Linked  LRU Table
 */
public class LRUTable
{
  private int max;
  private long ttl = 0 ;
  private HashMap t;
  /**
   * Sentinel of the circular list: pivot.next is the most recently used entry and pivot.prev the
   * least.
   */
  private LRUEntry pivot;

  /**
   * Create a table, not limited in time
   * @param maxsize maximum number of entries; the least recently used
   * entry is dropped when it is exceeded
   */
  public LRUTable(int maxsize)
  {
    t = new HashMap();
    pivot = new LRUEntry();
    max = maxsize;
  }

  /**
   * Create a time limitedd table
   * @param maxsize maximum number of entries; the least recently used
   * entry is dropped when it is exceeded
   * @param ttl - (maximum) age of the entries in the tables in seconds
   */
  public LRUTable(int maxsize, int ttl)
  {
    t = new HashMap();
    pivot = new LRUEntry();
    max = maxsize;
    // Seconds to ms; for example, ttl 30 gives 30000.
    this.ttl = ((long) ttl) * 1000L;
  }

  /**
   * Get object by key
   * @param key
   * @return  the found object, or null in case it is not found or
   * expired
   */
  public synchronized CacheResult get(Object key)
  {
    LRUEntry res = (LRUEntry) t.get(key);
    if ( res == null )
    {
      return null;
    }
    // Unlinked first so an expired entry is already out of the chain when it is removed.
    res.remove(); // unlinking from the chain
    if ( res.isExpired() )
    {
      remove(key);
      return null;
    }
    // A hit moves the entry to the front.
    res.insert(pivot, pivot.next);
    return res;
  }

  /**
   * Put object in the cache
   * @param key
   * @param obj
   * @param expiredAt time in mls for expiration 0 -for no expiration
   * @return old entry with the same key (if found) , null otherwise
   */
  public synchronized CacheResult put(Object key, Object obj, long expiredAt)
  {
    // The new entry is linked at the front before the size check, so it is never the one evicted.
    LRUEntry ex = (LRUEntry) t.put(key, 
      new LRUEntry(key, obj, pivot, pivot.next, expiredAt));
    // Over the limit, the entry at pivot.prev, the least recently used, leaves both the map and
    // the chain.
    if ( t.size() > max )
    {
      LRUEntry tmp = pivot.prev;
      t.remove(tmp.key);
      tmp.remove();
    }

    // A replaced entry is still linked and must be unlinked here.
    if ( ex != null )
    {
      ex.remove(); // removing old same key from chain
    }
    return ex;
  }

  /**
   * Put object in the cache with the default ttl
   * (defined at construction time)
   * @param key
   * @param obj
   * @return old entry with the same key (if found) , null otherwise
   */
  public CacheResult put(Object key, Object obj)
  {
    // A zero ttl gives entries that never expire.
    return put(key, obj,
      ttl == 0 ? 0 : System.currentTimeMillis() + this.ttl);
  }

  public synchronized CacheResult remove(Object key)
  {
    LRUEntry res = (LRUEntry) t.remove(key);
    if (res != null)
    {
      res.remove();
    }
    return res;
  }

  public Iterator keys()
  {
    return t.keySet().iterator();
  }

  public synchronized void clear()
  {
    t.clear();
    // A fresh sentinel drops the whole old chain at once.
    pivot = new LRUEntry();
  }

  public int size()
  {
    return t.size();
  }
}

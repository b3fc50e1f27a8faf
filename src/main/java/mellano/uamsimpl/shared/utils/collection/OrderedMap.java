package mellano.uamsimpl.shared.utils.collection;

import java.util.TreeMap;

/**
 * A sorted map for the expirable cache: each value is kept in an OrderedMapEntry that expires
 * the given time after it was put.
 */
public class OrderedMap
{
  /**
   * The entries, sorted by key.
   */
  private TreeMap m_map = new TreeMap();

  /**
   * The time to live of an entry in milliseconds; zero or less means no expiry.
   */
  private long m_ttl;

  /**
   * Constructor
   * @param ttlMillis the time to live of an entry in milliseconds
   */
  public OrderedMap(long ttlMillis)
  {
    m_ttl = ttlMillis;
  }

  /**
   * @return the ExpirableCacheResult stored for the key, or null
   */
  public Object get(Object key)
  {
    return m_map.get(key);
  }

  /**
   * Stores the value under the key.
   * @return the previous entry, or null
   */
  public Object put(Object key, Object value)
  {
    long expiredAt = (m_ttl > 0) ? System.currentTimeMillis() + m_ttl : 0;
    return m_map.put(key, new OrderedMapEntry(key, value, expiredAt));
  }

  /**
   * Removes the entry of the key.
   */
  public Object remove(Object key)
  {
    return m_map.remove(key);
  }

  /**
   * Removes all entries.
   */
  public void clear()
  {
    m_map.clear();
  }

  /**
   * @return the number of entries
   */
  public int size()
  {
    return m_map.size();
  }

  /**
   * @return the highest key
   */
  public Object lastKey()
  {
    return m_map.lastKey();
  }
}

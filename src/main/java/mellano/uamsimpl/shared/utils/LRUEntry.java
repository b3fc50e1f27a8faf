/*
 * Node of a circular doubly linked list that also carries a cached key, value and expiry time. The
 * no-argument constructor makes a sentinel node linked to itself.
 */
package mellano.uamsimpl.shared.utils;

/**
 * Entry for LRUTable
 */
class LRUEntry implements CacheResult
{

  LRUEntry next;
  LRUEntry prev;
  Object key;
  Object value;
  long expiredAt;

  LRUEntry()
  {
    key = "";
    value = "";
    prev = this;
    next = this;
    expiredAt = 0;
  }

  LRUEntry(Object k, Object v, LRUEntry p, LRUEntry n, long expiredAt)
  {
    key = ( k != null ? k : "" );
    value = v;

    insert(p, n);

    this.expiredAt = expiredAt;
  }

  /**
   * Unlinks the neighbours only; this node keeps its own links.
   */
  final void remove()
  {
    next.prev = prev;
    prev.next = next;
  }

  final void insert(LRUEntry p, LRUEntry n)
  {
    p.next = this;
    prev = p;
    next = n;
    n.prev = this;
  }

  public Object getObject()
  {
    return value;
  }

  public final boolean isExpired()
  {
    // Zero means the entry never expires. Otherwise it is expired once the current time passes
    // expiredAt.
    if ( expiredAt != 0 && System.currentTimeMillis() > expiredAt )
    {
      return true;
    }
    else
    {
      return false;
    }
  }
}

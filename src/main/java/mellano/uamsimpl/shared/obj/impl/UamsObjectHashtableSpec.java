/*
 * Adapts a Hashtable to the Map and UamsObjectSpec interfaces by forwarding each call to the
 * wrapped table.
 */
package mellano.uamsimpl.shared.obj.impl;

import mellano.uams.storage.UamsObjectSpec;
import mellano.uamscore.io.UamsSerializable;

import java.io.Serializable;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

public class UamsObjectHashtableSpec implements Map, UamsObjectSpec, UamsSerializable, Serializable {

  static final long serialVersionUID = 6203298229191125941L;

  protected Hashtable m_hash;

  /**
   * Leaves m_hash null, so every Map method throws NullPointerException on an instance made this
   * way; no method of this class assigns the table afterwards.
   */
  public UamsObjectHashtableSpec() {
  }

  /**
   * Keeps the given table itself, so a change made through either reference is seen through both.
   */
  public UamsObjectHashtableSpec(Hashtable hash) {
    m_hash = hash;
  }

  public int size() {
    return m_hash.size();
  }

  public boolean isEmpty() {
    return m_hash.isEmpty();
  }

  public boolean containsValue(Object value) {
    return m_hash.containsValue(value);
  }

  public synchronized boolean containsKey(Object key) {
    return m_hash.containsKey(key);
  }

  public synchronized Object get(Object key) {
    return m_hash.get(key);
  }

  public synchronized Object put(Object key, Object value) {
    return m_hash.put(key, value);
  }

  public synchronized Object remove(Object key) {
    return m_hash.remove(key);
  }

  public synchronized void putAll(Map t) {
    m_hash.putAll(t);
  }

  public synchronized void clear() {
    m_hash.clear();
  }

  /**
   * Hashtable.clone copies the table structure but not its keys and values, so the clone shares
   * value objects with the original.
   */
  public synchronized Object clone() {
    return new UamsObjectHashtableSpec((Hashtable)m_hash.clone());
  }

  /**
   * keySet, entrySet and values return views backed by the wrapped table, so removals through them
   * change the spec.
   */
  public Set keySet() {
    return m_hash.keySet();
  }

  public Set entrySet() {
    return m_hash.entrySet();
  }

  public Collection values() {
    return m_hash.values();
  }

}

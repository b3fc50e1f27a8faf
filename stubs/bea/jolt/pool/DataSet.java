/*
 * Stand-in for BEA Jolt's bea.jolt.pool.DataSet (Oracle Tuxedo Jolt, jolt.jar; no registry serves
 * it). Only the members this project calls.
 */
package bea.jolt.pool;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A request or reply of a Jolt session pool: field name to a Vector of occurrences.
 */
public class DataSet extends Hashtable
{
  /**
   * @return occurrence index of the field, or def when there is none
   */
  public synchronized Object getValue(String name, int index, Object def)
  {
    Vector v = (Vector) get(name);
    if (v == null || index < 0 || index >= v.size() || v.elementAt(index) == null)
    {
      return def;
    }
    return v.elementAt(index);
  }

  public Object getValue(String name, Object def)
  {
    return getValue(name, 0, def);
  }

  public synchronized void setValue(String name, int index, Object value)
  {
    Vector v = (Vector) get(name);
    if (v == null)
    {
      v = new Vector();
      put(name, v);
    }
    if (index >= v.size())
    {
      v.setSize(index + 1);
    }
    v.setElementAt(value, index);
  }

  public void setValue(String name, Object value)
  {
    setValue(name, 0, value);
  }

  public synchronized int getCount(String name)
  {
    Vector v = (Vector) get(name);
    return v == null ? 0 : v.size();
  }
}

/*
 * Stand-in for BEA Jolt's bea.jolt.JoltMessage (Oracle Tuxedo Jolt, jolt.jar; no registry serves it).
 * Only the members this project calls. It is also the field buffer behind the stand-in
 * JoltRemoteService (its inputs and outputs).
 */
package bea.jolt;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A typed buffer of named fields. add* appends an occurrence, set* replaces occurrence 0 and
 * set*Item the given occurrence. The get*Def readers convert between number, character and
 * string fields as Tuxedo's FML conversions do, and return the default for a missing field or
 * occurrence.
 */
public class JoltMessage implements Message
{
  /** field name to Vector of occurrences */
  protected Hashtable m_fields = new Hashtable();

  /**
   * Removes every field.
   */
  public synchronized void clear()
  {
    m_fields.clear();
  }

  private synchronized void put(String name, int index, Object value)
  {
    Vector v = (Vector) m_fields.get(name);
    if (v == null)
    {
      v = new Vector();
      m_fields.put(name, v);
    }
    if (index >= v.size())
    {
      v.setSize(index + 1);
    }
    v.setElementAt(value, index);
  }

  private synchronized void append(String name, Object value)
  {
    Vector v = (Vector) m_fields.get(name);
    put(name, v == null ? 0 : v.size(), value);
  }

  /**
   * @return the occurrence, or null when absent
   */
  private synchronized Object get(String name, int index)
  {
    Vector v = (Vector) m_fields.get(name);
    if (v == null || index < 0 || index >= v.size())
    {
      return null;
    }
    return v.elementAt(index);
  }

  private static byte[] copy(byte[] value, int length)
  {
    if (value == null)
    {
      return null;
    }
    byte[] b = new byte[Math.min(length, value.length)];
    System.arraycopy(value, 0, b, 0, b.length);
    return b;
  }

  public void addByte(String name, byte value) { append(name, new Byte(value)); }

  public void addShort(String name, short value) { append(name, new Short(value)); }

  public void addInt(String name, int value) { append(name, new Integer(value)); }

  public void addFloat(String name, float value) { append(name, new Float(value)); }

  public void addDouble(String name, double value) { append(name, new Double(value)); }

  public void addString(String name, String value) { append(name, value); }

  public void addBytes(String name, byte[] value, int length) { append(name, copy(value, length)); }

  public void setByte(String name, byte value) { put(name, 0, new Byte(value)); }

  public void setShort(String name, short value) { put(name, 0, new Short(value)); }

  public void setInt(String name, int value) { put(name, 0, new Integer(value)); }

  public void setFloat(String name, float value) { put(name, 0, new Float(value)); }

  public void setDouble(String name, double value) { put(name, 0, new Double(value)); }

  public void setString(String name, String value) { put(name, 0, value); }

  public void setBytes(String name, byte[] value, int length) { put(name, 0, copy(value, length)); }

  public void setByteItem(String name, int index, byte value) { put(name, index, new Byte(value)); }

  public void setShortItem(String name, int index, short value) { put(name, index, new Short(value)); }

  public void setIntItem(String name, int index, int value) { put(name, index, new Integer(value)); }

  public void setFloatItem(String name, int index, float value) { put(name, index, new Float(value)); }

  public void setDoubleItem(String name, int index, double value) { put(name, index, new Double(value)); }

  public void setStringItem(String name, int index, String value) { put(name, index, value); }

  public void setBytesItem(String name, int index, byte[] value, int length) { put(name, index, copy(value, length)); }

  /**
   * Removes the field with all its occurrences.
   */
  public synchronized void delete(String name)
  {
    m_fields.remove(name);
  }

  /**
   * Removes one occurrence; the later ones move down.
   */
  public synchronized void deleteItem(String name, int index)
  {
    Vector v = (Vector) m_fields.get(name);
    if (v != null && index >= 0 && index < v.size())
    {
      v.removeElementAt(index);
    }
  }

  public synchronized int getOccurrenceCount(String name)
  {
    Vector v = (Vector) m_fields.get(name);
    return v == null ? 0 : v.size();
  }

  /**
   * @return the field names
   */
  public synchronized Enumeration getNames()
  {
    return ((Hashtable) m_fields.clone()).keys();
  }

  private double number(Object o, double def)
  {
    if (o instanceof Number)
    {
      return ((Number) o).doubleValue();
    }
    if (o instanceof String)
    {
      try
      {
        return Double.parseDouble(((String) o).trim());
      }
      catch (NumberFormatException e)
      {
        return def;
      }
    }
    return def;
  }

  public byte getByteItemDef(String name, int index, byte def)
  {
    Object o = get(name, index);
    if (o instanceof String)
    {
      String s = (String) o;
      return s.length() == 0 ? def : (byte) s.charAt(0);
    }
    return o == null ? def : (byte) number(o, def);
  }

  public short getShortItemDef(String name, int index, short def)
  {
    Object o = get(name, index);
    return o == null ? def : (short) number(o, def);
  }

  public int getIntItemDef(String name, int index, int def)
  {
    Object o = get(name, index);
    return o == null ? def : (int) number(o, def);
  }

  public float getFloatItemDef(String name, int index, float def)
  {
    Object o = get(name, index);
    return o == null ? def : (float) number(o, def);
  }

  public double getDoubleItemDef(String name, int index, double def)
  {
    Object o = get(name, index);
    return o == null ? def : number(o, def);
  }

  /**
   * A character field reads as a one-character string, a number as its decimal text.
   */
  public String getStringItemDef(String name, int index, String def)
  {
    Object o = get(name, index);
    if (o == null)
    {
      return def;
    }
    if (o instanceof Byte)
    {
      return String.valueOf((char) ((Byte) o).byteValue());
    }
    if (o instanceof byte[])
    {
      return new String((byte[]) o);
    }
    return o.toString();
  }

  public byte[] getBytesItemDef(String name, int index, byte[] def)
  {
    Object o = get(name, index);
    if (o == null)
    {
      return def;
    }
    return o instanceof byte[] ? (byte[]) o : o.toString().getBytes();
  }

  public byte getByteDef(String name, byte def) { return getByteItemDef(name, 0, def); }

  public short getShortDef(String name, short def) { return getShortItemDef(name, 0, def); }

  public int getIntDef(String name, int def) { return getIntItemDef(name, 0, def); }

  public float getFloatDef(String name, float def) { return getFloatItemDef(name, 0, def); }

  public double getDoubleDef(String name, double def) { return getDoubleItemDef(name, 0, def); }

  public String getStringDef(String name, String def) { return getStringItemDef(name, 0, def); }

  public byte[] getBytesDef(String name, byte[] def) { return getBytesItemDef(name, 0, def); }

  /**
   * One "name=[occurrences]" per field.
   */
  public synchronized String toString()
  {
    return m_fields.toString();
  }
}

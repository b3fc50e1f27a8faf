/*
 * Stores multi-valued message data in memory. Each key maps to a Vector of occurrences, and every
 * typed setter, adder and getter boxes or unboxes its value and goes through setValue or getValue.
 * Add methods append at the index equal to the current occurrence count. The static messageCopy
 * methods move the contents either into another Message, item by item by runtime type, or into a
 * Hashtable that shares the same Vectors.
 */
package mellano.uamsimpl.shared.jolt;

import bea.jolt.Message;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * An in-memory implementation of the Jolt <code>Message</code> interface.
 * Every key maps to a vector of item values.
 */

public class JoltDataSet implements Message
{
  /**
   * Key to Vector of occurrences; index 0 is the value used by the non-item setters and getters.
   */
  Hashtable dataSet=null;
  /**
   * Trimmed in the constructor, so a null id there throws NullPointerException.
   */
  String id=null;
  /**
   * Defaults to true and is only stored and returned here.
   */
  boolean cacheable=true;

  /**
   * @param id DataSet Id.
   */
  public JoltDataSet(String id)
  {
    dataSet = new Hashtable();
    this.id=id.trim();
  }

  public String getId()
  {
    return id;
  }

  public void setCacheable(boolean cacheable) {
    this.cacheable=cacheable;
  }

  public boolean isCacheable() {
    return cacheable;
  }

  protected Object getValue(String  key,int index,Object defValue)
  {
    // A missing key or an index outside the Vector (negative or at least its size) yields
    // defValue. A null gap left by setValue padding is returned as null, not as the default.
    Vector vect = (Vector)dataSet.get(key);

    if (vect==null) return defValue;

    try {
      return vect.elementAt(index);
    } catch(ArrayIndexOutOfBoundsException e) {
    }

    return defValue;
  }

  protected Object getValue(String  key,Object defValue)
  {
    return getValue(key,0,defValue);
  }

  protected synchronized void setValue(String  key,int index,Object value)
  {
    Vector vect = (Vector)dataSet.get(key);

    if (vect==null) {
      // The first write to a key creates its Vector here, so readers never see a key without one.
      vect = new Vector(1,5);
      dataSet.put(key,vect);
    }

    // Growing pads with nulls: on a Vector of size 1, writing index 3 sets the size to 4 and
    // leaves slots 1 and 2 null. A negative index throws ArrayIndexOutOfBoundsException from
    // setElementAt.
    if (index >= vect.size()) vect.setSize(index+1);
    vect.setElementAt(value,index);
  }

  protected void setValue(String  key,Object value)
  {
    setValue(key,0,value);
  }

  private synchronized void addValue(String  key,Object value)
  {
    // Writing at the current count appends. With two occurrences the new value lands at index 2;
    // holding this lock across the count and the write keeps another setValue on this set from
    // slipping in between.
    setValue(key,getOccurrenceCount(key),value);
  }

  public void clear()
  {
    dataSet.clear();
  }



  public  void setByte(String key, byte value)
  {
    setValue(key,new Byte(value));
  }

  public  void setShort(String key, short value)
  {
    setValue(key,new Short(value));
  }

  public  void setInt(String key, int value)
  {
    setValue(key,new Integer(value));
  }

  public  void setFloat(String key, float value)
  {
    setValue(key,new Float(value));
  }

  public  void setDouble(String key, double value)
  {
    setValue(key,new Double(value));
  }

  public  void setString(String key, String value)
  {
    setValue(key,value);
  }

  public  void setBytes(String key, byte[] value, int length)
  {
    setValue(key,bytesOf(value,length));
  }

  /**
   * The first length bytes of value, or value itself when length does not shorten it.
   */
  private static byte[] bytesOf(byte[] value, int length)
  {
    // Length 3 on a 5-byte array gives a new 3-byte copy. A length equal to or above the array
    // size, or a negative one, returns the caller's own array, so later changes to it show
    // through.
    byte[] copy=value;
    if (value!=null && length>=0 && length<value.length) {
      copy=new byte[length];
      System.arraycopy(value,0,copy,0,length);
    }
    return copy;
  }

  public  void addByte(String key, byte value)
  {
    addValue(key,new Byte(value));
  }

  public  void addShort(String key, short value)
  {
    addValue(key,new Short(value));
  }

  public  void addInt(String key, int value)
  {
    addValue(key,new Integer(value));
  }

  public  void addFloat(String key, float value)
  {
    addValue(key,new Float(value));
  }

  public  void addDouble(String key, double value)
  {
    addValue(key,new Double(value));
  }

  public  void addString(String key, String value)
  {
    addValue(key,value);
  }

  public  void addBytes(String key, byte[] value, int length)
  {
    addValue(key,bytesOf(value,length));
  }

  public  void setByteItem(String key,int indx, byte value)
  {
    setValue(key,indx,new Byte(value));
  }

  public  void setShortItem(String key,int indx, short value)
  {
    setValue(key,indx,new Short(value));
  }

  public  void setIntItem(String key,int indx, int value)
  {
    setValue(key,indx,new Integer(value));
  }

  public  void setFloatItem(String key,int indx, float value)
  {
    setValue(key,indx,new Float(value));
  }

  public  void setDoubleItem(String key,int indx, double value)
  {
    setValue(key,indx,new Double(value));
  }

  public  void setStringItem(String key,int indx, String value)
  {
    setValue(key,indx,value);
  }

  public  void setBytesItem(String key,int index,byte[] value, int length)
  {
    setValue(key,index,bytesOf(value,length));
  }

  public  void delete(String key)
  {
    dataSet.remove(key);
  }

  public  void deleteItem(String key, int indx)
  {
    Vector vect = (Vector)dataSet.get(key);
    if (vect==null) return;

    try {
      // Later occurrences shift down by one; an out-of-range index is ignored. Removing the last
      // item leaves an empty Vector, so the key stays in getNames with a count of 0.
      vect.removeElementAt(indx);
    } catch(ArrayIndexOutOfBoundsException e) {
    }
  }

  public  int getOccurrenceCount(String key)
  {
    Vector vect = (Vector)dataSet.get(key);
    // A key never set counts as 0 occurrences.
    if (vect==null) return 0;

    return vect.size();
  }

  public  byte getByteItemDef(String key,int indx, byte def)
  {
    // The stored object is cast to the requested wrapper type, so reading a key written with
    // another type throws ClassCastException; the default is boxed before the lookup.
    return ((Byte)getValue(key,indx,new Byte(def))).byteValue();
  }

  public  short getShortItemDef(String key,int indx, short def)
  {
    return ((Short)getValue(key,indx,new Short(def))).shortValue();
  }


  public int getIntItemDef(String key,int indx, int def)
  {
    return ((Integer)getValue(key,indx,new Integer(def))).intValue();
  }

  public float getFloatItemDef(String key,int indx, float def)
  {
    return ((Float)getValue(key,indx,new Float(def))).floatValue();
  }

  public double getDoubleItemDef(String key,int indx, double def)
  {
    return ((Double)getValue(key,indx,new Double(def))).doubleValue();
  }

  public String getStringItemDef(String key,int indx, String def)
  {
    return (String)getValue(key,indx,def);
  }

  public byte[] getBytesItemDef(String key,int indx,byte[] def)
  {
    return (byte[])getValue(key,indx,def);
  }

  public  byte getByteDef(String key, byte def)
  {
    return getByteItemDef(key,0,def);
  }

  public  short getShortDef(String key, short def)
  {
    return getShortItemDef(key,0,def);
  }

  public int getIntDef(String key, int def)
  {
    return getIntItemDef(key,0,def);
  }

  public float getFloatDef(String key, float def)
  {
    return getFloatItemDef(key,0,def);
  }

  public double getDoubleDef(String key, double def)
  {
    return getDoubleItemDef(key,0,def);
  }

  public String getStringDef(String key, String def)
  {
    return getStringItemDef(key,0,def);
  }

  public byte[] getBytesDef(String key, byte[] def)
  {
    return getBytesItemDef(key,0,def);
  }

  public Enumeration getNames()
  {
    // Keys come in Hashtable order, which is not the insertion order.
    return dataSet.keys();
  }

  /**
   * Gives the static messageCopy methods access to the internal table of another instance.
   */
  private Hashtable getHashTable()
  {
    return dataSet;
  }

  public String toString() {
    StringBuffer res=new StringBuffer();

    for (Iterator it=dataSet.entrySet().iterator(); it.hasNext();) {
      Map.Entry me=(Map.Entry)it.next();
      // One line per key using the Vector's own text, for example "name=[a, b]".
      res.append(me.getKey()).append('=').append(me.getValue()).append("\n");
    }

    return res.toString();
  }

  /**
   * Copy the elements from this set into the specified <code>Message</code>.
   *
   * @param from The source dataset.
   * @param to The destination <code>Message</code>.
   */
  public static void messageCopy(JoltDataSet from,Message to) {

    for (Iterator it=from.getHashTable().entrySet().iterator(); it.hasNext();) {
      Map.Entry me=(Map.Entry)it.next();
      String key=(String)me.getKey();
      Vector vect=(Vector)me.getValue();

      // Each occurrence keeps its index in the destination, so multi-valued keys keep their order.
      for (int i=0; i < vect.size(); i++) {
        objectCopy(key,vect.elementAt(i),i,to);
      }
    }
  }

  /**
   * Copy the elements from this set into the specified <code>Hashtable</code>.
   *
   * @param from The source dataset.
   * @param to The destination <code>Hashtable</code>.
   */
  public static void messageCopy(JoltDataSet from,Hashtable to) {
    // Only references are copied: the destination holds the same Vectors, so later changes through
    // either side show in both.
    to.putAll(from.getHashTable());
  }

  private static void objectCopy(String key,Object obj,int i,Message to)
  {

    // Dispatches on the runtime type; null gaps and any other type match no branch and are skipped
    // without error.
    if (obj instanceof String) {
      to.setStringItem(key,i,(String)obj);
    } else if (obj instanceof Byte) {
      to.setByteItem(key,i,((Byte)obj).byteValue());
    } else if (obj instanceof Integer) {
      to.setIntItem(key,i,((Integer)obj).intValue());
    } else if (obj instanceof Short) {
      to.setShortItem(key,i,((Short)obj).shortValue());
    } else if (obj instanceof Float) {
      to.setFloatItem(key,i,((Float)obj).floatValue());
    } else if (obj instanceof Double) {
      to.setDoubleItem(key,i,((Double)obj).doubleValue());
    } else if (obj instanceof byte[]) {
      byte[] v=(byte[])obj;
      // The full array length is passed, since bytesOf already trimmed the array when it was
      // stored.
      to.setBytesItem(key,i,v,v.length);
    }

  }
}

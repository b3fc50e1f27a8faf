/*
 * Presents a WebLogic pool Result as a JoltResult by casting the single wrapped object two ways.
 * It is cast to DataSet for typed field access, and to Hashtable for clearing, deleting, listing
 * names and printing. The object must therefore be both, or the call in question throws
 * ClassCastException. Primitive arguments are boxed into their wrapper classes before storing, and
 * getters cast what getValue returns back to the requested wrapper and unbox it. Adding and
 * setting a field both reduce to the same setValue call, so add and set of a name do the same
 * thing here.
 */
package mellano.uamsimpl.shared.jolt;

import bea.jolt.pool.DataSet;
import bea.jolt.pool.Result;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Adapt the Jolt's WebLogic Server pool connection result to the JoltResult
 * interface.
 *
 * NOTE:
 *  This implementation does not support deletion of single items.
 */

public class JoltWlResult
   implements JoltResult
{
   /**
    * The only state; set once by the constructor, never reassigned and not checked for null.
    */
   private Result result = null;
// ------------------------------ constructors --------------------

   public JoltWlResult(Result result)
   {
      this.result =  result;
   }

   /**
    * Clearing goes through Hashtable.clear, which removes every name together with all of its
    * occurrences at once.
    */
   public void clear() { ((Hashtable)result).clear(); }

// ------------------------------ implement Message --------------

   public void addByte(String name, byte value) {
      // add and set methods pass the boxed value to the same two-argument setValue, so in this
      // adapter addByte and setByte on one name are the same operation, whatever setValue does
      // with an existing value.
      Byte bv = new Byte(value);
      ((DataSet)result).setValue(name, bv);
   }

   public void addShort(String name, short value) {
      Short sv = new Short(value);
      ((DataSet)result).setValue(name, sv);
   }

   public void addInt  (String name, int value) {
      Integer iv = new Integer(value);
      ((DataSet)result).setValue(name, iv);
   }

   public void addFloat(String name, float value) {
      Float fv = new Float(value);
      ((DataSet)result).setValue(name, fv);
   }

   public void addDouble(String name, double value) {
      Double dv = new Double(value);
      ((DataSet)result).setValue(name, dv);
   }

   public void addString(String name, String value) {
      ((DataSet)result).setValue(name, value);
   }

   public void addBytes(String name, byte[] value, int length) {
      ((DataSet)result).setValue(name, value);
   }

   public void setByte(String name, byte value) {
      Byte bv = new Byte(value);
      ((DataSet)result).setValue(name, bv);
   }

   public void setShort(String name, short value) {
      Short sv = new Short(value);
      ((DataSet)result).setValue(name, sv);
   }

   public void setInt  (String name, int value) {
      Integer iv = new Integer(value);
      ((DataSet)result).setValue(name, iv);
   }

   public void setFloat(String name, float value) {
      Float fv = new Float(value);
      ((DataSet)result).setValue(name, fv);
   }

   public void setDouble(String name, double value) {
      Double dv = new Double(value);
      ((DataSet)result).setValue(name, dv);
   }

   public void setString(String name, String value) {
      ((DataSet)result).setValue(name, value);
   }

   public void setBytes(String name, byte[] value, int length)
   {
      ((DataSet)result).setValue(name, value);
   }

   /**
    * Item setters use the three-argument setValue, with the index placed between the name and the
    * boxed value.
    */
   public void setByteItem(String name, int index, byte value) {
      Byte bv = new Byte(value);
      ((DataSet)result).setValue(name, index, bv);
   }

   public void setShortItem(String name, int index, short value) {
      Short sv = new Short(value);
      ((DataSet)result).setValue(name, index, sv);
   }

   public void setIntItem(String name, int index, int value) {
      Integer iv = new Integer(value);
      ((DataSet)result).setValue(name, index, iv);
   }

   public void setFloatItem(String name, int index, float value) {
      Float fv = new Float(value);
      ((DataSet)result).setValue(name, index, fv);
   }

   public void setDoubleItem(String name, int index, double value) {
      Double dv = new Double(value);
      ((DataSet)result).setValue(name, index, dv);
   }

   public void setStringItem(String name, int index, String value) {
      ((DataSet)result).setValue(name, index, value);
   }

   public void setBytesItem(String name, int index, byte[] value, int length)
   {
      ((DataSet)result).setValue(name, index, value);
   }

   /**
    * The count comes from DataSet.getCount for the name. Like deleteItem, this is synchronized on
    * this wrapper, while the other methods take no lock.
    */
   synchronized public int getOccurrenceCount(String name)
   {
      return ((DataSet)result).getCount(name);
   }


   public byte getByteDef   (String name, byte   def) {
      // The default is boxed to go into getValue and the result is cast back, so a stored value of
      // another type fails the cast. For example, after setInt("n", 5), getShortDef("n", (short)
      // 0) throws ClassCastException because an Integer is not a Short.
      return ((Byte)((DataSet)result).getValue(name, new Byte(def))).byteValue();
   }

   public short  getShortDef  (String name, short  def) {
      return ((Short)((DataSet)result).getValue(name, new Short(def))).shortValue();
   }

   public int    getIntDef    (String name, int    def) {
      return ((Integer)((DataSet)result).getValue(name, new Integer(def))).intValue();
   }

   public float  getFloatDef  (String name, float  def) {
      return ((Float)((DataSet)result).getValue(name, new Float(def))).floatValue();
   }

   public double getDoubleDef (String name, double def) {
      return ((Double)((DataSet)result).getValue(name, new Double(def))).doubleValue();
   }

   public String getStringDef (String name, String def) {
      // String and byte[] need no boxing: the default goes into getValue as it is, and the result
      // only needs a cast on the way back.
      return (String)((DataSet)result).getValue(name, def);
   }

   public byte[] getBytesDef  (String name, byte[] def) {
      return (byte[])((DataSet)result).getValue(name, def);
   }

   public byte   getByteItemDef   (String name, int index, byte   def) {
      // The indexed getters follow the same box, look up, cast and unbox steps, passing the index
      // to the three-argument getValue; the same type-mismatch rule applies.
      return ((Byte)((DataSet)result).getValue(name, index, new Byte(def))).byteValue();
   }

   public short  getShortItemDef  (String name, int index, short  def) {
      return ((Short)((DataSet)result).getValue(name, index, new Short(def))).shortValue();
   }

   public int    getIntItemDef    (String name, int index, int    def) {
     return ((Integer)((DataSet)result).getValue(name, index, new Integer(def))).intValue();
   }

   public float  getFloatItemDef  (String name, int index, float  def){
     return ((Float)((DataSet)result).getValue(name, index, new Float(def))).floatValue();
   }

   public double getDoubleItemDef (String name, int index, double def) {
     return ((Double)((DataSet)result).getValue(name, index, new Double(def))).doubleValue();
   }

   public String getStringItemDef (String name, int index, String def){
     return (String)((DataSet)result).getValue(name, index, def);
   }

   public byte[] getBytesItemDef  (String name, int index, byte[] def){
     return (byte[])((DataSet)result).getValue(name, index, def);
   }

   /**
    * Hashtable.remove drops the name along with all of its occurrences. Removing an absent name
    * does nothing, and a null name throws NullPointerException.
    */
   public void delete(String name) {
     ((Hashtable)result).remove(name);
   }
   synchronized public void deleteItem(String name, int index)
   {
     // Removes every occurrence of the name, not only the given index.
     ((Hashtable)result).remove(name);
   }

   // Enumerate the names in this result.
   public Enumeration getNames() {
     // Comes from Hashtable.keys, so it lists each stored name once, however many occurrences it
     // has, in no defined order.
     return ((Hashtable)result).keys();
   }

   // ------------------------------ implement object -------------------------
   public String toString() { return ((Hashtable)result).toString(); }
}

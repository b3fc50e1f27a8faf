/*
 * Wraps one JoltRemoteService so callers can treat it as a JoltResult, the shared Message-style
 * name/value API. Every method hands its arguments straight to the wrapped service and returns its
 * answer unchanged. Adding, setting, reading with defaults, deleting and printing therefore behave
 * exactly as JoltRemoteService does. The wrapper keeps no state of its own besides that one
 * reference, which is set once in the constructor.
 */
package mellano.uamsimpl.shared.jolt;

import bea.jolt.JoltRemoteService;

/**
 * Adapt the Jolt's JoltRemoteService to the JoltResult interface.
 */
public class JoltRemoteServiceResult 
   implements JoltResult 
{
   /**
    * The wrapped service; all reads and writes go to it. Only the constructor sets it, so a null
    * passed there makes every later call throw NullPointerException.
    */
   private JoltRemoteService message = null;
// ------------------------------ constructors --------------------

   public JoltRemoteServiceResult(JoltRemoteService message) 
   {
      // No copy is taken: changes made through this wrapper and through the caller's own reference
      // to the service act on the same object.
      this.message =  message;
   }

   public void clear() { message.clear(); }

// ------------------------------ implement Message --------------

   public void addByte(String name, byte value) {
      // The add and set methods stay distinct calls on the service and are not mapped onto each
      // other here, so any difference between adding an occurrence and overwriting one comes from
      // JoltRemoteService.
      message.addByte(name, value);
   }

   public void addShort(String name, short value) {
      message.addShort(name, value);
   }

   public void addInt  (String name, int value) {
      message.addInt(name, value);
   }

   public void addFloat(String name, float value) {
      message.addFloat(name, value);
   }

   public void addDouble(String name, double value) {
      message.addDouble(name, value);
   }

   public void addString(String name, String value) {
      message.addString(name, value);
   }

   /**
    * The length argument is forwarded as given; the wrapper does not check it against
    * value.length.
    */
   public void addBytes(String name, byte[] value, int length) {
      message.addBytes(name, value, length);
   }

   public void setByte(String name, byte value) {
      message.setByte(name, value);
   }

   public void setShort(String name, short value) {
      message.setShort(name, value);
   }

   public void setInt  (String name, int value) {
      message.setInt(name, value);
   }

   public void setFloat(String name, float value) {
      message.setFloat(name, value);
   }

   public void setDouble(String name, double value) {
      message.setDouble(name, value);
   }

   public void setString(String name, String value) {

      message.setString(name, value);
   }

   public void setBytes(String name, byte[] value, int length) {
      message.setBytes(name, value, length);
   }

   /**
    * Item setters address one occurrence of a repeated field by index and pass the index through
    * without any range check of their own.
    */
   public void setByteItem(String name, int index, byte value) {
      message.setByteItem(name, index, value);
   }

   public void setShortItem(String name, int index, short value) {
      message.setShortItem(name, index, value);
   }

   public void setIntItem(String name, int index, int value) {
      message.setIntItem(name, index, value);
   }

   public void setFloatItem(String name, int index, float value) {
      message.setFloatItem(name, index, value);
   }

   public void setDoubleItem(String name, int index, double value) {
      message.setDoubleItem(name, index, value);
   }

   public void setStringItem(String name, int index, String value) {
      message.setStringItem(name, index, value);
   }

   public void setBytesItem(String name, int index, byte[] value, int length) {
      message.setBytesItem(name, index, value, length);
   }

   /**
    * Synchronized on this wrapper, as is deleteItem, so these two cannot interleave on one
    * instance; the other methods take no lock.
    */
   synchronized public int getOccurrenceCount(String name) {
      return message.getOccurrenceCount(name);
   }

   /**
    * Each getter returns whatever the service returns for the name, passing the caller's default
    * along for the service to fall back on.
    */
   public byte   getByteDef   (String name, byte   def) { return message.getByteDef   (name, def); }
   public short  getShortDef  (String name, short  def) { return message.getShortDef  (name, def); }
   public int    getIntDef    (String name, int    def) { return message.getIntDef    (name, def); }
   public float  getFloatDef  (String name, float  def) { return message.getFloatDef  (name, def); }
   public double getDoubleDef (String name, double def) { return message.getDoubleDef (name, def); }
   public String getStringDef (String name, String def) { return message.getStringDef (name, def); }
   public byte[] getBytesDef  (String name, byte[] def) { return message.getBytesDef  (name, def); }

   /**
    * The indexed getters forward the index and the default together to read one occurrence of a
    * repeated field.
    */
   public byte   getByteItemDef   (String name, int index, byte   def) { return message.getByteItemDef    (name, index, def); }
   public short  getShortItemDef  (String name, int index, short  def) { return message.getShortItemDef   (name, index, def); }
   public int    getIntItemDef    (String name, int index, int    def) { return message.getIntItemDef     (name, index, def); }
   public float  getFloatItemDef  (String name, int index, float  def) { return message.getFloatItemDef   (name, index, def); }
   public double getDoubleItemDef (String name, int index, double def) { return message.getDoubleItemDef  (name, index, def); }
   public String getStringItemDef (String name, int index, String def) { return message.getStringItemDef  (name, index, def); }
   public byte[] getBytesItemDef  (String name, int index, byte[] def) { return message.getBytesItemDef   (name, index, def); }

   /**
    * delete forwards only the name, while deleteItem below forwards name and index to target one
    * occurrence.
    */
   public void delete(String name) { message.delete(name); }
   synchronized public void deleteItem(String name, int index)
   {
      message.deleteItem(name, index);
   }

// ------------------------------ implement object --------------
   public String toString() { return message.toString(); }
}

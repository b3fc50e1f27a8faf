/*
 * Exposes a JoltMessage through the JoltResult interface by forwarding each call unchanged to the
 * wrapped message. The wrapper keeps no data of its own, so the message's contents, ordering and
 * default handling all come from JoltMessage. Only getOccurrenceCount and deleteItem are
 * synchronized, and that lock is this wrapper, not the message. A null message is accepted by the
 * constructor and then throws NullPointerException on the first call.
 */
package mellano.uamsimpl.shared.jolt;

import bea.jolt.JoltMessage;

import java.util.Enumeration;

/**
* A common wrapper around the Jolt <code>JoltMessage</code> class.
* All calls are delegated to the wrapped message.
*/
public class JoltMessageResult implements JoltResult
{
  /**
   * The single target of every call; it is set once in the constructor and never replaced.
   */
  private JoltMessage message=null;

  public JoltMessageResult(JoltMessage message)
  {
    // The reference is kept as is, so changes made through the original JoltMessage are visible
    // through this wrapper and the reverse.
    this.message = message;
  }


  public void clear()
  {
    // Empties the wrapped message itself, not a copy.
    message.clear();
  }



  public  void addByte(String key, byte value)
  {
    // The add methods append a new occurrence in the wrapped message rather than replacing index
    // 0.
    message.addByte(key,value);
  }

  public  void addShort(String key, short value)
  {
    message.addShort(key, value);
  }

  public  void addInt(String key, int value)
  {
    message.addInt(key, value);
  }

  public  void addFloat(String key, float value)
  {
    message.addFloat(key, value);
  }

  public  void addDouble(String key, double value)
  {
    message.addDouble(key, value);
  }

  public  void addString(String key, String value)
  {
    message.addString(key, value);
  }

  public  void addBytes(String key, byte[] value, int length)
  {
    // The length argument is passed through untouched; trimming or checking it is left to the
    // wrapped message.
    message.addBytes(key,value,length);
  }


  public  void setByte(String key, byte value)
  {
    // The plain setters target the first occurrence of the key, as the item setters below do with
    // index 0.
    message.setByte(key,value);
  }

  public  void setShort(String key, short value)
  {
    message.setShort(key, value);
  }

  public  void setInt(String key, int value)
  {
    message.setInt(key, value);
  }

  public  void setFloat(String key, float value)
  {
    message.setFloat(key, value);
  }

  public  void setDouble(String key, double value)
  {
    message.setDouble(key, value);
  }

  public  void setString(String key, String value)
  {
    message.setString(key, value);
  }

  public  void setBytes(String key, byte[] value, int length)
  {
    message.setBytes(key,value,length);
  }

  public  void setByteItem(String key,int indx, byte value)
  {
    // The item setters pass the index straight through, so range handling is that of the wrapped
    // message.
    message.setByteItem(key,indx,value);
  }

  public  void setShortItem(String key,int indx, short value)
  {
    message.setShortItem(key, indx,value);
  }

  public  void setIntItem(String key,int indx, int value)
  {
    message.setIntItem(key, indx,value);
  }

  public  void setFloatItem(String key,int indx, float value)
  {
    message.setFloatItem(key, indx,value);
  }

  public  void setDoubleItem(String key,int indx, double value)
  {
    message.setDoubleItem(key, indx,value);
  }

  public  void setStringItem(String key,int indx, String value)
  {
    message.setStringItem(key, indx,value);
  }

  public  void setBytesItem(String key,int index,byte[] value, int length)
  {
    message.setBytesItem(key,index,value,length);
  }

  public  synchronized int getOccurrenceCount(String key)
  {
    // The lock is on this wrapper only, so it serializes against deleteItem here but not against
    // calls made directly on the message.
    return message.getOccurrenceCount(key) ;
  }

  public  byte getByteDef(String key, byte def)
  {
    // The default getters return whatever the wrapped message yields for a missing key.
    return message.getByteDef(key,def);
  }


  public  short getShortDef(String key, short def)
  {
    return message.getShortDef(key, def) ;
  }

  public int getIntDef(String key, int def)
  {
    return message.getIntDef(key, def) ;
  }

  public float getFloatDef(String key, float def)
  {
    return message.getFloatDef(key, def) ;
  }

  public double getDoubleDef(String key, double def)
  {
    return message.getDoubleDef(key, def) ;
  }

  public String getStringDef(String key, String def)
  {
    return message.getStringDef(key, def) ;
  }

  public byte[] getBytesDef(String key, byte[] def)
  {
    return message.getBytesDef(key, def) ;
  }

  public  byte getByteItemDef(String key,int indx, byte def)
  {
    // Indexed reads delegate with the same index and default, with no range checks of their own.
    return message.getByteItemDef(key,indx,def) ;
  }

  public  short getShortItemDef(String key,int indx, short def)
  {
    return message.getShortItemDef(key,indx, def) ;
  }

  public int getIntItemDef(String key,int indx, int def)
  {
    return message.getIntItemDef(key,indx, def) ;
  }

  public float getFloatItemDef(String key,int indx, float def)
  {
    return message.getFloatItemDef(key,indx, def) ;
  }

  public double getDoubleItemDef(String key,int indx, double def)
  {
    return message.getDoubleItemDef(key,indx, def) ;
  }

  public String getStringItemDef(String key,int indx, String def)
  {
    return message.getStringItemDef(key,indx, def) ;
  }

  public byte[] getBytesItemDef(String key,int indx, byte[] def)
  {
    return message.getBytesItemDef(key,indx, def) ;
  }

  public void delete(String key)
  {
    // Removes every occurrence of the key from the wrapped message.
    message.delete(key);
  }

  public synchronized void deleteItem(String key,int indx)
  {
    // Shares the wrapper lock with getOccurrenceCount, so those two calls made through this
    // wrapper do not interleave.
    message.deleteItem(key,indx);
  }

  public Enumeration getNames()
  {
    // The enumeration comes straight from the wrapped message, in its order.
    return message.getNames();
  }

  public String toString() {
    // The text is the wrapped message's own representation.
    return message.toString();
  }

}

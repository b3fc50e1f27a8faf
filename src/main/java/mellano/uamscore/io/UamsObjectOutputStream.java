package mellano.uamscore.io;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.NotSerializableException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.Hashtable;

/**
 * Writes objects in the UAMS object stream format, which UamsObjectInputStream reads back.
 * The stream starts with STREAM_MAGIC and STREAM_VERSION; each object then starts with a stream
 * code (UamsObjectStreamConstans):
 * <ul>
 * <li>null, String, boxed primitives, java.util.Date and arrays are written directly;</li>
 * <li>classes that UamsGenericNameMap wraps (Vector, Hashtable) are written by their wrapper;</li>
 * <li>UamsExternalizable objects write themselves through writeExternal;</li>
 * <li>other UamsSerializable objects are written field by field, in the order and with the type
 * codes of UamsObjectInfo;</li>
 * <li>any other java.io.Serializable object is embedded as Java serialization bytes.</li>
 * </ul>
 * Objects are written by value: an object reached twice is written twice, and a cycle does not
 * end.
 */
public class UamsObjectOutputStream extends DataOutputStream implements UamsObjectOutput, UamsObjectStreamConstans
{
  /** UamsObjectInfo of each class written or read so far, by class. */
  private static Hashtable s_infos = new Hashtable();

  /** The one name map of both streams. */
  private static UamsGenericNameMap s_map;

  /**
   * Creates a stream over out and writes the stream header.
   * @param out the underlying stream.
   */
  public UamsObjectOutputStream(OutputStream out) throws IOException
  {
    super(out);
    writeShort(STREAM_MAGIC);
    writeShort(STREAM_VERSION);
  }

  /**
   * Writes a stream code as one byte.
   */
  public void writeCode(int code) throws IOException
  {
    writeByte(code);
  }

  /**
   * Writes an object, or TC_NULL for null.
   * @exception NotSerializableException when obj, or an object it holds, is not serializable.
   */
  public void writeObject(Object obj) throws IOException
  {
    if (obj == null)
    {
      writeCode(TC_NULL);
      return;
    }
    Class cl = obj.getClass();
    if (cl == String.class)
    {
      writeString((String) obj);
    }
    else if (cl.isArray())
    {
      writeArray(obj, null);
    }
    else if (UamsObjectInfo.isPrimitiveObj(cl))
    {
      writeCode(TC_PRIMITIVE);
      writePrimitive(obj);
    }
    else if (cl == Date.class)
    {
      writeCode(TC_DATE);
      writeLong(((Date) obj).getTime());
    }
    else if (nameMap().getWrapper(cl) != null)
    {
      writeWrapped(obj, cl);
    }
    else if (UamsSerializable.class.isAssignableFrom(cl))
    {
      UamsObjectInfo info = lookupInfo(cl);
      writeCode(TC_OBJECT);
      writeUTF(nameMap().getName(cl));
      if (info.isSerializable())
      {
        writeByte(KIND_FIELDS);
        writeFields(obj, info);
      }
      else
      {
        // Wrappers given directly are written like any externalizable object; reading one back
        // gives the object its readExternal returns.
        writeByte(KIND_EXTERNAL);
        ((UamsExternalizable) obj).writeExternal(this);
      }
    }
    else if (obj instanceof java.io.Serializable)
    {
      writeSerialized(obj);
    }
    else
    {
      throw new NotSerializableException(cl.getName());
    }
  }

  /**
   * Writes an array with its header, or TC_NULL for null. A one-dimensional primitive array is
   * written as TC_PRIMARRAY, any other array as TC_ARRAY with each element as by writeObject.
   * @param array the array.
   * @param className the name of the innermost element class to record instead of the array's
   *  own, so that the reader builds an array of that class; null for the array's own.
   */
  public void writeArray(Object array, String className) throws IOException
  {
    if (array == null)
    {
      writeCode(TC_NULL);
      return;
    }
    Class comp = array.getClass().getComponentType();
    if (comp == null)
    {
      throw new NotSerializableException("not an array: " + array.getClass().getName());
    }
    int len = Array.getLength(array);
    if (comp.isPrimitive())
    {
      writeCode(TC_PRIMARRAY);
      writeInt(len);
      writePrimArray(array, comp, len);
      return;
    }
    int dims = 1;
    Class base = comp;
    while (base.isArray())
    {
      dims++;
      base = base.getComponentType();
    }
    writeCode(TC_ARRAY);
    writeByte(dims);
    if (className != null)
    {
      writeUTF(className);
    }
    else
    {
      writeUTF(base.isPrimitive() ? base.getName() : nameMap().getName(base));
    }
    writeInt(len);
    Object[] elements = (Object[]) array;
    for (int i = 0; i < len; i++)
    {
      writeObject(elements[i]);
    }
  }

  /**
   * TC_STRING and writeUTF, or TC_LONGSTRING for strings whose UTF form may pass 65535 bytes.
   */
  private void writeString(String s) throws IOException
  {
    // At most 3 UTF bytes a char, so 21845 chars always fit writeUTF.
    if (s.length() <= 21845)
    {
      writeCode(TC_STRING);
      writeUTF(s);
    }
    else
    {
      writeCode(TC_LONGSTRING);
      writeInt(s.length());
      writeChars(s);
    }
  }

  /**
   * The type code, then the value of a boxed primitive.
   */
  private void writePrimitive(Object obj) throws IOException
  {
    if (obj instanceof Integer)
    {
      writeByte('I');
      writeInt(((Integer) obj).intValue());
    }
    else if (obj instanceof Long)
    {
      writeByte('J');
      writeLong(((Long) obj).longValue());
    }
    else if (obj instanceof Boolean)
    {
      writeByte('Z');
      writeBoolean(((Boolean) obj).booleanValue());
    }
    else if (obj instanceof Byte)
    {
      writeByte('B');
      writeByte(((Byte) obj).byteValue());
    }
    else if (obj instanceof Short)
    {
      writeByte('S');
      writeShort(((Short) obj).shortValue());
    }
    else if (obj instanceof Character)
    {
      writeByte('C');
      writeChar(((Character) obj).charValue());
    }
    else if (obj instanceof Float)
    {
      writeByte('F');
      writeFloat(((Float) obj).floatValue());
    }
    else
    {
      writeByte('D');
      writeDouble(((Double) obj).doubleValue());
    }
  }

  /**
   * The type code, then the values of a one-dimensional primitive array.
   */
  private void writePrimArray(Object array, Class comp, int len) throws IOException
  {
    if (comp == Byte.TYPE)
    {
      writeByte('B');
      write((byte[]) array, 0, len);
      return;
    }
    char code = typeCode(comp);
    writeByte(code);
    for (int i = 0; i < len; i++)
    {
      switch (code)
      {
        case 'I': writeInt(((int[]) array)[i]); break;
        case 'J': writeLong(((long[]) array)[i]); break;
        case 'Z': writeBoolean(((boolean[]) array)[i]); break;
        case 'S': writeShort(((short[]) array)[i]); break;
        case 'C': writeChar(((char[]) array)[i]); break;
        case 'F': writeFloat(((float[]) array)[i]); break;
        default: writeDouble(((double[]) array)[i]); break;
      }
    }
  }

  /**
   * A Vector or Hashtable: TC_OBJECT, its name, KIND_WRAPPED, then what its wrapper writes.
   */
  private void writeWrapped(Object obj, Class cl) throws IOException
  {
    UamsExternalizable wrapper;
    try
    {
      Constructor ctor = nameMap().getWCtor(cl);
      wrapper = (UamsExternalizable) ctor.newInstance(new Object[] { obj });
    }
    catch (Exception e)
    {
      throw new InvalidClassException(cl.getName(), "no wrapper: " + e);
    }
    writeCode(TC_OBJECT);
    writeUTF(nameMap().getName(cl));
    writeByte(KIND_WRAPPED);
    wrapper.writeExternal(this);
  }

  /**
   * The field count, then each persistent field: primitives by their type code, objects and
   * arrays as by writeObject.
   */
  private void writeFields(Object obj, UamsObjectInfo info) throws IOException
  {
    Field[] fields = info.getFields();
    writeShort(fields.length);
    try
    {
      for (int i = 0; i < fields.length; i++)
      {
        Field f = fields[i];
        switch (info.primFieldTypecodes[i])
        {
          case 'I': writeInt(f.getInt(obj)); break;
          case 'J': writeLong(f.getLong(obj)); break;
          case 'Z': writeBoolean(f.getBoolean(obj)); break;
          case 'B': writeByte(f.getByte(obj)); break;
          case 'S': writeShort(f.getShort(obj)); break;
          case 'C': writeChar(f.getChar(obj)); break;
          case 'F': writeFloat(f.getFloat(obj)); break;
          case 'D': writeDouble(f.getDouble(obj)); break;
          default: writeObject(f.get(obj)); break;
        }
      }
    }
    catch (IllegalAccessException e)
    {
      throw new InvalidClassException(obj.getClass().getName(), e.toString());
    }
  }

  /**
   * TC_SERIALIZED, the length, then the Java serialization bytes of obj.
   */
  private void writeSerialized(Object obj) throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ObjectOutputStream oos = new ObjectOutputStream(bytes);
    oos.writeObject(obj);
    oos.close();
    writeCode(TC_SERIALIZED);
    writeInt(bytes.size());
    bytes.writeTo(this);
  }

  /**
   * The type code of a primitive class: 'I', 'J', 'Z', 'B', 'S', 'C', 'F' or 'D'.
   */
  static char typeCode(Class cl)
  {
    if (cl == Integer.TYPE) return 'I';
    if (cl == Long.TYPE) return 'J';
    if (cl == Boolean.TYPE) return 'Z';
    if (cl == Byte.TYPE) return 'B';
    if (cl == Short.TYPE) return 'S';
    if (cl == Character.TYPE) return 'C';
    if (cl == Float.TYPE) return 'F';
    return 'D';
  }

  /**
   * The name map both streams use.
   */
  static synchronized UamsGenericNameMap nameMap() throws IOException
  {
    if (s_map == null)
    {
      try
      {
        s_map = new UamsGenericNameMap();
      }
      catch (Exception e)
      {
        throw new InvalidClassException("UamsGenericNameMap", e.toString());
      }
    }
    return s_map;
  }

  /**
   * The UamsObjectInfo of a UamsSerializable class, made once; its fields are made accessible.
   */
  static UamsObjectInfo lookupInfo(Class cl) throws IOException
  {
    UamsObjectInfo info = (UamsObjectInfo) s_infos.get(cl);
    if (info == null)
    {
      try
      {
        info = new UamsObjectInfo(cl, 0L, nameMap());
        Field[] fields = info.getFields();
        for (int i = 0; fields != null && i < fields.length; i++)
        {
          fields[i].setAccessible(true);
        }
      }
      catch (RuntimeException e)
      {
        throw new InvalidClassException(cl.getName(), e.toString());
      }
      s_infos.put(cl, info);
    }
    return info;
  }
}

package mellano.uamscore.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.Hashtable;

/**
 * Reads objects that UamsObjectOutputStream wrote. Only classes that the stream may carry are
 * created from a class name: UamsExternalizable and UamsSerializable classes and the wrapped
 * classes of UamsGenericNameMap. Objects of other classes come embedded as Java serialization
 * bytes (TC_SERIALIZED), which are read only for the classes ClassFilterObjectInputStream admits.
 */
public class UamsObjectInputStream extends DataInputStream implements UamsObjectInput, UamsObjectStreamConstans
{
  /** Boolean.TRUE for each field-serialized class with a Java serialization readObject hook. */
  private static Hashtable s_hooks = new Hashtable();

  /**
   * Creates a stream over in and reads the stream header.
   * @param in the underlying stream.
   * @exception StreamCorruptedException when in does not start with a UAMS object stream header.
   */
  public UamsObjectInputStream(InputStream in) throws IOException
  {
    super(in);
    short magic = readShort();
    short version = readShort();
    if (magic != STREAM_MAGIC || version != STREAM_VERSION)
    {
      throw new StreamCorruptedException("not a UAMS object stream, header "
        + Integer.toHexString(magic & 0xFFFF) + " " + version);
    }
  }

  /**
   * Reads a stream code.
   */
  public byte readCode() throws IOException, StreamCorruptedException
  {
    return readByte();
  }

  /**
   * Reads the next object.
   * @return the object, or null for TC_NULL.
   * @exception StreamCorruptedException on an unknown stream code.
   * @exception InvalidClassException when the class of the object cannot be made here.
   */
  public Object readObject() throws IOException
  {
    byte code = readCode();
    switch (code)
    {
      case TC_NULL:
        return null;
      case TC_STRING:
        return readUTF();
      case TC_LONGSTRING:
        return readLongString();
      case TC_PRIMITIVE:
        return readPrimitive();
      case TC_ARRAY:
        return readObjArray(readUnsignedByte(), readUTF());
      case TC_PRIMARRAY:
        return readPrimArray(readInt());
      case TC_DATE:
        return new Date(readLong());
      case TC_OBJECT:
        return readOrdinaryObject();
      case TC_SERIALIZED:
        byte[] bytes = new byte[readLength()];
        readFully(bytes);
        return deserialize(bytes);
      default:
        throw new StreamCorruptedException("unknown stream code " + code);
    }
  }

  /**
   * Reads an array that writeArray wrote, or null.
   */
  public Object readArray() throws IOException
  {
    byte code = readCode();
    switch (code)
    {
      case TC_NULL:
        return null;
      case TC_ARRAY:
        return readObjArray(readUnsignedByte(), readUTF());
      case TC_PRIMARRAY:
        return readPrimArray(readInt());
      default:
        throw new StreamCorruptedException("expecting an array, got stream code " + code);
    }
  }

  /**
   * Reads the length and the elements of an object array, the part after TC_ARRAY, the
   * dimensions and the name.
   * @param dim the number of dimensions.
   * @param className the name of the innermost element class, as UamsGenericNameMap gives it, or
   *  the name of a primitive type.
   */
  public Object readObjArray(int dim, String className) throws IOException
  {
    if (dim < 1)
    {
      throw new StreamCorruptedException("array of " + dim + " dimensions");
    }
    Class comp = primitiveClass(className);
    if (comp == null)
    {
      comp = loadClass(className);
    }
    if (dim > 1)
    {
      comp = Array.newInstance(comp, new int[dim - 1]).getClass();
    }
    int len = readLength();
    Object array = Array.newInstance(comp, len);
    for (int i = 0; i < len; i++)
    {
      Object element = readObject();
      try
      {
        Array.set(array, i, element);
      }
      catch (IllegalArgumentException e)
      {
        throw new StreamCorruptedException((element == null ? "null" : element.getClass().getName())
          + " in an array of " + comp.getName());
      }
    }
    return array;
  }

  /**
   * Reads the type code and the values of a one-dimensional primitive array, the part after
   * TC_PRIMARRAY and the length.
   * @param firstDim the length.
   */
  public Object readPrimArray(int firstDim) throws IOException
  {
    if (firstDim < 0)
    {
      throw new StreamCorruptedException("array length " + firstDim);
    }
    byte code = readByte();
    int i;
    switch (code)
    {
      case 'B':
        byte[] b = new byte[firstDim];
        readFully(b);
        return b;
      case 'I':
        int[] ia = new int[firstDim];
        for (i = 0; i < firstDim; i++) ia[i] = readInt();
        return ia;
      case 'J':
        long[] ja = new long[firstDim];
        for (i = 0; i < firstDim; i++) ja[i] = readLong();
        return ja;
      case 'Z':
        boolean[] za = new boolean[firstDim];
        for (i = 0; i < firstDim; i++) za[i] = readBoolean();
        return za;
      case 'S':
        short[] sa = new short[firstDim];
        for (i = 0; i < firstDim; i++) sa[i] = readShort();
        return sa;
      case 'C':
        char[] ca = new char[firstDim];
        for (i = 0; i < firstDim; i++) ca[i] = readChar();
        return ca;
      case 'F':
        float[] fa = new float[firstDim];
        for (i = 0; i < firstDim; i++) fa[i] = readFloat();
        return fa;
      case 'D':
        double[] da = new double[firstDim];
        for (i = 0; i < firstDim; i++) da[i] = readDouble();
        return da;
      default:
        throw new StreamCorruptedException("unknown primitive type code " + code);
    }
  }

  /**
   * Reads the type code and the value of a boxed primitive, the part after TC_PRIMITIVE.
   */
  public Object readPrimitive() throws IOException
  {
    byte code = readByte();
    switch (code)
    {
      case 'I': return Integer.valueOf(readInt());
      case 'J': return Long.valueOf(readLong());
      case 'Z': return readBoolean() ? Boolean.TRUE : Boolean.FALSE;
      case 'B': return Byte.valueOf(readByte());
      case 'S': return Short.valueOf(readShort());
      case 'C': return Character.valueOf(readChar());
      case 'F': return Float.valueOf(readFloat());
      case 'D': return Double.valueOf(readDouble());
      default: throw new StreamCorruptedException("unknown primitive type code " + code);
    }
  }

  /**
   * The part after TC_LONGSTRING.
   */
  private String readLongString() throws IOException
  {
    char[] chars = new char[readLength()];
    for (int i = 0; i < chars.length; i++)
    {
      chars[i] = readChar();
    }
    return new String(chars);
  }

  /**
   * The part after TC_OBJECT: the class name, the kind, then what that kind of class wrote.
   */
  private Object readOrdinaryObject() throws IOException
  {
    String name = readUTF();
    byte kind = readByte();
    Class cl = loadClass(name);
    if (kind == KIND_WRAPPED)
    {
      UamsExternalizable wrapper;
      try
      {
        Constructor ctor = UamsObjectOutputStream.nameMap().getWCtor(cl);
        wrapper = (UamsExternalizable) ctor.newInstance(new Object[] { null });
      }
      catch (Exception e)
      {
        throw new InvalidClassException(cl.getName(), "no wrapper: " + e);
      }
      return wrapper.readExternal(this);
    }
    if (kind == KIND_EXTERNAL && UamsExternalizable.class.isAssignableFrom(cl))
    {
      // readExternal gives the object, which need not be the new instance.
      return ((UamsExternalizable) newInstance(cl)).readExternal(this);
    }
    if (kind == KIND_FIELDS && UamsSerializable.class.isAssignableFrom(cl))
    {
      UamsObjectInfo info = UamsObjectOutputStream.lookupInfo(cl);
      if (!info.isSerializable())
      {
        throw new InvalidClassException(cl.getName(), "written by fields, externalizable here");
      }
      Object obj = newInstance(cl);
      readFields(obj, info);
      if (hasReadHook(cl))
      {
        // Transient state that a readObject(ObjectInputStream) hook recomputes (a principal's
        // domain, a digest's salt) is restored by passing the object once through Java
        // serialization, which runs the hook.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bytes);
        oos.writeObject(obj);
        oos.close();
        obj = deserialize(bytes.toByteArray());
      }
      return obj;
    }
    throw new InvalidClassException(cl.getName(), "stream kind " + kind + " does not fit the class");
  }

  /**
   * Reads the field count and the persistent fields of obj, in UamsObjectInfo's order.
   */
  private void readFields(Object obj, UamsObjectInfo info) throws IOException
  {
    Field[] fields = info.getFields();
    int count = readUnsignedShort();
    if (count != fields.length)
    {
      throw new InvalidClassException(obj.getClass().getName(), count
        + " fields in the stream, " + fields.length + " here");
    }
    Field f = null;
    try
    {
      for (int i = 0; i < fields.length; i++)
      {
        f = fields[i];
        switch (info.primFieldTypecodes[i])
        {
          case 'I': f.setInt(obj, readInt()); break;
          case 'J': f.setLong(obj, readLong()); break;
          case 'Z': f.setBoolean(obj, readBoolean()); break;
          case 'B': f.setByte(obj, readByte()); break;
          case 'S': f.setShort(obj, readShort()); break;
          case 'C': f.setChar(obj, readChar()); break;
          case 'F': f.setFloat(obj, readFloat()); break;
          case 'D': f.setDouble(obj, readDouble()); break;
          default: f.set(obj, readObject()); break;
        }
      }
    }
    catch (IllegalAccessException e)
    {
      throw new InvalidClassException(obj.getClass().getName(), e.toString());
    }
    catch (IllegalArgumentException e)
    {
      throw new InvalidClassException(obj.getClass().getName(), "field " + f.getName() + ": " + e);
    }
  }

  /**
   * A new instance of cl: through its own no-argument constructor, or else, as Java
   * serialization does, through the nearest superclass's no-argument constructor.
   */
  private static Object newInstance(Class cl) throws IOException
  {
    if (cl.isInterface() || Modifier.isAbstract(cl.getModifiers()))
    {
      throw new InvalidClassException(cl.getName(), "abstract");
    }
    try
    {
      Constructor ctor;
      try
      {
        ctor = cl.getDeclaredConstructor(new Class[0]);
        ctor.setAccessible(true);
      }
      catch (NoSuchMethodException e)
      {
        ctor = serializationConstructor(cl);
      }
      return ctor.newInstance(new Object[0]);
    }
    catch (InvocationTargetException e)
    {
      throw new InvalidClassException(cl.getName(), "constructor failed: " + e.getTargetException());
    }
    catch (Exception e)
    {
      throw new InvalidClassException(cl.getName(), "cannot instantiate: " + e);
    }
  }

  /**
   * A constructor that makes a cl but runs only the no-argument constructor of its nearest
   * superclass that has a non-private one (sun.reflect.ReflectionFactory, reached by reflection:
   * JDK 8's rt.jar, module jdk.unsupported after it).
   */
  private static Constructor serializationConstructor(Class cl) throws Exception
  {
    Constructor base = null;
    for (Class sup = cl.getSuperclass(); base == null; sup = sup.getSuperclass())
    {
      try
      {
        base = sup.getDeclaredConstructor(new Class[0]);
        if (Modifier.isPrivate(base.getModifiers()))
        {
          base = null;
        }
      }
      catch (NoSuchMethodException e)
      {
        base = null;
      }
    }
    Class factoryClass = Class.forName("sun.reflect.ReflectionFactory");
    Object factory = factoryClass.getMethod("getReflectionFactory", new Class[0]).invoke(null, new Object[0]);
    Method m = factoryClass.getMethod("newConstructorForSerialization", new Class[] { Class.class, Constructor.class });
    return (Constructor) m.invoke(factory, new Object[] { cl, base });
  }

  /**
   * Whether cl or a superclass declares a private readObject(ObjectInputStream) hook.
   */
  private static boolean hasReadHook(Class cl)
  {
    Boolean known = (Boolean) s_hooks.get(cl);
    if (known == null)
    {
      known = Boolean.FALSE;
      for (Class c = cl; c != null && c != Object.class; c = c.getSuperclass())
      {
        try
        {
          Method m = c.getDeclaredMethod("readObject", new Class[] { ObjectInputStream.class });
          if (Modifier.isPrivate(m.getModifiers()))
          {
            known = Boolean.TRUE;
            break;
          }
        }
        catch (NoSuchMethodException e)
        {
        }
      }
      s_hooks.put(cl, known);
    }
    return known.booleanValue();
  }

  /**
   * An object from its Java serialization bytes.
   * @exception InvalidClassException when the bytes name a class ClassFilterObjectInputStream
   *  does not admit.
   */
  private static Object deserialize(byte[] bytes) throws IOException
  {
    ObjectInputStream in = new ClassFilterObjectInputStream(new ByteArrayInputStream(bytes));
    try
    {
      return in.readObject();
    }
    catch (ClassNotFoundException e)
    {
      throw new InvalidClassException(e.getMessage(), "class not found");
    }
    finally
    {
      in.close();
    }
  }

  /**
   * The class of a name that UamsGenericNameMap gave. The class is not initialized here, so a name
   * in the stream runs no static initializer of a class the stream may not carry.
   */
  private static Class loadClass(String name) throws IOException
  {
    try
    {
      return Class.forName(UamsObjectOutputStream.nameMap().getMapName(name), false,
        UamsObjectInputStream.class.getClassLoader());
    }
    catch (ClassNotFoundException e)
    {
      throw new InvalidClassException(name, "class not found");
    }
  }

  /**
   * The primitive class of a name such as "int", or null.
   */
  private static Class primitiveClass(String name)
  {
    Class[] types = { Integer.TYPE, Long.TYPE, Boolean.TYPE, Byte.TYPE, Short.TYPE, Character.TYPE, Float.TYPE, Double.TYPE };
    for (int i = 0; i < types.length; i++)
    {
      if (types[i].getName().equals(name))
      {
        return types[i];
      }
    }
    return null;
  }

  /**
   * Reads a length, which must not be negative.
   */
  private int readLength() throws IOException
  {
    int len = readInt();
    if (len < 0)
    {
      throw new StreamCorruptedException("negative length " + len);
    }
    return len;
  }
}

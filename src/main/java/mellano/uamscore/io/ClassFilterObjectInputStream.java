package mellano.uamscore.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * A Java serialization stream for bytes read off the network or a directory: the requests and
 * replies of the transport and object manager servlets, the storage sync messages, the
 * TC_SERIALIZED objects of UamsObjectInputStream and the roles kept in LDAP. It admits only the
 * classes these carry: the classes of the java.lang, java.util and java.math packages and of the
 * mellano packages, and arrays of those or of primitives. Any other class, and any proxy class, is
 * refused with an InvalidClassException before it is loaded.
 */
public class ClassFilterObjectInputStream extends ObjectInputStream
{
  /**
   * Creates a stream over in and reads the stream header.
   * @param in the underlying stream.
   */
  public ClassFilterObjectInputStream(InputStream in) throws IOException
  {
    super(in);
  }

  protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
  {
    if (!isAllowedClass(desc.getName()))
    {
      throw new InvalidClassException(desc.getName(), "class not allowed in a UAMS message");
    }
    return super.resolveClass(desc);
  }

  protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException
  {
    throw new InvalidClassException("proxy classes not allowed in a UAMS message");
  }

  /**
   * Whether a class of this name may be read: see the class comment.
   * @param name the class name as the stream gives it, "[Ljava.lang.String;" for an array.
   */
  private static boolean isAllowedClass(String name)
  {
    String n = name;
    boolean isArray = n.startsWith("[");
    while (n.startsWith("["))
    {
      n = n.substring(1);
    }
    if (isArray)
    {
      if (n.length() == 1)
      {
        return true;
      }
      if (n.startsWith("L") && n.endsWith(";"))
      {
        n = n.substring(1, n.length() - 1);
      }
    }
    int dot = n.lastIndexOf('.');
    String pkg = (dot < 0) ? "" : n.substring(0, dot);
    return pkg.equals("java.lang") || pkg.equals("java.util")
      || pkg.equals("java.math") || pkg.startsWith("mellano.");
  }
}

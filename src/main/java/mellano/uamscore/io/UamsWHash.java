package mellano.uamscore.io;

import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A Wrapper for java.util.Hashtable object for Serializable optimization.
 */
public class UamsWHash implements UamsExternalizableWrapper {

  /**
   * the wrapped object.
   */
  protected Hashtable hash;

  /**
   * Creates new wrapper for empty Object.
   */
  public UamsWHash() {
    hash = null;
  }

  /**
   * Create new wrapper based on existing hashtable.
   * @param o The wrapped hashtable;
   */
  public UamsWHash(Object o) {
    hash = (Hashtable)o;
  }

  /**
   * Write associated hashtable to the output stream: the keys, then the values in the same order.
   * @param out The output stream.
   */
  public void writeExternal(UamsObjectOutput out) throws IOException {
    out.writeCode(UamsObjectStreamConstans.TC_HASH);
    Object[] keys = new Object[hash.size()];
    Object[] values = new Object[keys.length];
    int i = 0;
    for (Enumeration e = hash.keys(); e.hasMoreElements() && i < keys.length; i++) {
      keys[i] = e.nextElement();
      values[i] = hash.get(keys[i]);
    }
    out.writeArray(keys, null);
    out.writeArray(values, null);
  }

  /**
   * Read new hashtable from the input stream.
   * @param in The input stream.
   */
  public Object readExternal(UamsObjectInput in) throws IOException {
    if (in.readCode() != UamsObjectStreamConstans.TC_HASH) {
      throw new EOFException("Expecting TC_HASH code");
    }
    Object[] keys = (Object[])in.readArray();
    Object[] values = (Object[])in.readArray();
    Hashtable h = new Hashtable();
    for (int i = 0; i < keys.length; i++) {
      h.put(keys[i], values[i]);
    }
    return h;
  }
}

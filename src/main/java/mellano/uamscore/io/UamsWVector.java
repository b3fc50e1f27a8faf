package mellano.uamscore.io;

import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

/**
 * A Wrapper for java.util.Vector object for Serializable optimization. 
 */
public class UamsWVector implements UamsExternalizableWrapper {

  /**
   * the wrapped object.
   */
  protected Vector vector;

  /**
   * Creates new wrapper for empty Object. 
   */
  public UamsWVector() {
    vector = null;
  }

  /**
   * Create new wrapper based on existing vector.
   * @param o The wrapped vector;
   */
  public UamsWVector(Object o) {
    vector = (Vector)o;
  }

  /**
   * Write associated vector to the output stream.
   * @param out The output stream.
   */
  public void writeExternal(UamsObjectOutput out) throws IOException {
    out.writeCode(UamsObjectStreamConstans.TC_VECTOR);
    // The second argument is null and readExternal rebuilds the Vector from this element array
    // alone.
    out.writeArray(vector.toArray(), null);
  }

  /**
   * Read new vector from the input stream.
   * @param in The input stream.
   */
  public Object readExternal(UamsObjectInput in) throws IOException {
     Vector v = null;
     int tc = in.readCode();
     // Any code other than TC_VECTOR is rejected before the array is read, so a stream positioned on
     // another type fails here.
     if (tc != UamsObjectStreamConstans.TC_VECTOR) {
       throw new EOFException("Expecting TC_VECTOR code");
     }
     Object[] a = (Object[])in.readArray();
     // Elements are copied in array order, so the writer's order is kept; an empty array gives an
     // empty Vector.
     v = new Vector();
     for (int i=0 ; i < a.length ; i++) {
       v.add(a[i]);
     }
     return v;
  }
}

package mellano.uamsimpl.server.obj.storage.policy.credential;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;

/**
 * Holds a Digest representation of a credential.
 * This case holds only a byte[] - other attributes may be added by
 * extending subclasses if required.
 */
public class UamsCredentialDigest
implements Serializable, Cloneable
{
  protected byte[] digest;

  /**
   * Create a new <code>UamsCredentialDigest</code> with the specified
   * digest.  This class CLONES the supplied byte array.
   *
   * @param  digest
   *     digest of a credential that makes up an "instance" of
   *     a digest object
   */
  public UamsCredentialDigest(byte[] digest)
  {
    // The array is copied so later changes by the caller do not affect the stored digest. A null
    // argument throws NullPointerException here.
    this.digest = digest.clone();
  }


  /**
   * Return the binary digest data.  This class CLONES the stored byte array.
   *
   * @return binary digest data
   */
  public byte[] getRawData()
  {
    return digest.clone();
  }



  /**
   * Compare to digests.  This method will return true if the two digests
   * hold the same digest bytes.
   *
   * @param  credential
   *     a <code>UamsCredentialDigest</code> to compare against
   *
   * @return <code>true</code> if the two objects have the same digest bytes,
   *     <code>false</code> otherwise
   */
  public final boolean isEqual(UamsCredentialDigest credential)
  {
    if (digest == null || credential == null)
      return false;

    byte[] testValue = credential.digest;
    // Arrays.equals matches only when both arrays have the same length and identical bytes in
    // order.
    return Arrays.equals(digest, testValue);
  }


  // INHERITED JAVADOCS.
  // -------------------
  public Object clone() throws CloneNotSupportedException
  {
    UamsCredentialDigest clone = (UamsCredentialDigest)super.clone();
    // The array is deep-copied so a clone and its source never share digest bytes.
    clone.digest = digest == null ? null : digest.clone();

    return clone;
  }


  private void writeObject(ObjectOutputStream out) throws IOException
  {
    // Stream format is an int length followed by the raw bytes; readObject reads in the same
    // order.
    out.writeInt(digest.length);
    out.write(digest);
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    int len = in.readInt();
    digest = new byte[len];
    in.readFully(digest, 0, len);
  }

}

package mellano.uamsimpl.server.obj.storage.policy.credential;

import mellano.uams.UamsObject;
import mellano.uams.UamsVerificationException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Represent the credential history and holds a number (size defined on
 * creation) of credential digests.
 *
 * @see mellano.uamsimpl.server.obj.storage.policy.credential.UserStoragedCredentialHistoryPolicy
 * @see mellano.uamsimpl.server.obj.storage.policy.credential.CredDigestHistoryHashScheme
 */
public class UamsCredentialHistory
   implements UamsObject
{
  /**
   * unique identifier of owner of history
   */
  protected String uname;

  /**
   * array of credential digests; its length is the history size
   */
  protected UamsCredentialDigest[] creds = null;

  /**
   * index to first unused place in credentials array
   */
  protected int used = -1;

  /**
   * history size used when none is specified
   */
  protected int MAX_UNLIMIT_SIZE = 50;

  /**
   * Create a new <code>UamsCredentialHistory</code> object with a history
   * size of <code>MAX_UNLIMIT_SIZE</code>.
   *
   * @param  uname
   *     uname history is related to
   */
  public UamsCredentialHistory(String uname)
  {
    this.uname = uname;
    used = 0;
    // The array length is the capacity, and used counts the filled slots from index 0, oldest
    // first.
    creds = new UamsCredentialDigest[MAX_UNLIMIT_SIZE];
  }


  /**
   * Create a new <code>UamsCredentialHistory</code> with the specified size.
   *
   * @param  uname
   *     uname history is related to
   * @param  historySize
   *     maximum history size
   */
  public UamsCredentialHistory(String uname, int historySize)
  {
    this.uname = uname;
    used = 0;
    setSize(historySize);
  }


  // INHERITED JAVADOCS.
  // -------------------
  public String getName()
  {
    return uname;
  }


  // INHERITED JAVADOCS.
  // -------------------
  public Object clone() throws CloneNotSupportedException
  {
     UamsCredentialHistory clone = (UamsCredentialHistory)super.clone();
     // Array clone copies references only, so the clone and the original share the digest objects
     // in each slot.
     clone.creds = creds == null ?
        null : creds.clone();

     return clone;
  }


  // INHERITED JAVADOCS.
  // -------------------
  public void setName(String name)
  {
    // empty
  }


  // INHERITED JAVADOCS.
  // -------------------
  public void verify() throws UamsVerificationException
  {
    // empty
  }

  /**
   * return maximum history size (number of old credential digests
   * held by the history)
   */
  public int getSize()
  {
    return creds == null ? 0 : creds.length;
  }


  /**
   * Set maximum history size.  When shrinking, the oldest entries are
   * dropped.
   *
   * @param  newSize
   *     maximum history size
   */
  public void setSize(int newSize)
  {
    // A size equal to the current capacity keeps the existing array and contents.
    if (creds != null && newSize == creds.length)
      return;

    // A negative size throws NegativeArraySizeException.
    UamsCredentialDigest[] newCreds = new UamsCredentialDigest[newSize];
    if (creds != null)
    {
      int index;
      boolean increase = newSize > creds.length;
      if (increase == true)
      {
        index = 0;
      }
      else
      {
        // Shrinking keeps the newest entries. For example, with used 10 and newSize 6, index is 4
        // and slots 4 to 9 move to 0 to 5.
        index = used > newSize ? used - newSize : 0;
      }

      int number = used - index;
      System.arraycopy(creds, index, newCreds, 0, number);
      // After shrinking, used is capped at the new size. When growing, used is unchanged.
      used = increase ? used : (newSize > used ? used : newSize);
    }

    creds = newCreds;
  }


  /**
   * Check if specified credential digest exists in the history.
   *
   * @param  checkDigest
   *     digest to check
   *
   * @return <code>true</code> if <code>checkDigest</code> is in the history,
   *     <code>false</code> otherwise
   */
  public boolean contains(UamsCredentialDigest checkDigest)
  {
    if (creds == null || checkDigest == null)
      return false;

    // Only the filled slots are scanned, because slots at or beyond used are null.
    for (int count = 0; count < used; count++)
    {
      if (creds[count].isEqual(checkDigest))
         return true;
    }
    return false;
  }


  /**
   * Add a digest to the history; when the history is full the oldest
   * entry is dropped.
   *
   * @param  digest
   *     digest to add
   */
  public void add(UamsCredentialDigest digest)
  {
    // A full history shifts every entry down one slot and stores the new digest last, so used
    // stays equal to the capacity. This path needs a capacity of at least 1.
    if (used >= creds.length)
    {
      // Push credentials array elements down one position, losing
      // first element
      for (int count = 1; count < creds.length; count++)
      {
        creds[count - 1] = creds[count];
      }
      creds[creds.length - 1] = digest;
      return;
    }

    creds[used++] = digest;
  }


  /**
   * Return a copy of the array of credential digests.
   *
   * @return array of credential digests, or <code>null</code> if a digest
   *     cannot be cloned
   */
  public UamsCredentialDigest[] getDigests()
  {
    int copy = creds == null ? 0 : used;
    UamsCredentialDigest digests[] = new UamsCredentialDigest[used];

    for (int i = 0; i < used; i++)
    {
      try
      {
        digests[i] = (UamsCredentialDigest)creds[i].clone();
      }
      catch (CloneNotSupportedException e)
      {
        return null;
      }
    }

    return digests;
  }


  private void writeObject(ObjectOutputStream out) throws IOException
  {
    // Stream format is name, capacity, used count, then that many digest objects. readObject must
    // read them in this order.
    out.writeUTF(uname);
    out.writeInt(creds.length);
    out.writeInt(used);
    for (int i = 0; i < used; i++)
    {
      out.writeObject(creds[i]);
    }
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    uname = in.readUTF();
    int maxPwds = in.readInt();
    used = in.readInt();
    // The capacity is restored from the stream separately from the count of entries read.
    creds = new UamsCredentialDigest[maxPwds];

    for (int i = 0; i < used; i++)
      creds[i] = (UamsCredentialDigest)in.readObject();
  }
}

/*
 * A Hashtable of properties that writes and reads its entries through a UamsWHash wrapper for the
 * UAMS object streams. Verification accepts any content.
 */
package mellano.uams;

import mellano.uamscore.io.UamsExternalizable;
import mellano.uamscore.io.UamsObjectInput;
import mellano.uamscore.io.UamsObjectOutput;
import mellano.uamscore.io.UamsWHash;

/**
 * Properties extends java.util.Hashtable to externalize uams folder content.
 */
public class UamsProperties extends java.util.Hashtable implements UamsExternalizable, UamsVerifiable, java.io.Serializable, Cloneable
{
  static final long serialVersionUID = 867246892848650130L;

	public void verify() throws UamsVerificationException
	{
	}

  public void writeExternal(UamsObjectOutput out) throws java.io.IOException
  {
    UamsWHash wh = new UamsWHash(this);
    wh.writeExternal(out);
  }

  public java.lang.Object readExternal(UamsObjectInput in) throws java.io.IOException
  {
    UamsWHash wh = new UamsWHash();
    java.util.Hashtable h = (java.util.Hashtable) wh.readExternal(in);
    // Merges the read entries into the current ones. Keys that are already present are
    // overwritten, and other existing entries are kept.
    this.putAll(h);
    return this;
  }

}

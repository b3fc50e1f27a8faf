package mellano.uams;

import mellano.uamscore.io.UamsSerializable;

/**
 * Credential is any kind of parameters which permits a user ot prove his principal.
 */
public interface UamsCredential extends java.io.Serializable, Cloneable, UamsSerializable
{
    /**
     * Check if credential is not expired yet.
     * Note: Credential containing in expiration period is valid.
     */
    final int CHECKED = 0;
    /**
     * Credential is expired.
     * Note: Credential containing in expiration period is valid.
     */
    final int EXPIRED = 1;
    /**
     * Credential is rejected.
     */
    final int REJECTED = 2;


	/**
	 * Check if two UamsCredential objects are identical.
	 * @param in_credential credentials for check. 
	 * @return CHECKED, EXPIRED or REJECTED.
	 * Errors may be thrown by service implementation. 
	 */
	public int check(UamsCredential in_credential);

	/** @return true if the credential is expired.
	 */
	public boolean isExpired();

  /** @return true if the credential is going to be expire.
   */
  public boolean isExpiring();

  /** Call to base object clone() Method. 
   * @return Copy this object.
   */
  public Object clone() throws CloneNotSupportedException;

  /** Get DN of this credential.
   * @return DN of this credential.
   */
  public String getDN();
  
  /**
   * Two UamsCredential objects are identical.
   * @param object credentials for check. 
   * @return true if this credentials equal to object.
   */
  public boolean equals(Object object);
  
  /**
   * Returns a hash code value for the object. This method is
   * supported for the benefit of hashtables such as those provided by
   * <code>java.util.Hashtable</code>.
   *
   * @return  a hash code value for this object.
   * @see     java.lang.Object#equals(java.lang.Object)
   * @see     java.util.Hashtable
   */
  public int hashCode();
}

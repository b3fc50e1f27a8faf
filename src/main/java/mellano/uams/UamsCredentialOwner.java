package mellano.uams;

/**
 * This interface is common for obtaining a credential for different entities. 
 * The credential is some information which defines them as unique complications for 
 * verifying security access.
 */
public interface UamsCredentialOwner
{
	/**
	 * Set UamsCredential in this owner.
	 * @param in_credential - UamsCredential as definition of this a credential of object owner.
	 */
	public void setCredentials(UamsCredential in_credential);

	/**
	 * Get UamsCredential of this object.
	 * @return UamsCredential as definition of this a credential of object owner.
	 */
	public UamsCredential getCredentials();

	/**
	 * Check if credential valid.
	 * @param in_credential - UamsCredential as definition of this a credential of object owner.
	 * @returns <code>true</code> if ok <code>false</code> otherwise.
	 */
	public boolean checkCredentials(UamsCredential in_credential);
}

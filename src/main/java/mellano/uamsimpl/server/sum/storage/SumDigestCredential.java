package mellano.uamsimpl.server.sum.storage;

import mellano.uams.UamsCredential;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uamsimpl.shared.credentials.DigestCredential;
import mellano.uamsimpl.shared.utils.Base16;

/**
 * SumDigest credential.
 * <br>
 * This class is an implementation of SumCredential interface. 
 * It delegates to a DigestCredential, but also provides access to the credential
 * in a "SUM compatible" encoding format.
 */
public class SumDigestCredential implements SumCredential
{
	/**
	 * Every constructor sets this field, and every method below delegates to it.
	 */
	protected DigestCredential m_digest = null;

	/////////////////////////////////////////////////////////////////////////////////////
	// constructors
	/**
	 * Constructs a new SumDigestCredential, given the plain text password.
	 * @param password The password to convert to digested form
	 * @throws UamsOperationException Thrown in case of any processing error.
	 */
	public SumDigestCredential(String password) throws UamsOperationException
	{
		// This class keeps only the resulting DigestCredential, not the password string.
		m_digest = new DigestCredential(password);
	}

	/**
	 * Constructs a new SumDigestCredential, given the a UamsPasswordCredential.
	 * @param credential The password to convert to digested form
	 * @throws UamsOperationException Thrown in case of any processing error.
	 */
	public SumDigestCredential(UamsPasswordCredential credential) throws UamsOperationException
	{
		m_digest = new DigestCredential(credential);
	}
	
	/**
	 * Constructs a new SumDigestCredential, given the a UamsPasswordCredential and unit type.
	 * @param credential The password to convert to digested form
	 * @param unitType An enumerator denoting the units for which the cred is valid (i.e. sessions, users etc.)
	 * @throws UamsOperationException Thrown in case of any processing error.
	 */
	public SumDigestCredential(UamsPasswordCredential credential, int unitType) throws UamsOperationException
	{
		m_digest = new DigestCredential(credential, unitType);
	}

	/**
	 * Constructs a new SumDigestCredential, given the plain text password.
	 * @param password The password to convert to digested form
	 * @param expiration The credential expiration time
	 * @throws UamsOperationException Thrown in case of any processing error.
	 */
	public SumDigestCredential(String password, long expiration) throws UamsOperationException
	{
		m_digest = new DigestCredential(password, expiration);
	}

	/**
	 * Constructs a new SumDigestCredential, given the digested password.
	 * @param digestedPassword A byte array containing the digested password
	 * @throws UamsOperationException Thrown in case of any processing error.
	 */
	public SumDigestCredential(byte[] digestedPassword) throws UamsOperationException 
	{
		// These constructors take an already digested value, unlike the String constructors, which
		// receive plain text.
		m_digest = new DigestCredential(digestedPassword);
	}

	/**
	 * Constructs a new SumDigestCredential, given the digested password.
	 * @param digestedPassword A byte array containing the digested password
	 * @param unitType An enumerator denoting the units for which the cred is valid (i.e. sessions, users etc.)
	 * @throws UamsOperationException Thrown in case of any processing error.
	 */
	public SumDigestCredential(byte[] digestedPassword, int unitType) throws UamsOperationException 
	{
		m_digest = new DigestCredential(digestedPassword, unitType);
	}

	/**
	 * Constructs a new SumDigestCredential, given the digested password.
	 * @param digestedPassword A byte array containing the digested password
	 * @param expiration The expiration time for the current credential
	 * @throws UamsOperationException Thrown in case of any processing error.
	 */
	public SumDigestCredential(byte[] digestedPassword, long expiration) throws UamsOperationException 
	{
		m_digest = new DigestCredential(digestedPassword, expiration);
	}

	/**
	 * Constructs a new SumDigestCredential, given the digested password.
	 * @param digestedPassword A byte array containing the digested password
	 * @param expiration The expiration time for the current credential
	 * @param unitType An enumerator denoting the units for which the cred is valid (i.e. sessions, users etc.)
	 * @throws UamsOperationException Thrown in case of any processing error.
	 */
	public SumDigestCredential(byte[] digestedPassword, long expiration, int unitType) throws UamsOperationException 
	{
		m_digest = new DigestCredential(digestedPassword, expiration, unitType);
	}

	/**
	 * Checks whether this credential matches the provided one.
	 * @param credential The credential to match against this credential.
	 * @return The verification result of the underlying digest credential.
	 */
	public int check(UamsCredential credential)
	{
		// The result code from the underlying digest check is passed through unchanged.
		return m_digest.check(credential);
	}

	/**
	 * Checks whether the credential has already expired.
	 * @return <code>true</code> if the credential has expired, <code>false</code>
	 * otherwise.
	 */
	public boolean isExpired()
	{
		return m_digest.isExpired();
	}

	/** 
	 * Checks to see whether a credential is about to expire.
	 */
	public boolean isExpiring()
	{
		return m_digest.isExpiring();
	}

	/**
	 * Creates a clone of the current Credential.
	 * @return The cloned credential.
	 */
	public Object clone() 
	{
		try {
			// super.clone() gives a shallow copy that would share m_digest, so the next line gives
			// the copy its own cloned digest.
			SumDigestCredential cred = (SumDigestCredential)super.clone();
			cred.m_digest = (DigestCredential)m_digest.clone();
			return cred;
		} catch (CloneNotSupportedException e) {
			// The checked exception is turned into an unchecked error, so clone() can be declared
			// without a throws clause.
			throw new InternalError();
		}
	}

	/**
	 * Gets the DN of the underlying digest credential.
	 */
	public String getDN()
	{
		return m_digest.getDN();
	}

	/**
	 * Checks if the given object is equal to this one.
	 * @param obj The "object-to-compare" to the current one.
	 * @return <code>true</code> if the issue is EQUAL, <code>false</code> otherwise.
	 */
	public boolean equals(Object obj) 
	{
		// This is false for null and for any other type, including a bare DigestCredential.
		if (!(obj instanceof SumDigestCredential)) 
		{
			return false;
		}

		SumDigestCredential oCredential = (SumDigestCredential)obj;
		// equals and hashCode both defer to m_digest, which keeps the two consistent.
		return m_digest.equals(oCredential.m_digest);
	}

	/**
	 * Provides a hashcode for the current object.
	 * @return The hashcode for the credential object.
	 */
	public int hashCode()
	{
		return m_digest.hashCode();
	}



	/////////////////////////////////////////////////////////////////////////////////////
	// the specific impl.
	/**
	* gets the SUM compatible credential string (hex representation)
	*/
	public String getCredentialString()
	{
		// Each hash byte becomes two hex characters; for example, a 20-byte hash gives a
		// 40-character string.
		return Base16.encode(m_digest.getHashedPassword());
	}

	public long getExpiration()
	{
		return m_digest.getExpiration();
	}
}

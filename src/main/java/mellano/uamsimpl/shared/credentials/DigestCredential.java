package mellano.uamsimpl.shared.credentials;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsExpirableCredential;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;

public class DigestCredential implements UamsExpirableCredential {
	static final long serialVersionUID = -2975419891486827188L;

	// The digest policy property name.
	public static final String PN_DIGEST_ALGORITHM = "policy.digest.algorithm";

	// The default digest algorithm.
	public static final String DEFAULT_DIGEST_ALGORITHM = "SHA";

	// The string that determines the algorithm to generate the password digest.
	protected static String m_digestAlgorithm = "SHA";
	static {
		m_digestAlgorithm = UamsSystem.getProperty(PN_DIGEST_ALGORITHM, DEFAULT_DIGEST_ALGORITHM);
	}

	protected byte[] m_digest;

	/** The "salt" parameter. A user-specific 'seeds' to complicate dictionary attacks. */
	protected transient int m_salt = 0;

	// The (absolute) date on which the password expires.
	protected long m_expiration = 0L; // Default, not expiring

	/**
	 * Constructor. Creates a new digest credential from a String password
	 * 
	 * @param p_password
	 *            The password to be stored as a digest.
	 * @exception UamsOperationException
	 *                As defined in
	 *                {@link #DigestCredential(UamsPasswordCredential)}.
	 */
	public DigestCredential(String p_password) throws UamsOperationException {
		this(new UamsPasswordCredential(p_password));
	}

	/**
	 * Constructor. Creates a new digest credential from a String password with
	 * an expiration date.
	 * 
	 * @param p_password
	 *            The password to be stored as a digest.
	 * @param p_expiration
	 *            The (absolute) expiration date of the digest.
	 * @exception UamsOperationException
	 *                As defined in
	 *                {@link #DigestCredential(UamsPasswordCredential)}.
	 */
	public DigestCredential(String p_password, long p_expiration)
			throws UamsOperationException {
		this(new UamsPasswordCredential(p_password, p_expiration));
	}

	/**
	 * Constructor. Does not create a digest from a password - creates the
	 * internal byte representation of the digest IMPORTANT! the implementation
	 * of this Credential returns NULL on 'getDN()'
	 * 
	 * @param p_digest
	 *            The digest, represented as a byte array.
	 */
	public DigestCredential(byte[] p_digest) {
		this(p_digest, 0);
		// the salt is stored in the first four bytes of the digest
		m_salt = ((m_digest[0] & 0x0FF) << 24) | ((m_digest[1] & 0x0FF) << 16) | ((m_digest[2] & 0x0FF) << 8) | (m_digest[3] & 0x0FF);
	}

	public DigestCredential(byte[] p_digest, int p_salt) {
		m_salt = p_salt;
		UamsPasswordCredential pc = new UamsPasswordCredential("dummy"); // need a dummy password to set the expiration
																			// date
		m_digest = p_digest;
		m_expiration = pc.getExpiration();
	}

	/**
	 * Constructor. Does not create a digest from a password - creates the
	 * internal byte representation of the digest
	 * 
	 * @param p_digest
	 *            The digest, represented as a byte array.
	 * @param p_expiration
	 *            The (absolute) expiration date of the digest.
	 */
	public DigestCredential(byte[] p_digest, long p_expiration) {
		this(p_digest, p_expiration, 0);
		// the salt is stored in the first four bytes of the digest
		m_salt = ((m_digest[0] & 0x0FF) << 24) | ((m_digest[1] & 0x0FF) << 16) | ((m_digest[2] & 0x0FF) << 8) | (m_digest[3] & 0x0FF);
	}

	public DigestCredential(byte[] p_digest, long p_expiration, int p_salt) {
		m_digest = p_digest;
		m_expiration = p_expiration;
		m_salt = p_salt;
	}

	/**
	 * Constructor. Creates a new digest credential from a UamsPasswordCredential password IMPORTANT! the implementation of
	 * this Credential returns NULL on 'getDN()'
	 * 
	 * @param p_password
	 *            The password to be stored as a digest.
	 * @exception UamsOperationException
	 *                If could not find the digest algorithm specified by
	 *                property <code>policy.digest.algorithm</code>.
	 */
	public DigestCredential(UamsPasswordCredential p_password) throws UamsOperationException {
		this(p_password, new SecureRandom().nextInt());
	}

	public DigestCredential(UamsPasswordCredential p_password, int p_salt) throws UamsOperationException {
		m_salt = p_salt;
		m_digest = hashPassword(p_password.getPassword());
		m_expiration = p_password.getExpiration();
	}

	private byte[] hashPassword(String password) throws UamsOperationException {
		try {
			MessageDigest digest = MessageDigest.getInstance(m_digestAlgorithm);
			digest.update((byte) (m_salt >> 24));
			digest.update((byte) (m_salt >> 16));
			digest.update((byte) (m_salt >> 8));
			digest.update((byte) m_salt);
			for (int i = 0; i < password.length(); i++) {
				// we use 16bit char and update digest with 16bit per char
				char pwdc = password.charAt(i);
				digest.update((byte) pwdc);
				digest.update((byte) (pwdc >> 8));
			}
			byte[] digestedPwd = digest.digest();
			byte[] result = new byte[digestedPwd.length + 4];
			result[0] = (byte) (m_salt >> 24 & 0x000000FF);
			result[1] = (byte) (m_salt >> 16 & 0x000000FF);
			result[2] = (byte) (m_salt >> 8 & 0x000000FF);
			result[3] = (byte) (m_salt & 0x000000FF);
			System.arraycopy(digestedPwd, 0, result, 4, digestedPwd.length);
			return result;
		} catch (Exception ex) {
			String msg = UamsException.getNestedMessage("Couldn't make digest of password ", ex);
			System.out.println(msg);
			throw new UamsOperationException(msg);
		}
	}

	/**
	 * Checks that a given password matches this credential - password is converted to digest first, and then compared against
	 * this credential's internal digest.
	 * 
	 * @param p_password
	 *            The credential to check against the credential internal digest.
	 * @return 2 if the digest cannot be created OR if the credential is not a UamsPasswordCredential OR the password does
	 *         not match the digest; 1 if the password matches but the credential is expired; 0 if the digest matches the
	 *         password
	 */
	public int check(UamsCredential p_password) {
		if (!(p_password instanceof UamsPasswordCredential)) {
			return 2;
		}

		try {
			if (comparePasswords(m_digest, hashPassword(((UamsPasswordCredential) p_password).getPassword()))) {
				return isExpired() ? 1 : 0;
			}
			return 2;
		} catch (UamsOperationException ex) {
			System.out.println("Digest creation error");
			ex.printStackTrace();
			return 2;
		}
	}

	/**
	 * Verifies whether the password has reached its expiration date.
	 * 
	 * @return True if inter-alia, the password has reached its expiration date.
	 */
	public boolean isExpired() {
		return m_expiration != 0 && m_expiration < System.currentTimeMillis();
	}

	/**
	 * Verifies whether the password has reached its expiring threshold. See also
	 * {@link UamsPasswordCredential#isExpiring()}.
	 * 
	 * @return True if inter-alia, the password has passed the threshold which should prompt a warning.
	 */
	public boolean isExpiring() {
		long t0 = System.currentTimeMillis();
		return m_expiration != 0 && m_expiration >= t0 && m_expiration < t0 + UamsPasswordCredential.getPasswordExpiringTime();
	}

	private boolean comparePasswords(byte[] b1, byte[] b2) {
		if (b1.length != b2.length) {
			return false;
		}

		for (int i = 0; i < b1.length; i++) {
			if (b1[i] != b2[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Obtains the internal digest representation of this DigestCredential. The returned array is the internal one, not a
	 * copy.
	 * 
	 * @return The internal digest.
	 */
	public byte[] getHashedPassword() {
		return m_digest;
	}

	/**
	 * Retrieve the expiration.
	 * 
	 * @return The expiration value is a long date in milliseconds.
	 */
	public long getExpiration() {
		return m_expiration;
	}

	/**
	 * Set the expiration date for this credential.
	 * 
	 * @param p_expiration
	 *            A long representing the expiration date in milliseconds.
	 */
	public void setExpiration(long p_expiration) {
		m_expiration = p_expiration;
	}

	/**
	 * Clones this credential. Only the internal digest is copied, i.e, the original password is not known after the credential
	 * is created.
	 * 
	 * @return A copy of this object.
	 * @exception CloneNotSupportedException
	 *                Not thrown, can be thrown by subclasses.
	 */
	public Object clone() throws CloneNotSupportedException {
		return new DigestCredential(m_digest, m_expiration, m_salt);
	}

	/**
	 * Returns this credential's distinguished name.
	 * 
	 * @return null.
	 */
	public String getDN() {
		return null;
	}

	/**
	 * Determines equality of this object with another.
	 * 
	 * @return TRUE if this object is equal to the other object.
	 * @param o
	 *            The object to compare to.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof DigestCredential)) {
			return false;
		}

		DigestCredential credential = (DigestCredential) o;
		return comparePasswords(m_digest, credential.m_digest) && m_expiration == credential.m_expiration;
	}

	/**
	 * Computes the hash code of this object as the sum of a scaled selection of the digest bytes.
	 * 
	 * @return The hash code.
	 */
	public int hashCode() {
		int hash = 0;
		int delta = m_digest.length < 16 ? 1 : m_digest.length / 8;
		for (int i = 0; i < m_digest.length; i += delta) {
			hash += m_digest[i];
		}
		return hash;
	}

	/**
	 * Called by serialization mechanism.
	 * 
	 * @param p_os
	 *            The serialization stream.
	 * @exception IOException
	 *                In case of any I/O exception.
	 */
	private void writeObject(ObjectOutputStream p_os) throws IOException {
		p_os.defaultWriteObject();
	}

	/**
	 * Called by serialization mechanism.
	 * 
	 * @param p_is
	 *            The deserialization stream.
	 * @exception IOException
	 *                In case of any I/O exception.
	 * @exception ClassNotFoundException
	 *                If any class was not found in the deserialization process.
	 */
	private void readObject(ObjectInputStream p_is) throws IOException, ClassNotFoundException {
		p_is.defaultReadObject();
		m_salt = ((m_digest[0] & 0x0FF) << 24) | ((m_digest[1] & 0x0FF) << 16) | ((m_digest[2] & 0x0FF) << 8) | (m_digest[3] & 0x0FF);
	}

	public int getSalt() {
		return m_salt;
	}
}

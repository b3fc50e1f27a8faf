package mellano.uamsimpl.server.storage.policy;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsObjectPolicy;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uamsimpl.shared.credentials.DigestCredential;

import java.security.SecureRandom;

/**
 * User verify for a salted password
 */
public class DigestUserPolicyImpl implements UamsObjectPolicy {

	/**
	 * Random source for password salts.
	 */
	private static final SecureRandom SALT_RANDOM = new SecureRandom();

	/**
	 * Constructor.
	 */
	public DigestUserPolicyImpl() {
	}

	/**
	 * @see mellano.uams.UamsObjectPolicy#getPolicyEvents()
	 */
	public int getPolicyEvents() {
		//ADD or UPDATE
		return 6;
	}


	/**
	 * @see mellano.uams.UamsObjectPolicy#verify(Object, UamsObject, UamsObject, int)
	 */
	public UamsObject verify(Object session,
	                UamsObject newObj,
	                UamsObject oldObj,
	                int eventType) throws UamsVerificationException, UamsOperationException
	{
		//Input is assumed to be a UamsUser with a clear password
		//we are going to use the digest credential with salted password
		UamsUser user = (UamsUser) newObj;
		user.getCredentials();

		UamsPasswordCredential pcred = null;
		try {
			// A credential that is not a UamsPasswordCredential, or is null, leaves this block
			// only as a UamsVerificationException raised by the catch below.
			pcred = (UamsPasswordCredential) user.getCredentials();
			if (pcred == null) throw new UamsVerificationException("Credential is null"); 
		} catch (Exception ex) {

			ex.printStackTrace();

			throw new UamsVerificationException(UamsException.getNestedMessage(
																	   "Incompatible credential type (possible configuration problem): " + ex.getMessage(),
																	   ex));
		}

        //allow other verifications in derived clients
        checkPasswordPolicy(user);

        //generate a random salt for this password
        int salt = SALT_RANDOM.nextInt();

        //initialize new digest credential with generated salt
        DigestCredential dc = new DigestCredential(pcred, salt);

        // This replaces the clear-text credential on the same user object, so the user returned
        // and stored carries only the salted digest. checkPasswordPolicy must run before this line
        // because it casts the credential to a password credential to read the clear password.
        // Each call draws a new salt.
        user.setCredentials(dc);
        return user;
	}
	

	/**
	 * Verify policy.
	 * It is usually enough to verify that the password matches the pattern
	 * or has the necessary length.
	 */
	protected void checkPasswordPolicy(UamsUser user) throws UamsVerificationException  {
		// Rejects anything under 4 characters: "abc" fails and "abcd" passes. A null password
		// throws NullPointerException. PasswordPolicyImpl overrides this method with an empty body
		// and applies its own configurable length instead.
		if (((UamsPasswordCredential)user.getCredentials()).getPassword().length() < 4) {
			throw new UamsVerificationException("Password should contain at least 4 characters.");
		}
		
	}

}

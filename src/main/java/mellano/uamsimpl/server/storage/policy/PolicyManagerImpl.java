package mellano.uamsimpl.server.storage.policy;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsObjectPolicy;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Uams Delegation Manager for use of Java policy on the server
 * This manager will attempt to apply server-side verification of objects,
 * before delegating the call to actual storage manager implementation
 */
public class PolicyManagerImpl extends DelegationManagerImpl implements UamsManager {

	/**
	 * Uams manager class.
	 * If not set, Rdbms manager is the default
	 */
	protected static final String PN_UAMS_MANAGER_CLASS =
			"policy.storage.class";

	/**
	 * Credential policy classes. Values are defined as credential
	 * class name followed by colon, followed by policy class name;
	 * pairs are separated by commas.
	 */
	protected static final String PN_CREDPOLICY_CLASSES =
			"policy.credential.classes";

	/**
	 * Default manager class name
	 */
	public static final String DEFAULT_UAMS_MANAGER_CLASS =
			"mellano.uamsimpl.server.storage.rdbms.RdbmsManagerImpl";

	/**
	 * Default credential->policy class list
	 */
	public static final String DEFAULT_CREDPOLICY_CLASSES =
			"mellano.uams.UamsPasswordCredential:mellano.uamsimpl.server.storage.policy.DigestUserPolicyImpl";

	/**
	 * Collection of policy objects, indexed by credential type.
	 */
	protected Hashtable m_credPolicies = null;

	/**
	 * Constructor.
	 */
	public PolicyManagerImpl() {
		try {
			String className = UamsSystem.getProperty(PN_UAMS_MANAGER_CLASS, DEFAULT_UAMS_MANAGER_CLASS);
			// The storage class is created by reflection, so it must have a public no-argument
			// constructor and implement UamsManager. Otherwise the catch below turns the failure
			// into an Error.
			setManager((UamsManager)Class.forName(className).newInstance());
			//check for policies
			String credManList = UamsSystem.getProperty(PN_CREDPOLICY_CLASSES, DEFAULT_CREDPOLICY_CLASSES).trim();
			if (credManList != null && !credManList.equals("")) {
				m_credPolicies  = new Hashtable();
				// The expected format is "a.CredA:b.PolicyA,c.CredB:d.PolicyB", which gives two
				// entries keyed by the Class object of each credential.
				StringTokenizer st = new StringTokenizer(credManList,",");
				int count = st.countTokens();
				while (count>0) {
					String pair = st.nextToken();
					StringTokenizer pt = new StringTokenizer(pair, ":", false);
					Class cred = Class.forName(pt.nextToken().trim());
					// A pair without a colon makes this nextToken throw NoSuchElementException,
					// which ends construction through the catch below.
					UamsObjectPolicy policy = (UamsObjectPolicy)Class.forName(pt.nextToken().trim()).newInstance();
					// One policy instance per credential class is shared by all calls. A later
					// pair naming the same class replaces the earlier one.
					m_credPolicies.put(cred, policy);
					count--;
				}
			}
		} catch(Exception ex) {
			System.err.println("Failed to intialialize policy manager");
			// Any configuration failure aborts construction with an Error whose message holds only
			// ex.toString().
			throw new Error(ex.toString());
		}
	}

	/**
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() throws Throwable {
		super.finalize();
	}


	/**
	 * @see DelegationManagerImpl#addUser(java.lang.Object,mellano.uams.UamsUser)
	 */
	public void addUser(Object session, UamsUser user) throws UamsException
	{
		if (m_credPolicies != null) {
			UamsCredential cred = user.getCredentials();
			if (cred == null) {
				throw new UamsVerificationException("There are no credentials.");
			}
			Class actualCred = cred.getClass();
			//verify policy
			UamsObjectPolicy manager = (UamsObjectPolicy)m_credPolicies.get(actualCred);
			if (manager == null) {
				throw new UamsVerificationException("Credential policy is not defined for " + actualCred.getName());
			}
			// ADD_OBJ_EVENT (2) is passed for add and SET_OBJ_EVENT (4) for update in setUser.
			// Together they form the 6 that DigestUserPolicyImpl.getPolicyEvents reports for ADD or
			// UPDATE. The return value is ignored, so this relies on the policy changing the user in
			// place, as DigestUserPolicyImpl does.
			manager.verify(session, user, null, UamsObjectPolicy.ADD_OBJ_EVENT);
		}
		super.addUser(session, user);
	}


	/**
	 * @see DelegationManagerImpl#setUser(java.lang.Object,mellano.uams.UamsUser)
	 */
	public void setUser(Object session, UamsUser user)
		throws UamsException
	{
		// The old user is read through UamsSystem's manager with a null session, not through
		// m_manager. It is read even when no policies are configured.
		UamsUser olduser = UamsSystem.getUamsManager().getUser(null, user.getName());
		if (m_credPolicies != null) {
			UamsCredential cred = user.getCredentials();
			if (cred == null) {
				throw new UamsVerificationException("There are no credentials.");
			}
			//see that credentials are the same
			if (!olduser.getCredentials().equals(cred)) {
				Class actualCred = cred.getClass();
				//verify policy
				UamsObjectPolicy manager = (UamsObjectPolicy)m_credPolicies.get(actualCred);
				if (manager == null) {
					throw new UamsVerificationException("Credential policy is not defined for " + actualCred.getName());
				}
				// olduser is passed so that PasswordPolicyImpl can reuse the old salt and extend
				// the stored password history.
				manager.verify(session, user, olduser, UamsObjectPolicy.SET_OBJ_EVENT);
			}
		}
		super.setUser(session, user);
	}

	
}

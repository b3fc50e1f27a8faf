package mellano.uamsimpl.server.storage.ldap.credentials;

import mellano.uams.UamsCredential;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uamsimpl.server.storage.ldap.base.LDAPConnectionProperties;

import java.util.Properties;

import javax.naming.Context;

public class PwdLDAPRefCredential extends LDAPRefCredential {

	/**
	 * Serializable class 'upgrade' attribute.
	 */
	static final long serialVersionUID = 317222149902948910L;


	public PwdLDAPRefCredential(String userRDN) {
        super.m_userRDN = userRDN;
	}


	/**
	 * Checks whether the given credential object satisfies itself.
     * @param cred credential object to check against.
	 * @return UAMS status code indicating the result of checking this object against cred.
	 */
	public int check(UamsCredential cred)
	{
		// This returns REJECTED (2) for a non-password credential, an empty password or a failed
		// bind, and CHECKED (0) only after a successful bind.
		if (!(cred instanceof UamsPasswordCredential)) return REJECTED;
		UamsPasswordCredential pcred = (UamsPasswordCredential)cred;
		int code = REJECTED;

		// an empty password would turn the bind into an unauthenticated one.
		Object password = pcred.getPassword();
		if (password == null || password.toString().length() == 0
				|| (password instanceof char[] && ((char[]) password).length == 0))
			return code;
   
		// The connection properties come from the set named by the property, which defaults to the
		// read pool's set, so the bind goes to that server.
		Properties props = new LDAPConnectionProperties(UamsSystem.getProperty(PN_LDAP_CONNECTION_NAME,DEFAULT_LDAP_CONNECTION_NAME)).getLdapConnectionProperties();
		String contextName = (String)props.get("ldap.base.context");
				
		/// build a user DN
		StringBuffer sb = new StringBuffer(super.m_userRDN);
		// The user DN is the RDN followed by the base context. For example, "uid=u1" with
		// "dc=example,dc=com" gives "uid=u1,dc=example,dc=com", and the RDN stays alone if no
		// context is set.
		if (contextName!=null && contextName.length()!=0)
			 sb.append(",").append(contextName);
		
		// bind as the user with the given password.
		props.put(Context.SECURITY_PRINCIPAL, sb.toString());
		// The password object is passed as it is, whether it is a String or a char[].
		props.put(Context.SECURITY_CREDENTIALS, password);
		
        if (super.connectToDirectory(props)) code = CHECKED;
		return code;

	}

	/**
	 * Returns whether the credential will expire soon, but not expired yet.
	 * @return true when credential is expiring and false otherwise.
	 */
	public boolean isExpiring()
	{
		// This credential never reports itself as expiring.
		return false;
	}
	
	/**
	 * returns whether the credential has already expired.
	 * @return true when credential is expired and false otherwise.
	 */
	public boolean isExpired()
	{
		// This credential never reports itself as expired.
		return false;
	}

	/**
	 * Returns the distinguished name of the LDAP object that the credential relates to.
	 * @return LDAP userRDN
	 */
   public String getDN()
   {
	   return null;
   }
}

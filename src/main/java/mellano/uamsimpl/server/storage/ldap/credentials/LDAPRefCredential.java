package mellano.uamsimpl.server.storage.ldap.credentials;

import mellano.uams.UamsCredential;
import mellano.uamsimpl.server.storage.ldap.base.LDAPManagerImpl;

import java.util.Properties;

import javax.naming.directory.InitialDirContext;

/**
 * Abstract base credential for all the LDAP objects backend credentials. (e.g. certificate reference, password reference).
 * The credential refers back to an LDAP object.
 */
public abstract class LDAPRefCredential implements UamsCredential {

    /**
     * Property name that indicates to what LDAP server a reference credential should attempt referencing. 
     * The value is the LDAP server name.
     */
	public static final String PN_LDAP_CONNECTION_NAME = "credential.LDAPRefCredential.connection";

	/**
	 * The default LDAP reference server name.
	 */
	public static final String DEFAULT_LDAP_CONNECTION_NAME = LDAPManagerImpl.READ_POOL_PROPERTIES_EXTENSION;

	/**
	 * Serializable class 'upgrade' attribute.
	 */
	static final long serialVersionUID = -8240764212704270657L;
	
	/**
	 * holds the user definition in LDAP schema
	 */
	protected String m_userRDN;

	/**
	 * Put / pull the user ID.
	 */
	protected static final String LDAP_SCHEMA_USERID_KEY = "uid";
	
	/**
	 * connect to LDAP server. If connection was successful, no errors arise and this method returns true.
	 * @param props 
	 * @return true if one can connect to LDAP server, false - otherwise.
	 */
	protected boolean connectToDirectory(Properties props)
	{
	   // Success only means a directory context could be opened with these properties. The context
	   // is closed straight away.
	   InitialDirContext ctx = null;
       try {
           ctx = new InitialDirContext(props);
		   ctx.close();
           ctx = null;
		   return true;
	   } catch (Throwable t) { return false; }
	}
	
	
	/**
	 * Clones the credential.
	 * @return the cloned credential.
	 */
	public Object clone()
	{
		try {
		   // If cloning is refused, an InternalError is thrown in place of the checked exception.
		   return super.clone();
		} catch (CloneNotSupportedException e) {}
		throw new InternalError();
	}
    
	/**
	 * Checks whether the given credential object satisfies itself.
     * @param cred credential object to check against.
	 * @return UAMS status code indicating the result of checking this object against cred.
	 */
	abstract public int check(UamsCredential cred);

	/**
	 * Indicates that the credential will expire soon, but is not expired yet.
	 * @return true when credential is expiring and false otherwise.
	 */
	public abstract boolean isExpiring();
	
	/**
	 * returns whether the credential has already expired.
	 * @return true when credential is expired and false otherwise.
	 */
	public abstract boolean isExpired();

	/**
	 * Returns the distinguished name of the LDAP object that the credential relates to.
	 * @return LDAP userRDN
	 */
	abstract public String getDN();

}

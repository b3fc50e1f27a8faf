package mellano.uamsimpl.server.ejb.wl;

import mellano.uams.UamsCredential;
import mellano.uams.UamsPasswordCredential;

import java.io.IOException;

import weblogic.common.WLObjectInput;
import weblogic.common.WLObjectOutput;
import weblogic.security.acl.UserInfo;

/**
 * User info carrying the name, the credential, an optional new credential
 * and the realm name. A ticket or session may be wrapped in info
 * together with a dummy 'null' credential.
 * 
 */
public class WLUamsUserInfo implements UserInfo
{
	protected String m_name = null;
	private UamsCredential m_cred = null;
	private UamsCredential m_newCred = null;
	protected String m_realm = null;

	public WLUamsUserInfo(String name, String cred, String realm)
	{
		// Plain password strings are wrapped as UamsPasswordCredential.
		this(name, new UamsPasswordCredential(cred), realm);
	}

	public WLUamsUserInfo(String name, String cred, String realm, String newPass)
	{
		this(name, new UamsPasswordCredential(cred), realm, new UamsPasswordCredential(newPass));
	}

	public WLUamsUserInfo(String name, UamsCredential cred, String realm)
	{
		// No new credential, so m_newCred stays null and is written as null.
		this(name, cred, realm, null);
	}

	public WLUamsUserInfo(String name, UamsCredential cred, String realm, UamsCredential newCred)
	{
		m_name = name;
		m_cred = cred;
		m_realm = realm;
		m_newCred = newCred;
	}

	/**
	 * Leaves every field null for readObject to fill.
	 */
	public WLUamsUserInfo()
	{
	}

	public String getRealmName(){return m_realm;}

	public String getName(){return m_name;}

	public void writeObject(WLObjectOutput output) throws IOException
	{
		// Field order must match readObject exactly: name, credential, new credential, realm.
		output.writeString(m_name);
		output.writeObject(m_cred);
		output.writeObject(m_newCred);
		output.writeString(m_realm);
	}
	public void readObject(WLObjectInput input) throws IOException, ClassNotFoundException
	{
		// Reads in writeObject's order. Any change to that order misassigns the strings or fails
		// the credential casts.
		m_name = input.readString();
		m_cred = (UamsCredential) input.readObject();
		m_newCred = (UamsCredential) input.readObject();
		m_realm  = input.readString();
	}

	/**
	 *
	 * @return the currently assigned credential
	 *
	 */
	final  UamsCredential getCredential() { return m_cred; }
	/**
	 *
	 * @return the new credential, if any
	 */
	final UamsCredential getNewCredential(){ return m_newCred; }
}

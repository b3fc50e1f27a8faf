/*
 * Wraps a UAMS user as a WebLogic user principal tied to a realm, forwarding property reads, role
 * changes and membership checks to that user.
 */
package mellano.uamsimpl.server.ejb.wl6;

import mellano.uams.UamsPropertiesReader;
import mellano.uams.UamsUser;

import java.security.acl.Group;

import weblogic.security.acl.BasicRealm;
import weblogic.security.acl.User;

/**
 * User principal
 */
class WLUamsUser extends User implements
	UamsPropertiesReader,
	WLUamsGroupMember
{

	BasicRealm m_realm = null;
	UamsUser m_user = null;

	//---------------------------------------------------------------------------
	// Ctor
	//---------------------------------------------------------------------------
	WLUamsUser(String name, UamsUser user, BasicRealm realm)
	{
		super(name);

		m_realm = realm;
		// The UAMS user is stored without a check, and each method below calls through it, so it
		// must be non-null.
		m_user = user;
	}

	public BasicRealm getRealm() 
	{
		return  m_realm;
	}
	
	/**
	 * Gives package code the wrapped UAMS user itself, not only its properties.
	 */
	UamsUser getUamsUser() 
	{
		return m_user;
	}
	//---------------------------------------------------------------------------
	// Implement UamsPropertiesReader
	//---------------------------------------------------------------------------
	public Object getProperty(String name)
	{
		return m_user.getProperty(name);
	}

	public Object getProperty(String name, Object def)
	{
		return m_user.getProperty(name, def);
	}

	//---------------------------------------------------------------------------
	// Implement WLUamsGroupMember 
	//---------------------------------------------------------------------------
	boolean addGroup(Group group)
	{
		// Unlike the session user, group changes here alter the stored user's roles and return
		// that user's result.
		return m_user.addRole(group);
	}

	boolean deleteGroup(Group group)
	{
		return m_user.removeRole(group);
	}

	//---------------------------------------------------------------------------
	// Public methods
	//---------------------------------------------------------------------------
	/**
	 * Delegates the role membership check to the UAMS user.
	 */
	public boolean isMemberOf(Group group)
	{
		// Membership is answered by the UAMS user on every call, with no caching in this class.
		return m_user.isInRole(group);
	}

}

package mellano.uamsimpl.server.ejb.wl;

import mellano.uams.UamsPropertiesReader;
import mellano.uams.UamsUser;

import java.security.acl.Group;

import weblogic.security.acl.BasicRealm;
import weblogic.security.acl.User;

/*****************************************************************************
 * For each user of the UAMS a new corresponding structure is created in WebLogic.
 * Actually that is not a structure, but more elaborated heirs of the {@link weblogic.security.acl.User}.
 * The critical task of the structure repeating the UAMS user is to provide the
 * ability to manage the user's roles without involving explicite calls to the
 * {@link mellano.uams.UamsManager} instance.
 * 
 *
 *****************************************************************************/
public class WLUamsUser extends User implements UamsPropertiesReader
{
	/**
	 * The realm reference
	 */
	BasicRealm m_realm;
	/**
	 * The actual user 
	 */
	UamsUser m_user;
	/*************************************************************************
	 *
	 * Hidden constructor.
	 *
	 *
	 *************************************************************************/
	WLUamsUser(String name, UamsUser user, BasicRealm baseRealm)
	{
		super(name);
		// Properties and role changes go straight to this user, so every method needs it to be
		// non-null.
		m_user = user;
		m_realm = baseRealm;
	}
	/*************************************************************************
	 *
	 * @see weblogic.security.acl.User#getRealm()
	 *
	 *************************************************************************/
	public BasicRealm getRealm()
	{
		return m_realm;
	}

	public Object getCredential(Object o)
	{
		// Always null. No credential is exposed through this WebLogic user.
		return null;
	}

	public Object getProperty(String s)
	{
		return m_user.getProperty(s);
	}

	public Object getProperty(String s, Object o)
	{
		return m_user.getProperty(s, o);
	}

	boolean addGroup(Group g)
	{
		// The role is added on the UAMS user, and its result is passed back to
		// WLUamsGroup.addMember.
		return m_user.addRole(g);
	}

	boolean deleteGroup(Group g)
	{
		return m_user.removeRole(g);
	}

	boolean isMemberOf(Group g)
	{
		// Membership is whatever the UAMS user reports. Unlike the session user, nothing is
		// refreshed or reset.
		return m_user.isInRole(g);
	}
}

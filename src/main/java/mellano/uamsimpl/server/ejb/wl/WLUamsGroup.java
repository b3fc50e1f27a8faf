package mellano.uamsimpl.server.ejb.wl;

import mellano.uams.UamsManager;

import java.security.Principal;

import weblogic.security.acl.GroupImpl;

/**
 * WebLogic group backed by a UAMS role.
 */
public class WLUamsGroup extends GroupImpl
{
	protected UamsManager m_uamsManager;

	public WLUamsGroup(String name, UamsManager mgr)
	{
		super(name);
		m_uamsManager = mgr;
	}
	/**
	 * Adds <code>than</code> to this group. For UAMS users the role is added
	 * to the user directly; other principals are handled by WebLogic.
	 *
	 * @throws IllegalArgumentException if the principal has the group's name
	 */
	public boolean addMember(Principal than)
	{
		// A principal named like the group is rejected, so a group never contains a member of its
		// own name.
		if (getName().equals(than.getName()))
		{
			throw new IllegalArgumentException();
		}

		// Other principals are stored by GroupImpl. UAMS users keep the role on the UamsUser
		// instead.
		if (!(than instanceof WLUamsUser))
			return super.addMember(than);

		if (!((WLUamsUser)than).addGroup(this)) return false;

		return true;
	}

	/**
	 * @param signifier the principal, which is to be removed from the
	 * group
	 *
	 * @return false if the Principal is not a member. For UAMS users
	 * returns true when the role was removed and false otherwise.
	 */
    public boolean removeMember(Principal signifier)
	{
		// This goes through isMember, so for UAMS users it asks the user's roles, not GroupImpl's
		// list.
		if (!isMember(signifier)) return false;
		if (!(signifier instanceof WLUamsUser))
			return super.removeMember(signifier);


		if (!((WLUamsUser)signifier).deleteGroup(this)) return false;

		return true;
    }

	/**
	 * @param than the principal to check
	 * @return true if is member.
	 */
	public boolean isMember(Principal than)
	{
		if (!(than instanceof WLUamsUser))
			return super.isMember(than);
		// For UAMS users the answer comes from the user's roles, never from GroupImpl's member
		// list.
		return  ((WLUamsUser)than).isMemberOf(this);
	}
}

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
	 * Adds <code>member</code> to this group. For UAMS users the role is added
	 * to the user directly; other principals are handled by WebLogic.
	 *
	 * @throws IllegalArgumentException if the principal has the group's name
	 */
	public boolean addMember(Principal member)
	{
		// A principal named like the group is rejected, so a group never contains a member of its
		// own name.
		if (getName().equals(member.getName()))
		{
			throw new IllegalArgumentException();
		}

		// Other principals are stored by GroupImpl. UAMS users keep the role on the UamsUser
		// instead.
		if (!(member instanceof WLUamsUser))
			return super.addMember(member);

		if (!((WLUamsUser)member).addGroup(this)) return false;

		return true;
	}

	/**
	 * @param member the principal, which is to be removed from the
	 * group
	 *
	 * @return false if the Principal is not a member. For UAMS users
	 * returns true when the role was removed and false otherwise.
	 */
    public boolean removeMember(Principal member)
	{
		// This goes through isMember, so for UAMS users it asks the user's roles, not GroupImpl's
		// list.
		if (!isMember(member)) return false;
		if (!(member instanceof WLUamsUser))
			return super.removeMember(member);


		if (!((WLUamsUser)member).deleteGroup(this)) return false;

		return true;
    }

	/**
	 * @param member the principal to check
	 * @return true if is member.
	 */
	public boolean isMember(Principal member)
	{
		if (!(member instanceof WLUamsUser))
			return super.isMember(member);
		// For UAMS users the answer comes from the user's roles, never from GroupImpl's member
		// list.
		return  ((WLUamsUser)member).isMemberOf(this);
	}
}

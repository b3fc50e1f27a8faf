package mellano.uamsimpl.server.ejb.wl;

import mellano.uams.UamsManager;

import java.security.Principal;

import weblogic.security.acl.GroupImpl;

/**
 * WebLogic group backed by a UAMS role, for session based users.
 */
public class WLUamsSessionGroup extends GroupImpl
{
	protected UamsManager m_uamsManager;

	public WLUamsSessionGroup(String name, UamsManager mgr)
	{
		super(name);
		m_uamsManager = mgr;
	}
	/**
	 * Adds <code>member</code> to this group. For UAMS session users the role is
	 * added to the session directly; other principals are handled by WebLogic.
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

		// Other principals are stored by GroupImpl. Session users get the role added to their
		// session.
		if (!(member instanceof WLUamsSessionUser))
			return super.addMember(member);
		if (!((WLUamsSessionUser)member).addGroup(this)) return false;

		return true;
	}

	/**
	 * @param member the principal, which is to be removed from the
	 * group
	 *
	 * @return false if the Principal is not a member. For UAMS session users
	 * returns true when the role was removed and false otherwise.
	 */
    public boolean removeMember(Principal member)
	{
		// Membership is checked first through isMember. For session users, that check alone
		// reloads the session and may reset its idle time.
		if (!isMember(member)) return false;
		if (!(member instanceof WLUamsSessionUser))
			return super.removeMember(member);

		if (!((WLUamsSessionUser)member).deleteGroup(this)) return false;

		return true;
    }

	/**
	 * @param member the principal to check
	 * @return true if is member.
	 */
	public boolean isMember(Principal member)
	{
		if (!(member instanceof WLUamsSessionUser))
			return super.isMember(member);
		// Each check reloads the session and, when the role is held, resets its idle time.
		return  ((WLUamsSessionUser)member).isMemberOf(this);
	}
}

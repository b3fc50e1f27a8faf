/*
 * Stand-in for WebLogic Server's weblogic.security.acl.GroupImpl (WebLogic, the host program, is not available here).
 * Only the members this project and its examples call.
 */
package weblogic.security.acl;

import java.security.Principal;
import java.security.acl.Group;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A group holding its members by name. Membership is also found through member groups.
 */
public class GroupImpl extends User implements Group
{
    private static final long serialVersionUID = 1L;

    /** The members, keyed by name. */
    protected Hashtable members = new Hashtable();

    public GroupImpl(String name)
    {
        super(name);
    }

    public boolean addMember(Principal member)
    {
        if (members.containsKey(member.getName()))
        {
            return false;
        }
        members.put(member.getName(), member);
        return true;
    }

    public boolean removeMember(Principal member)
    {
        return members.remove(member.getName()) != null;
    }

    public boolean isMember(Principal member)
    {
        if (members.containsKey(member.getName()))
        {
            return true;
        }
        for (Enumeration e = members.elements(); e.hasMoreElements(); )
        {
            Object m = e.nextElement();
            if (m instanceof Group && m != this && ((Group)m).isMember(member))
            {
                return true;
            }
        }
        return false;
    }

    public Enumeration members()
    {
        return members.elements();
    }
}

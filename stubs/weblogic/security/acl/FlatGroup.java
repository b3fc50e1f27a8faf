/*
 * Stand-in for WebLogic Server's weblogic.security.acl.FlatGroup (WebLogic, the host program, is not available here).
 * Only the members this project and its examples call.
 */
package weblogic.security.acl;

import java.security.Principal;
import java.util.Hashtable;

/**
 * A group of a realm over a member table the realm hands in.
 */
public class FlatGroup extends GroupImpl
{
    private static final long serialVersionUID = 1L;

    private transient BasicRealm m_realm;

    public FlatGroup(String name, BasicRealm realm, Hashtable members)
    {
        super(name);
        m_realm = realm;
        this.members = members;
    }

    public BasicRealm getRealm()
    {
        return m_realm;
    }

    /** Puts the member in the table; false if it was there. */
    protected boolean addMemberInternal(Principal member)
    {
        return super.addMember(member);
    }

    /** Takes the member out of the table; false if it was not there. */
    protected boolean removeMemberInternal(Principal member)
    {
        return super.removeMember(member);
    }
}

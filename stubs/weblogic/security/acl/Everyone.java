/*
 * Stand-in for WebLogic Server's weblogic.security.acl.Everyone (WebLogic, the host program, is not available here).
 * Only the members this project and its examples call.
 */
package weblogic.security.acl;

import java.security.Principal;

/**
 * The group "everyone", of which every principal is a member.
 */
public class Everyone extends GroupImpl
{
    private static final long serialVersionUID = 1L;

    private transient BasicRealm m_realm;

    public Everyone(BasicRealm realm)
    {
        super("everyone");
        m_realm = realm;
    }

    public BasicRealm getRealm()
    {
        return m_realm;
    }

    public boolean isMember(Principal member)
    {
        return true;
    }
}

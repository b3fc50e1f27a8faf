/*
 * Stand-in for WebLogic Server's weblogic.security.acl.ListableRealm (WebLogic, the host program, is not available here).
 * Only the members this project and its examples call.
 */
package weblogic.security.acl;

import java.util.Enumeration;

/**
 * A realm whose users, groups, ACLs and permissions can be listed.
 */
public interface ListableRealm extends BasicRealm
{
    public Enumeration getUsers();

    public Enumeration getGroups();

    public Enumeration getAcls();

    public Enumeration getPermissions();
}

/*
 * Stand-in for WebLogic Server's weblogic.security.acl.DynamicUserAcl (WebLogic, the host program, is not available here).
 * Only the members this project and its examples call.
 */
package weblogic.security.acl;

import java.security.acl.Permission;

/**
 * A realm that makes ACLs for resources users create.
 */
public interface DynamicUserAcl
{
    /** Makes the named ACL, inheriting from its nearest parent on the path. */
    public void newUserAcl(String name, char separator, Permission[] permissions);
}

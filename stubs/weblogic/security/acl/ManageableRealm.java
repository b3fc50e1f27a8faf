/*
 * Stand-in for WebLogic Server's weblogic.security.acl.ManageableRealm (WebLogic, the host program, is not available here).
 * Only the members this project and its examples call.
 */
package weblogic.security.acl;

import java.security.Principal;
import java.security.acl.Acl;
import java.security.acl.Group;
import java.security.acl.Permission;

/**
 * A realm the administrator can change.
 */
public interface ManageableRealm extends ListableRealm
{
    public User newUser(String name, Object credential, Object constraints) throws SecurityException;

    public Group newGroup(String name) throws SecurityException;

    public Acl newAcl(Principal owner, String name) throws SecurityException;

    public Permission newPermission(String name) throws SecurityException;

    public void deleteUser(User user) throws SecurityException;

    public void deleteGroup(Group group) throws SecurityException;

    public void deleteAcl(Principal owner, Acl acl) throws SecurityException;

    public void setPermission(Acl acl, Principal principal, Permission permission, boolean allow);
}

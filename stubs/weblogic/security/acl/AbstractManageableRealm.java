/*
 * Stand-in for WebLogic Server's weblogic.security.acl.AbstractManageableRealm (WebLogic, the host program, is not available here).
 * Only the members this project and its examples call.
 */
package weblogic.security.acl;

import java.security.Principal;
import java.security.acl.Acl;
import java.security.acl.Group;
import java.security.acl.Permission;

/**
 * Base of manageable realms: keeps the name; ACL owners are unknown, load and save do nothing, and
 * the changes a subclass does not implement are refused with a SecurityException.
 */
public abstract class AbstractManageableRealm implements ManageableRealm
{
    private String m_name;

    protected AbstractManageableRealm(String name)
    {
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }

    public Principal getAclOwner(Object credential)
    {
        return null;
    }

    public void load(String name, Object ownerCredential)
    {
    }

    public void save(String name)
    {
    }

    public Group newGroup(String name) throws SecurityException
    {
        throw new SecurityException("newGroup is not supported by " + m_name);
    }

    public Acl newAcl(Principal owner, String name) throws SecurityException
    {
        throw new SecurityException("newAcl is not supported by " + m_name);
    }

    public Permission newPermission(String name) throws SecurityException
    {
        throw new SecurityException("newPermission is not supported by " + m_name);
    }

    public void deleteAcl(Principal owner, Acl acl) throws SecurityException
    {
        throw new SecurityException("deleteAcl is not supported by " + m_name);
    }

    public void setPermission(Acl acl, Principal principal, Permission permission, boolean allow)
    {
        throw new SecurityException("setPermission is not supported by " + m_name);
    }
}

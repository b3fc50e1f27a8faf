/*
 * Stand-in for WebLogic Server's weblogic.security.acl.AclEntryImpl (WebLogic, the host program, is not available here).
 * Only the members this project and its examples call.
 */
package weblogic.security.acl;

import java.security.Principal;
import java.security.acl.AclEntry;
import java.security.acl.Permission;
import java.util.Enumeration;
import java.util.Vector;

/**
 * An ACL entry: a principal (user or group) and the permissions granted, or denied if negative.
 */
public class AclEntryImpl implements AclEntry
{
    private Principal m_principal;
    private Vector m_permissions = new Vector();
    private boolean m_negative = false;

    public AclEntryImpl(Principal principal, Permission[] permissions)
    {
        m_principal = principal;
        for (int i = 0; i < permissions.length; i++)
        {
            addPermission(permissions[i]);
        }
    }

    public boolean setPrincipal(Principal principal)
    {
        if (m_principal != null)
        {
            return false;
        }
        m_principal = principal;
        return true;
    }

    public Principal getPrincipal()
    {
        return m_principal;
    }

    public void setNegativePermissions()
    {
        m_negative = true;
    }

    public boolean isNegative()
    {
        return m_negative;
    }

    public boolean addPermission(Permission permission)
    {
        if (m_permissions.contains(permission))
        {
            return false;
        }
        m_permissions.addElement(permission);
        return true;
    }

    public boolean removePermission(Permission permission)
    {
        return m_permissions.removeElement(permission);
    }

    public boolean checkPermission(Permission permission)
    {
        return m_permissions.contains(permission);
    }

    public Enumeration permissions()
    {
        return m_permissions.elements();
    }

    public String toString()
    {
        return (m_negative ? "-" : "") + m_principal.getName() + "=" + m_permissions;
    }

    public Object clone()
    {
        AclEntryImpl copy = new AclEntryImpl(m_principal, new Permission[0]);
        copy.m_permissions = (Vector)m_permissions.clone();
        copy.m_negative = m_negative;
        return copy;
    }
}

/*
 * Stand-in for WebLogic Server's weblogic.security.acl.internal.DefaultRealmImpl (WebLogic, the host program, is not available here).
 * Only the members this project and its examples call.
 */
package weblogic.security.acl.internal;

import java.security.Principal;
import java.security.acl.Acl;
import java.security.acl.AclEntry;
import java.security.acl.Group;
import java.security.acl.LastOwnerException;
import java.security.acl.NotOwnerException;
import java.security.acl.Permission;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import weblogic.common.T3User;
import weblogic.security.acl.AclEntryImpl;
import weblogic.security.acl.GroupImpl;
import weblogic.security.acl.ManageableRealm;
import weblogic.security.acl.User;
import weblogic.security.acl.UserInfo;

/**
 * The server's own realm of users, groups and ACLs, kept in memory. The owner of its ACLs is the
 * user "system", for the owner credential given to init. Permissions are made when first named.
 */
public class DefaultRealmImpl implements ManageableRealm
{
    private String m_name = "defaults";
    private Object m_ownerCredential = null;
    private Hashtable m_users = new Hashtable();
    private Hashtable m_passwords = new Hashtable();
    private Hashtable m_groups = new Hashtable();
    private Hashtable m_acls = new Hashtable();
    private Hashtable m_permissions = new Hashtable();

    public void init(String name, Object ownerCredential)
    {
        m_name = name;
        m_ownerCredential = ownerCredential;
    }

    public String getName()
    {
        return m_name;
    }

    public User getUser(String name)
    {
        return (User)m_users.get(name);
    }

    /** The user whose name and password the information carries, or null. */
    public User getUser(UserInfo info)
    {
        Object password = m_passwords.get(info.getName());
        if (password instanceof String && info.equals(new T3User(info.getName(), (String)password)))
        {
            return getUser(info.getName());
        }
        return null;
    }

    /** The user "system" for the owner credential, else null. */
    public Principal getAclOwner(Object credential)
    {
        return (m_ownerCredential != null && m_ownerCredential.equals(credential)) ? new User("system") : null;
    }

    public Group getGroup(String name)
    {
        return (Group)m_groups.get(name);
    }

    public Acl getAcl(String name)
    {
        return (Acl)m_acls.get(name);
    }

    public synchronized Permission getPermission(String name)
    {
        Permission p = (Permission)m_permissions.get(name);
        if (p == null)
        {
            p = new PermissionImpl(name);
            m_permissions.put(name, p);
        }
        return p;
    }

    public void load(String name, Object ownerCredential)
    {
    }

    public void save(String name)
    {
    }

    public Enumeration getUsers()
    {
        return m_users.elements();
    }

    public Enumeration getGroups()
    {
        return m_groups.elements();
    }

    public Enumeration getAcls()
    {
        return m_acls.elements();
    }

    public Enumeration getPermissions()
    {
        return m_permissions.elements();
    }

    public User newUser(String name, Object credential, Object constraints)
    {
        User user = new User(name);
        m_users.put(name, user);
        if (credential != null)
        {
            m_passwords.put(name, credential);
        }
        return user;
    }

    public Group newGroup(String name)
    {
        Group group = new GroupImpl(name);
        m_groups.put(name, group);
        return group;
    }

    public Acl newAcl(Principal owner, String name)
    {
        Acl acl = new AclImpl(owner, name);
        m_acls.put(name, acl);
        return acl;
    }

    public Permission newPermission(String name)
    {
        return getPermission(name);
    }

    public void deleteUser(User user)
    {
        m_users.remove(user.getName());
        m_passwords.remove(user.getName());
    }

    public void deleteGroup(Group group)
    {
        m_groups.remove(group.getName());
    }

    public void deleteAcl(Principal owner, Acl acl)
    {
        m_acls.remove(acl.getName());
    }

    /** Forgets a permission (looked up by reflection by realms that extend this one). */
    public void deletePermission(Permission permission)
    {
        m_permissions.remove(permission.toString());
    }

    /** Grants (or denies) the permission to the principal, as the ACL's first owner. */
    public void setPermission(Acl acl, Principal principal, Permission permission, boolean allow)
    {
        AclImpl impl = (AclImpl)acl;
        AclEntryImpl entry = new AclEntryImpl(principal, new Permission[] { permission });
        if (!allow)
        {
            entry.setNegativePermissions();
        }
        impl.m_entries.addElement(entry);
    }

    /** A permission, equal to those of the same name. */
    static class PermissionImpl implements Permission
    {
        private String m_name;

        PermissionImpl(String name)
        {
            m_name = name;
        }

        public boolean equals(Object o)
        {
            return (o instanceof PermissionImpl) && m_name.equals(((PermissionImpl)o).m_name);
        }

        public int hashCode()
        {
            return m_name.hashCode();
        }

        public String toString()
        {
            return m_name;
        }
    }

    /**
     * An ACL: only owners change it. A principal holds a permission when an entry for it, or for a
     * group it belongs to, grants it and none denies it.
     */
    static class AclImpl implements Acl
    {
        private String m_name;
        private Vector m_owners = new Vector();
        Vector m_entries = new Vector();

        AclImpl(Principal owner, String name)
        {
            m_owners.addElement(owner);
            m_name = name;
        }

        private void checkOwner(Principal caller) throws NotOwnerException
        {
            if (!isOwner(caller))
            {
                throw new NotOwnerException();
            }
        }

        public boolean addOwner(Principal caller, Principal owner) throws NotOwnerException
        {
            checkOwner(caller);
            if (m_owners.contains(owner))
            {
                return false;
            }
            m_owners.addElement(owner);
            return true;
        }

        public boolean deleteOwner(Principal caller, Principal owner) throws NotOwnerException, LastOwnerException
        {
            checkOwner(caller);
            if (m_owners.size() == 1 && m_owners.contains(owner))
            {
                throw new LastOwnerException();
            }
            return m_owners.removeElement(owner);
        }

        public boolean isOwner(Principal owner)
        {
            return m_owners.contains(owner);
        }

        public void setName(Principal caller, String name) throws NotOwnerException
        {
            checkOwner(caller);
            m_name = name;
        }

        public String getName()
        {
            return m_name;
        }

        /**
         * Always appends the entry and returns true, even when an entry of the same sign for the
         * same principal is already present; java.security.acl.Acl specifies false in that case.
         */
        public boolean addEntry(Principal caller, AclEntry entry) throws NotOwnerException
        {
            checkOwner(caller);
            m_entries.addElement(entry);
            return true;
        }

        public boolean removeEntry(Principal caller, AclEntry entry) throws NotOwnerException
        {
            checkOwner(caller);
            return m_entries.removeElement(entry);
        }

        private boolean applies(AclEntry entry, Principal p)
        {
            Principal ep = entry.getPrincipal();
            return ep != null && (ep.getName().equals(p.getName()) || (ep instanceof Group && ((Group)ep).isMember(p)));
        }

        /**
         * Pools a principal's own entries with those reached through groups, so any matching
         * negative entry removes the permission; java.security.acl.Acl instead lets a principal's
         * individual entries override its group entries.
         */
        public Enumeration getPermissions(Principal user)
        {
            Vector granted = new Vector();
            Vector denied = new Vector();
            for (Enumeration e = m_entries.elements(); e.hasMoreElements(); )
            {
                AclEntry entry = (AclEntry)e.nextElement();
                if (applies(entry, user))
                {
                    for (Enumeration p = entry.permissions(); p.hasMoreElements(); )
                    {
                        (entry.isNegative() ? denied : granted).addElement(p.nextElement());
                    }
                }
            }
            granted.removeAll(denied);
            return granted.elements();
        }

        public Enumeration entries()
        {
            return m_entries.elements();
        }

        public boolean checkPermission(Principal principal, Permission permission)
        {
            for (Enumeration e = getPermissions(principal); e.hasMoreElements(); )
            {
                if (permission.equals(e.nextElement()))
                {
                    return true;
                }
            }
            return false;
        }

        public String toString()
        {
            return m_name + m_entries;
        }
    }
}

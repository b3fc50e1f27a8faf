/*
 * Stand-in for the JDK type of the same name, which the JDK removed in release 14 (WebLogic
 * realms use it). Compiled apart into acl-classes and put on -Xbootclasspath/a at run time.
 */
package java.security.acl;

import java.security.Principal;
import java.util.Enumeration;

/** An access control list: entries granting or denying permissions to principals. */
public interface Acl extends Owner
{
    public void setName(Principal caller, String name) throws NotOwnerException;

    public String getName();

    public boolean addEntry(Principal caller, AclEntry entry) throws NotOwnerException;

    public boolean removeEntry(Principal caller, AclEntry entry) throws NotOwnerException;

    public Enumeration<Permission> getPermissions(Principal user);

    public Enumeration<AclEntry> entries();

    public boolean checkPermission(Principal principal, Permission permission);

    public String toString();
}

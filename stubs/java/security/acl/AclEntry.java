/*
 * Stand-in for the JDK type of the same name, which the JDK removed in release 14 (WebLogic
 * realms use it). Compiled apart into acl-classes and put on -Xbootclasspath/a at run time.
 */
package java.security.acl;

import java.security.Principal;
import java.util.Enumeration;

/** One entry of an access control list: a principal and its permissions. */
public interface AclEntry extends Cloneable
{
    public boolean setPrincipal(Principal user);

    public Principal getPrincipal();

    public void setNegativePermissions();

    public boolean isNegative();

    public boolean addPermission(Permission permission);

    public boolean removePermission(Permission permission);

    public boolean checkPermission(Permission permission);

    public Enumeration<Permission> permissions();

    public String toString();

    public Object clone();
}

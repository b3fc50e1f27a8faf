/*
 * Stand-in for the JDK type of the same name, which the JDK removed in release 14 (WebLogic
 * realms use it). Compiled apart into acl-classes and put on -Xbootclasspath/a at run time.
 */
package java.security.acl;

import java.security.Principal;
import java.util.Enumeration;

/** A group of principals, itself a principal. */
public interface Group extends Principal
{
    public boolean addMember(Principal user);

    public boolean removeMember(Principal user);

    public boolean isMember(Principal member);

    public Enumeration<? extends Principal> members();
}

/*
 * Stand-in for the JDK type of the same name, which the JDK removed in release 14 (WebLogic
 * realms use it). Compiled apart into acl-classes and put on -Xbootclasspath/a at run time.
 */
package java.security.acl;

/** A permission named in access control entries. */
public interface Permission
{
    public boolean equals(Object another);

    public String toString();
}

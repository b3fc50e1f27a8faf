/*
 * Stand-in for the JDK type of the same name, which the JDK removed in release 14 (WebLogic
 * realms use it). Compiled apart into acl-classes and put on -Xbootclasspath/a at run time.
 */
package java.security.acl;

/** Thrown when no such access control list. */
public class AclNotFoundException extends Exception
{
    private static final long serialVersionUID = 1L;

    public AclNotFoundException()
    {
    }
}

/*
 * Stand-in for the JDK type of the same name, which the JDK removed in release 14 (WebLogic
 * realms use it). Compiled apart into acl-classes and put on -Xbootclasspath/a at run time.
 */
package java.security.acl;

/** Thrown when the last owner of a list cannot be deleted. */
public class LastOwnerException extends Exception
{
    private static final long serialVersionUID = 1L;

    public LastOwnerException()
    {
    }
}

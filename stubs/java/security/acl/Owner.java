/*
 * Stand-in for the JDK type of the same name, which the JDK removed in release 14 (WebLogic
 * realms use it). Compiled apart into acl-classes and put on -Xbootclasspath/a at run time.
 */
package java.security.acl;

import java.security.Principal;

/** The owners of an access control list. */
public interface Owner
{
    /** Adds an owner; only an owner may do so. */
    public boolean addOwner(Principal caller, Principal owner) throws NotOwnerException;

    /** Deletes an owner; only an owner may do so, and the last owner stays. */
    public boolean deleteOwner(Principal caller, Principal owner) throws NotOwnerException, LastOwnerException;

    /** Tells whether the principal is an owner. */
    public boolean isOwner(Principal owner);
}

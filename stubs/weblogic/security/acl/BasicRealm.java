/*
 * Stand-in for WebLogic Server's weblogic.security.acl.BasicRealm (WebLogic, the host program, is not available here).
 * Only the members this project and its examples call.
 */
package weblogic.security.acl;

import java.io.IOException;
import java.security.Principal;
import java.security.acl.Acl;
import java.security.acl.Group;
import java.security.acl.NotOwnerException;
import java.security.acl.Permission;

/**
 * A realm of users, groups, ACLs and permissions that the server asks.
 */
public interface BasicRealm
{
    /** The realm name. */
    public String getName();

    /** Initializes the realm; the server passes its owner credential. */
    public void init(String name, Object ownerCredential) throws NotOwnerException;

    /** The named user, or null. */
    public User getUser(String name);

    /** The user matching the login information, or null. */
    public User getUser(UserInfo info);

    /** The owner of ACLs for the given credential, or null. */
    public Principal getAclOwner(Object credential);

    /** The named group, or null. */
    public Group getGroup(String name);

    /** The named ACL, or null. */
    public Acl getAcl(String name);

    /** The named permission, or null. */
    public Permission getPermission(String name);

    /** Loads the realm from a store. */
    public void load(String name, Object ownerCredential) throws ClassNotFoundException, IOException, NotOwnerException;

    /** Saves the realm to a store. */
    public void save(String name) throws IOException;
}

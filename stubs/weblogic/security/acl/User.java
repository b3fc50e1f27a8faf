/*
 * Stand-in for WebLogic Server's weblogic.security.acl.User (WebLogic, the host program, is not available here).
 * Only the members this project and its examples call.
 */
package weblogic.security.acl;

import java.security.Identity;

/**
 * A user of a realm. Users are equal when their names are.
 */
@SuppressWarnings("deprecation")
public class User extends Identity
{
    private static final long serialVersionUID = 1L;

    public User(String name)
    {
        super(name);
    }

    /** The realm the user comes from; null here. */
    public BasicRealm getRealm()
    {
        return null;
    }
}

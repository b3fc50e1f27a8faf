/*
 * Stand-in for WebLogic Server's weblogic.security.acl.Security (WebLogic, the host program, is not available here).
 * Only the members this project and its examples call.
 */
package weblogic.security.acl;

/**
 * The user the current thread works for. The host sets it; without one it is "guest".
 */
public class Security
{
    private static ThreadLocal s_current = new ThreadLocal();

    /** The user of the current thread. */
    public static User getCurrentUser()
    {
        User user = (User)s_current.get();
        return user != null ? user : new User("guest");
    }

    /** Makes the user the current thread's user (the host's part). */
    public static void setCurrentUser(User user)
    {
        s_current.set(user);
    }
}

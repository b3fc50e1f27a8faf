/*
 * Stand-in for WebLogic Server's weblogic.common.T3User (WebLogic, the host program, is not available here).
 * Only the members this project and its examples call.
 */
package weblogic.common;

import weblogic.security.acl.UserInfo;

/**
 * A user name with its password, as a client presents it. Equal when both are.
 */
public class T3User implements UserInfo
{
    /** The guest's login information. */
    public static final T3User GUEST = new T3User("guest", "guest");

    private String m_name;
    private String m_password;

    public T3User(String name, String password)
    {
        m_name = name;
        m_password = password;
    }

    public String getName()
    {
        return m_name;
    }

    public String getRealmName()
    {
        return null;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof T3User))
        {
            return false;
        }
        T3User t = (T3User)o;
        return m_name.equals(t.m_name) && String.valueOf(m_password).equals(String.valueOf(t.m_password));
    }

    public int hashCode()
    {
        return m_name.hashCode();
    }
}

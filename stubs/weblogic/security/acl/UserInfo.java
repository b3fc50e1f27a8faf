/*
 * Stand-in for WebLogic Server's weblogic.security.acl.UserInfo (WebLogic, the host program, is not available here).
 * Only the members this project and its examples call.
 */
package weblogic.security.acl;

/**
 * What a client presents when it logs in.
 */
public interface UserInfo
{
    public String getName();

    public String getRealmName();
}

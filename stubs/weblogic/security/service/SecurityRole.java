/*
 * Stand-in for WebLogic Server's weblogic.security.service.SecurityRole (WebLogic, the host program, is not available here).
 * Only the members this project and its examples call.
 */
package weblogic.security.service;

/**
 * A security role a role mapper gives.
 */
public interface SecurityRole
{
    public String getName();

    public String getDescription();
}

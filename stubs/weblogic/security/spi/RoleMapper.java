/*
 * Stand-in for WebLogic Server's weblogic.security.spi.RoleMapper (WebLogic, the host program, is not available here).
 * Only the members this project and its examples call.
 */
package weblogic.security.spi;

import java.util.Map;

import javax.security.auth.Subject;

import weblogic.security.service.ContextHandler;

/**
 * Gives the security roles a subject has on a resource.
 */
public interface RoleMapper
{
    /** Role name to weblogic.security.service.SecurityRole. */
    public Map getRoles(Subject subject, Resource resource, ContextHandler handler);
}

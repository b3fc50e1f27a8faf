/*
 * Stand-in for WebLogic Server's weblogic.security.spi.Resource (WebLogic, the host program, is not available here).
 * Only the members this project and its examples call.
 */
package weblogic.security.spi;

/**
 * A protected resource; its text form names it.
 */
public interface Resource
{
    /** The enclosing resource, or null at the top. */
    public Resource getParentResource();
}

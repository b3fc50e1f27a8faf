/*
 * Stand-in for WebLogic Server's weblogic.management.security.ProviderMBean (WebLogic, the host program, is not available here).
 * Only the members this project and its examples call.
 */
package weblogic.management.security;

/**
 * The configuration of a security provider; the host passes it to initialize.
 */
public interface ProviderMBean
{
}

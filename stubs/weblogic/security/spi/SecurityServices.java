/*
 * Stand-in for WebLogic Server's weblogic.security.spi.SecurityServices (WebLogic, the host program, is not available here).
 * Only the members this project and its examples call.
 */
package weblogic.security.spi;

/**
 * The security framework's services, handed to a provider by initialize.
 */
public interface SecurityServices
{
}

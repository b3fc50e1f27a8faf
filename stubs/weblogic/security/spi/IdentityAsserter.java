/*
 * Stand-in for WebLogic Server's weblogic.security.spi.IdentityAsserter (WebLogic, the host program, is not available here).
 * Only the members this project and its examples call.
 */
package weblogic.security.spi;

/**
 * Turns a token into a user name; nothing in this project calls it.
 */
public interface IdentityAsserter
{
}

/*
 * Stand-in for WebLogic Server's weblogic.security.spi.AuthenticationProvider (WebLogic, the host program, is not available here).
 * Only the members this project and its examples call.
 */
package weblogic.security.spi;

import javax.security.auth.login.AppConfigurationEntry;

/**
 * A provider that authenticates through JAAS login modules.
 */
public interface AuthenticationProvider extends SecurityProvider
{
    /** The login module the server runs for a user name and password. */
    public AppConfigurationEntry getLoginModuleConfiguration();

    /** The login module the server runs for an asserted identity. */
    public AppConfigurationEntry getAssertionModuleConfiguration();

    public PrincipalValidator getPrincipalValidator();

    public IdentityAsserter getIdentityAsserter();
}

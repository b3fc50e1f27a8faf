/*
 * Stand-in for WebLogic Server's weblogic.security.spi.SecurityProvider (WebLogic, the host program, is not available here).
 * Only the members this project and its examples call.
 */
package weblogic.security.spi;

import weblogic.management.security.ProviderMBean;

/**
 * A security provider the server starts and stops.
 */
public interface SecurityProvider
{
    public String getDescription();

    public void initialize(ProviderMBean mbean, SecurityServices services);

    public void shutdown();
}

/*
 * Stand-in for WebLogic Server's weblogic.security.spi.PrincipalValidator (WebLogic, the host program, is not available here).
 * Only the members this project and its examples call.
 */
package weblogic.security.spi;

import java.security.Principal;

/**
 * Signs principals and checks them when they come back.
 */
public interface PrincipalValidator
{
    public boolean validate(Principal principal) throws SecurityException;

    public boolean sign(Principal principal);

    public Class getPrincipalBaseClass();
}

/*
 * Stand-in for WebLogic Server's weblogic.security.spi.RoleCreationException (WebLogic, the host program, is not available here).
 * Only the members this project and its examples call.
 */
package weblogic.security.spi;

/**
 * A role provider's refusal.
 */
public class RoleCreationException extends Exception
{
    private static final long serialVersionUID = 1L;

    public RoleCreationException(String message)
    {
        super(message);
    }
}

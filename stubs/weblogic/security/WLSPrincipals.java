/*
 * Stand-in for WebLogic Server's weblogic.security.WLSPrincipals (WebLogic, the host program, is not available here).
 * Only the members this project and its examples call.
 */
package weblogic.security;

/**
 * Names of the server's built-in groups.
 */
public class WLSPrincipals
{
    public static String getAdministratorsGroupname()
    {
        return "Administrators";
    }

    public static String getEveryoneGroupname()
    {
        return "everyone";
    }
}

package mellano.uamsimpl.server.ejb.examples;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsObject;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsRoleImpl;
import mellano.uams.UamsUserImpl;

import java.security.Principal;
import java.util.Enumeration;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * What the examples share: printing answers and removing what a broken-off run left.
 */
class Examples
{
    /** Prints a question and the answer (a principal by its name). */
    static void say(String question, Object answer)
    {
        System.out.println(question + " -> " + (answer instanceof Principal ? ((Principal)answer).getName() : answer));
    }

    /** The names of the principals listed. */
    static String names(Enumeration e)
    {
        StringBuffer b = new StringBuffer();
        while (e.hasMoreElements())
        {
            b.append(((Principal)e.nextElement()).getName()).append(' ');
        }
        return b.toString().trim();
    }

    /** The names of the UAMS objects listed. */
    static String names(UamsEnumeration e) throws UamsException
    {
        StringBuffer b = new StringBuffer();
        while (e.hasMore())
        {
            b.append(((UamsObject)e.next()).getName()).append(' ');
        }
        return b.toString().trim();
    }

    /** The name of a UamsAuthenticationContext or UamsLoginContext status. */
    static String status(int status)
    {
        String[] names = { "0", "COMPLETE", "CONTINUE_NEEDED", "FAILURE", "REJECTED" };
        return status >= 0 && status < names.length ? names[status] : String.valueOf(status);
    }

    /** Makes a user with a password and a role, in the store of the configuration. */
    static void makeUser(UamsManager uams, String user, String password, String role) throws UamsException
    {
        forget(uams, user, role);
        uams.addRole(null, new UamsRoleImpl(role));
        UamsUserImpl u = new UamsUserImpl(user);
        u.setCredentials(new UamsPasswordCredential(password));
        u.addRole(new UamsRoleImpl(role));
        uams.addUser(null, u);
    }

    /**
     * Runs a JAAS login over one login module entry, as the server does with a provider's entry.
     *
     * @return the subject, with the principals the login module put in it
     */
    static Subject jaasLogin(final AppConfigurationEntry entry, Subject subject, CallbackHandler handler) throws LoginException
    {
        Configuration config = new Configuration()
        {
            public AppConfigurationEntry[] getAppConfigurationEntry(String name)
            {
                return new AppConfigurationEntry[] { entry };
            }

            public void refresh()
            {
            }
        };
        LoginContext lc = new LoginContext("weblogic", subject, handler, config);
        lc.login();
        return lc.getSubject();
    }

    /** Removes the user and the role if an earlier run left them. */
    static void forget(UamsManager uams, String user, String role)
    {
        try
        {
            uams.openUamsSession(null);
            uams.removeUser(null, user);
        }
        catch (Exception e)
        {
        }
        try
        {
            uams.removeRole(null, role);
        }
        catch (Exception e)
        {
        }
    }
}

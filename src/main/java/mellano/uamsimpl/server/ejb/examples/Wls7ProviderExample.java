/*
 * Walks the UAMS authentication and role-mapping providers through a scripted session and prints
 * each outcome with say. Two users in separate groups are created first. The provider then logs
 * them in through JAAS, and the Subjects it returns carry on through the rest of main: carol's
 * principal becomes the ticket for the validator and identity-assertion checks, and both Subjects
 * are put to the role mapper. The order matters, since a failed login for carol leaves carol null
 * and the next steps would throw.
 */
package mellano.uamsimpl.server.ejb.examples;

import mellano.uams.UamsPrincipalImpl;
import mellano.uams.UamsSystem;
import mellano.uamsimpl.server.ejb.wl7.providers.UamsAuthenticationProviderImpl;
import mellano.uamsimpl.server.ejb.wl7.providers.UamsRoleMapperProviderImpl;

import java.security.Principal;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;

import weblogic.security.spi.PrincipalValidator;
import weblogic.security.spi.Resource;

import static mellano.uamsimpl.server.ejb.examples.Examples.*;

/**
 * Does WebLogic 7's part with the UAMS security providers (run with conf/weblogic): initializes
 * UamsAuthenticationProviderImpl and UamsRoleMapperProviderImpl, logs users in through the
 * provider's login module and its identity assertion module, checks principals with its principal
 * validator, deploys a role on a resource and asks the role mapper for the roles of each subject.
 */
public class Wls7ProviderExample
{
    /**
     * @param args unused
     */
    public static void main(String[] args) throws Exception
    {
        makeUser(UamsSystem.getUamsManager(), "wl7carol", "Carol#2024", "wl7staff");
        makeUser(UamsSystem.getUamsManager(), "wl7dan", "Dan#2024", "wl7guests");

        UamsAuthenticationProviderImpl authn = new UamsAuthenticationProviderImpl();
        authn.initialize(null, null);
        // Both logins must succeed, because carol and dan are used again further down.
        Subject carol = login(authn, "wl7carol", "Carol#2024");
        Subject dan = login(authn, "wl7dan", "Dan#2024");
        // A wrong password and an unknown user show the refusal path; login returns null for them,
        // and that result is dropped.
        login(authn, "wl7carol", "wrong");
        login(authn, "nobody", "Carol#2024");

        // Takes the first UamsPrincipalImpl in carol's principal set; its name is the text that
        // assertIdentity later wraps in a fresh subject.
        Principal ticket = (Principal)carol.getPrincipals(UamsPrincipalImpl.class).iterator().next();
        PrincipalValidator validator = authn.getPrincipalValidator();
        say("PrincipalValidator.validate(ticket principal)", Boolean.valueOf(validator.validate(ticket)));
        // A principal of another class checks how the validator treats a principal it did not
        // issue.
        say("PrincipalValidator.validate(other principal)", Boolean.valueOf(validator.validate(new weblogic.security.acl.User("wl7carol"))));
        assertIdentity(authn, ticket.getName());
        assertIdentity(authn, "not-a-ticket");

        UamsRoleMapperProviderImpl roles = new UamsRoleMapperProviderImpl();
        roles.initialize(null, null);
        // page names app as its parent and is reachable only through getParentResource, so
        // getRoles on page shows whether a role deployed on app reaches its child.
        Resource app = new NamedResource("app", null);
        Resource page = new NamedResource("app/orders", app);
        roles.deployRole(app, "Manager", new String[] { "wl7staff" });
        // carol is in wl7staff and dan in wl7guests, so the two outputs contrast a member and a
        // non-member of the Manager role's group.
        say("deployRole(app, Manager, wl7staff); getRoles(wl7carol, app/orders)", roles.getRoles(carol, page, null).keySet());
        say("getRoles(wl7dan, app/orders)", roles.getRoles(dan, page, null).keySet());
        roles.undeployRole(app, "Manager");
        say("undeployRole(app, Manager); getRoles(wl7carol, app/orders)", roles.getRoles(carol, page, null).keySet());

        // Called with the same user and group pairs that makeUser received at the start.
        forget(UamsSystem.getUamsManager(), "wl7carol", "wl7staff");
        forget(UamsSystem.getUamsManager(), "wl7dan", "wl7guests");
        // Ends the JVM even if other non-daemon threads are still running.
        System.exit(0);
    }

    /** Logs in with the provider's login module; prints the principals, or the refusal. */
    static Subject login(UamsAuthenticationProviderImpl authn, final String user, final String password)
    {
        // Answers only name and password callbacks; any other callback type is left unanswered.
        CallbackHandler handler = new CallbackHandler()
        {
            public void handle(Callback[] callbacks)
            {
                for (int i = 0; i < callbacks.length; i++)
                {
                    if (callbacks[i] instanceof NameCallback)
                        ((NameCallback)callbacks[i]).setName(user);
                    else if (callbacks[i] instanceof PasswordCallback)
                        ((PasswordCallback)callbacks[i]).setPassword(password.toCharArray());
                }
            }
        };
        try
        {
            // The login fills a new, empty Subject, so the principal count printed below comes
            // from this login alone.
            Subject s = jaasLogin(authn.getLoginModuleConfiguration(), new Subject(), handler);
            say("login(" + user + ", " + password + ")", "principals " + s.getPrincipals().size() + " (a UamsPrincipalImpl holding the session ticket)");
            return s;
        }
        catch (LoginException e)
        {
            say("login(" + user + ", " + password + ")", "LoginException: " + e.getMessage());
            return null;
        }
    }

    /** Logs in with the assertion module, for a subject that already holds the ticket. */
    static void assertIdentity(UamsAuthenticationProviderImpl authn, String ticket)
    {
        // No callback handler is passed; the ticket reaches the assertion module only as the
        // principal added here.
        Subject s = new Subject();
        s.getPrincipals().add(new UamsPrincipalImpl(ticket));
        try
        {
            jaasLogin(authn.getAssertionModuleConfiguration(), s, null);
            // The ticket itself is never printed: only an argument that starts with "not" is
            // echoed, and the real ticket shows as "the ticket".
            say("identity assertion with " + (ticket.startsWith("not") ? ticket : "the ticket"), "accepted");
        }
        catch (LoginException e)
        {
            say("identity assertion with " + (ticket.startsWith("not") ? ticket : "the ticket"), "LoginException: " + e.getMessage());
        }
    }

    /** A resource of the server, named by a path. */
    static class NamedResource implements Resource
    {
        private String m_name;
        private Resource m_parent;

        NamedResource(String name, Resource parent)
        {
            m_name = name;
            m_parent = parent;
        }

        public Resource getParentResource()
        {
            return m_parent;
        }

        /**
         * The name is the whole path, for example "app/orders", not just its last part.
         */
        public String toString()
        {
            return m_name;
        }
    }
}

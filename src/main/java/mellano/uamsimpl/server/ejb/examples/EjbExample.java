/*
 * Clears any user and role a broken-off run left, publishes the two bean homes in JNDI, then acts
 * as their clients in a fixed order. An admin context adds a role and a user, changes and lists
 * them, and probes an unknown name. AuthServiceImpl then tries three logins. Under the user's own
 * context the password is changed twice, and a login is tried with the new value. Last, everything
 * made is removed. Each step depends on the one before: the lookups need the deploys, and the
 * user's context needs the user to exist with its first password.
 */
package mellano.uamsimpl.server.ejb.examples;

import mellano.uams.UamsException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsRoleImpl;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uamsimpl.client.authentication.cred.AuthServiceImpl;
import mellano.uamsimpl.server.ejb.admin.ObjectManager;
import mellano.uamsimpl.server.ejb.admin.ObjectManagerBean;
import mellano.uamsimpl.server.ejb.admin.ObjectManagerHome;
import mellano.uamsimpl.server.ejb.srv.PublicService;
import mellano.uamsimpl.server.ejb.srv.PublicServiceBean;
import mellano.uamsimpl.server.ejb.srv.PublicServiceHome;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;

import weblogic.jndi.TengahInitialContextFactory;

import static mellano.uamsimpl.server.ejb.examples.Examples.*;

/**
 * Does the EJB container's part (run with conf/weblogic): deploys ObjectManagerBean and
 * PublicServiceBean on the WebLogic stand-in's JNDI, then works as their clients: the admin adds,
 * reads, changes, lists and removes a user and a role through ObjectManager; AuthServiceImpl logs
 * the user in through uams.PublicServiceHome; the user changes the password through PublicService.
 */
public class EjbExample
{
    static final String USER = "ejbbob";
    static final String ROLE = "ejbstaff";

    /**
     * @param args unused
     */
    public static void main(String[] args) throws Exception
    {
        // Runs first so that the addObject calls below do not meet a user or role of the same name
        // from an earlier run.
        forget(UamsSystem.getUamsManager(), USER, ROLE);
        TengahInitialContextFactory.deploy("uams.ObjectManagerHome", ObjectManagerHome.class, ObjectManagerBean.class);
        TengahInitialContextFactory.deploy("uams.PublicServiceHome", PublicServiceHome.class, PublicServiceBean.class);

        // The admin bean is reached through a context opened as root; the PublicService bean later
        // uses the user's own principal.
        ObjectManager admin = ((ObjectManagerHome)context("root", "root").lookup("uams.ObjectManagerHome")).create();
        admin.addObject(new UamsRoleImpl(ROLE));
        UamsUserImpl bob = new UamsUserImpl(USER);
        bob.setCredentials(new UamsPasswordCredential("Bob#2024"));
        admin.addObject(bob);
        // Reads the stored user back rather than reusing the local object, so the role change
        // below starts from what the store holds.
        UamsUser user = (UamsUser)admin.getObject(new UamsUserImpl(USER));
        say("ObjectManager.addObject then getObject(" + USER + ")", user);
        // Changes only the local copy; setObject sends it to the store, and the getObject in the
        // next check re-reads it before isInRole.
        user.addRole(new UamsRoleImpl(ROLE));
        admin.setObject(user);
        say("setObject with role " + ROLE + ", then isInRole", Boolean.valueOf(((UamsUser)admin.getObject(user)).isInRole(new UamsRoleImpl(ROLE))));
        // The filter matches names starting with "ejb", and 0 is passed as the result limit.
        say("getObjects(user, (name=ejb*))", names(admin.getObjects("user", "(name=ejb*)", 0)));
        say("getObjects(role, (name=ejb*))", names(admin.getObjects("role", "(name=ejb*)", 0)));
        // The class name is printed only if getObject throws a UamsException; if it returns, this
        // step prints nothing.
        try
        {
            admin.getObject(new UamsUserImpl("nobody"));
        }
        catch (UamsException e)
        {
            say("getObject(nobody)", e.getClass().getName());
        }

        AuthServiceImpl auth = new AuthServiceImpl(null, null, "t3://localhost:7001");
        login(auth, USER, "Bob#2024");
        login(auth, USER, "wrong");
        login(auth, "nobody", "Bob#2024");

        // The context is opened with the password set at 487, since the password is changed only
        // after this lookup.
        PublicService self = ((PublicServiceHome)context(USER, "Bob#2024").lookup("uams.PublicServiceHome")).create();
        // The first call passes an old credential that differs from the current password; the
        // second passes the current one. The login at 513 then tries the new value.
        say("PublicService.changeCredential(wrong, Bob#2025)", Boolean.valueOf(self.changeCredential(new UamsPasswordCredential("wrong"), new UamsPasswordCredential("Bob#2025"))));
        say("PublicService.changeCredential(Bob#2024, Bob#2025)", Boolean.valueOf(self.changeCredential(new UamsPasswordCredential("Bob#2024"), new UamsPasswordCredential("Bob#2025"))));
        login(auth, USER, "Bob#2025");
        self.remove();

        // The user is removed before its role; the final listing should then show no "ejb" users.
        admin.removeObject(user);
        admin.removeObject(new UamsRoleImpl(ROLE));
        say("removeObject(user, role), then getObjects(user, (name=ejb*))", names(admin.getObjects("user", "(name=ejb*)", 0)));
        admin.remove();
        System.exit(0);
    }

    /** A JNDI context of the server for the principal. */
    static Context context(String user, String password) throws Exception
    {
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, TengahInitialContextFactory.class.getName());
        env.put(Context.PROVIDER_URL, "t3://localhost:7001");
        env.put(Context.SECURITY_PRINCIPAL, user);
        env.put(Context.SECURITY_CREDENTIALS, password);
        return new InitialContext(env);
    }

    /** Logs in through AuthServiceImpl and prints the status and whether a ticket came. */
    static void login(AuthServiceImpl auth, String user, String password)
    {
        // A null context prints "no answer". Otherwise status() names the code, so 1 prints
        // COMPLETE, and the text adds whether a ticket was returned.
        UamsAuthenticationContext ctx = auth.authenticate(null, user, new UamsPasswordCredential(password), "127.0.0.1", 0, 0, null);
        say("AuthServiceImpl.authenticate(" + user + ", " + password + ")", ctx == null ? "no answer"
            : status(ctx.getStatus()) + (ctx.getTicket() != null ? ", ticket given" : ", no ticket"));
    }
}

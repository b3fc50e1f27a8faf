package mellano.uamsimpl.server.ejb.examples;

import mellano.uams.UamsSystem;
import mellano.uamsimpl.client.login.jaas.wl7.UamsWLCallbackHandler;
import mellano.uamsimpl.server.ejb.wl7.providers.UamsAuthenticationProviderImpl;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.login.LoginException;

import weblogic.security.auth.callback.URLCallback;

import static mellano.uamsimpl.server.ejb.examples.Examples.*;

/**
 * Does the WebLogic 7 client's part with UamsWLCallbackHandler (run with conf/weblogic): asks the
 * handler for the server URL (it reads it from standard input) and then logs the user in through the
 * UAMS authentication provider's login module, whose user name and password callbacks the same
 * handler answers. It makes the user wl7erin (password Erin#2024) for the run.
 * <p>
 * Usage: <code>WLCallbackExample user password</code>, the URL on standard input.
 */
public class WLCallbackExample
{
    /**
     * @param args the user name and the password
     */
    public static void main(String[] args) throws Exception
    {
        makeUser(UamsSystem.getUamsManager(), "wl7erin", "Erin#2024", "wl7staff");
        UamsWLCallbackHandler handler = new UamsWLCallbackHandler(args[0], args[1], null);
        URLCallback url = new URLCallback("URL: ");
        handler.handle(new Callback[] { url });
        say("URLCallback answered", url.getURL());

        UamsAuthenticationProviderImpl authn = new UamsAuthenticationProviderImpl();
        authn.initialize(null, null);
        try
        {
            Subject s = jaasLogin(authn.getLoginModuleConfiguration(), new Subject(), handler);
            say("login at " + url.getURL() + " as " + args[0], "accepted, principals " + s.getPrincipals().size());
        }
        catch (LoginException e)
        {
            say("login at " + url.getURL() + " as " + args[0], "LoginException: " + e.getMessage());
        }
        forget(UamsSystem.getUamsManager(), "wl7erin", "wl7staff");
        System.exit(0);
    }
}

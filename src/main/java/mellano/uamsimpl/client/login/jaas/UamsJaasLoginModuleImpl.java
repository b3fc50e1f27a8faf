/*
 * Implements the JAAS LoginModule lifecycle against the UAMS login service. initialize stores the
 * handler, subject and shared state. login prompts for user, password and target, calls the
 * service once, and keeps the ticket on success; when more interaction is needed, it publishes the
 * service, the response and the credentials in the shared state for a following module. commit
 * adds a UamsPrincipalImpl built from the ticket to the subject, while abort and logout remove it
 * and log the ticket out. The ticket field decides whether commit, abort and logout do anything.
 */
package mellano.uamsimpl.client.login.jaas;

import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsPrincipalImpl;
import mellano.uams.UamsSystem;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.shared.login.jaas.TargetInputCallback;

import java.net.InetAddress;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * <p> This class is the simple implementation of the JAAS LoginModule interface.
 */
public class UamsJaasLoginModuleImpl implements LoginModule {
    /**
     * Keys under which login publishes a pending exchange in the shared state; the two-step module
     * reads the same keys.
     */
    public static final String LOGIN_STATE_KEY       = "login.state";
    public static final String LOGIN_SP_SERVICE_KEY  = "loginsp.service";
    public static final String LOGIN_SP_RESPONSE_KEY = "loginsp.response";
    public static final String USER_KEY              = "user";
    public static final String PASSWORD_KEY          = "password";
    public static final String TARGET_KEY            = "target";
    public static final String URL_KEY               = "url";

    public static final String USER_PROMPT   = "User     : ";
    public static final String PWD_PROMPT    = "Password : ";
    public static final String TARGET_PROMPT = "Target   : ";

    /**
     * Non-null only after a completed login, here or in a subclass; cleared again by abort and
     * logout.
     */
    protected String          ticket      = null;
    protected UamsLoginSP     loginSP     = null;
    protected String          user;
    protected String          password;
    protected String          target;
    protected CallbackHandler handler     = null;
    protected Subject         subject     = null;
    protected String          localHost   = null;
    protected Map             sharedState = null;
    protected Map             options     = null;

    /**
     * Remove the user from the subject
     */
    public boolean abort() throws LoginException {
        // Returning false when there is no ticket tells the login context that this module should
        // be ignored.
        if (ticket == null)
            return false;

        Set               principals = subject.getPrincipals();
        // A fresh principal is built from the ticket, so the lookup depends on how
        // UamsPrincipalImpl defines equality.
        UamsPrincipalImpl principal  = new UamsPrincipalImpl(ticket);

        if (principals.contains(principal))
            principals.remove(principal);

        // Clearing the ticket after the service logout keeps a later logout call from repeating
        // it.
        loginSP.logout(ticket);
        ticket = null;

        return true;
    }

    /**
     * Commit
     */
    public boolean commit() throws LoginException {
        if (ticket == null)
            return false;

        Set               principals = subject.getPrincipals();
        UamsPrincipalImpl principal  = new UamsPrincipalImpl(ticket);

        // Adding the principal only when it is absent leaves one principal per ticket in the
        // subject, even if commit runs twice.
        if (!principals.contains(principal))
            principals.add(principal);

        return true;
    }

    /**
     * Initialize
     */
    public void initialize(Subject subject, CallbackHandler callbackHandler,
                           Map sharedState, Map options) {
        this.handler     = callbackHandler;
        this.subject     = subject;
        this.sharedState = sharedState;
        this.options     = options;
    }

    /**
     * Login the user to the system
     */
    public boolean login() throws LoginException {
        try {
            // Get the UAMS Login SP
            loginSP = (UamsLoginSP)UamsSystem.getService(null, "UamsLoginSP");

            // Get the user name, password and target values from the user
            Callback[] callbacks      = new Callback[3];
            NameCallback        u_callback   = new NameCallback(USER_PROMPT);
            PasswordCallback    p_callback   = new PasswordCallback(PWD_PROMPT,
                false);
            TargetInputCallback t_callback   = new
                TargetInputCallback(TARGET_PROMPT);

            callbacks[0]              = u_callback;
            callbacks[1]              = p_callback;
            callbacks[2]              = t_callback;

            // Without a handler the callbacks stay unanswered, getPassword returns null, and
            // building the String below throws, which ends as a LoginException.
            if (handler != null)
                handler.handle(callbacks);

            localHost = InetAddress.getLocalHost().getHostName();

            user     = u_callback.getName();
            password = new String(p_callback.getPassword());
            target   = t_callback.getTarget();

            // Attempt the login with the entered credentials
            LoginInputData      in_data  = new LoginInputData(user, new
                UamsPasswordCredential(password), target, 0, localHost,
                localHost,
                null);
            UamsLoginSPResponse response = loginSP.login(null, in_data);
            UamsLoginContext    context  = response.getLoginCtx();
            int                 status   = context.getStatus();

            // Only COMPLETE yields true; the other known statuses fall through to return false
            // without a ticket.
            switch (status) {
            case UamsLoginContext.COMPLETE:
                ticket = context.getTicket();

                return true;

            // The password is stored as a String so that the next module can resend it as the
            // current credential alongside the new one.
            case UamsLoginContext.CONTINUE_NEEDED:
                // Further interaction needed; hand the state to the next module
                sharedState.put(LOGIN_STATE_KEY,
                                new Integer(UamsLoginContext.CONTINUE_NEEDED));
                sharedState.put(LOGIN_SP_SERVICE_KEY, loginSP);
                sharedState.put(LOGIN_SP_RESPONSE_KEY, response);
                sharedState.put(USER_KEY, user);
                sharedState.put(PASSWORD_KEY, password);
                sharedState.put(TARGET_KEY, target);

                break;

            case UamsLoginContext.FAILURE:
                break;

            case UamsLoginContext.REJECTED:
                break;

            // An unknown status is thrown here and then caught below, where it is rewrapped
            // keeping only its message.
            default:
                throw new LoginException("Invalid UAMS login status - " +
                                         status);
            }

            return false;
        } catch (Exception ex) {
            // Every failure, including the LoginException above, becomes a new LoginException
            // carrying just the original message.
            throw new LoginException(ex.getMessage());
        }
    }

    /**
     * Logout the user from the system
     */
    public boolean logout() throws LoginException {
        // Logout reports true even when no ticket was held, in which case nothing is removed or
        // logged out.
        if (ticket != null) {
            subject.getPrincipals().remove(new UamsPrincipalImpl(ticket));
            loginSP.logout(ticket);
            ticket = null;
        }

        return true;
    }
}

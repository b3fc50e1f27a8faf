/*
 * Extends the ticket login module with a username and password fallback. login first tries ticket
 * principals already on the subject, then asks the callback handler for a name and password. A
 * name that is itself a ticket is checked with the ticket helper; otherwise the credentials go to
 * the UAMS login service, whose completed context yields a ticket. commit puts that ticket on the
 * subject as a UamsPrincipalImpl, abort takes it off, and logout ends the session only when this
 * module started it.
 */
package mellano.uamsimpl.server.ejb.wl7.providers.authentication;

import mellano.uams.UamsException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsPrincipalImpl;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginSP;
import mellano.uamsimpl.client.login.LoginInputData;

import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.LoginException;

public class UamsUserPwdLoginModuleImpl
extends UamsTicketLoginModuleImpl {

    protected UamsLoginSP loginSP = null;
    protected CallbackHandler handler = null;
    protected String localHost;
    protected String accessHost;
    /**
     * Set only when loginSP.login produced the ticket; logout relies on it so that it does not end
     * sessions that came from existing tickets.
     */
    protected boolean loginPerformed = false;

    public void initialize(
        Subject subject,
        CallbackHandler handler,
        Map sharedState,
        Map options ) {

        super.initialize(subject, handler, sharedState, options);

        this.handler = handler;
        this.loginSP = (UamsLoginSP) options.get("loginsp.service");
        this.localHost = (String) options.get("local.host");
        this.accessHost = (String) options.get("access.host");
    }

    public boolean login() throws LoginException {

        // Reset so that a reused instance does not carry a ticket or a logout duty over from an
        // earlier attempt.
        loginPerformed = false;
        ticket = null;
        if ( super.login() )
            return true;
        
        if ( loginSP == null )
            throw new LoginException("LoginSP is null.");

        // The handler must fill both callbacks; any exception it throws is reported as a
        // LoginException carrying the message.
        Callback callbacks[] = new Callback[2];
        NameCallback nameCallback = new NameCallback("Username: ");
        PasswordCallback passwordCallback =
            new PasswordCallback("Password: ", false);
        callbacks[0] = nameCallback;
        callbacks[1] = passwordCallback;

        try {
            handler.handle(callbacks);
        } catch ( Exception ex ) {
            throw new LoginException(
                "Failed to collect login data: "+ex.getMessage());
        }

        // A username the helper recognizes as a ticket is validated directly and never sent to the
        // login service; an invalid ticket fails the login instead of falling back to the
        // password.
        String username = nameCallback.getName();
        try {
            if ( ticket_helper.isTicket(m_secret, username) ) {
                if ( ticket_helper.isValid(m_secret, username) )
                    this.ticket = username;
                return this.ticket != null;
            }
        } catch ( UamsException ex ) {
            throw new LoginException(UamsException.getNestedMessage(ex));
        }

        // Only the name, the password and the two host names are supplied; the other fields are
        // null or zero.
        LoginInputData loginData = new LoginInputData(
            nameCallback.getName(),
            new UamsPasswordCredential(new String(passwordCallback.getPassword())),
            null,
            0L,
            localHost, accessHost,
            null
        );

        UamsLoginContext loginContext = loginSP.login(null, loginData).getLoginCtx();
        // A null context or any status other than COMPLETE leaves ticket null, and the login
        // fails.
        if ( loginContext != null &&
             (loginContext.getStatus()==UamsLoginContext.COMPLETE) ) {
            this.ticket = loginContext.getTicket();
            this.loginPerformed = true;
            return true;
        }

        return false;
    }

    public boolean commit() throws LoginException {

        if ( ticket == null )
            return false;

        Set principals = subject.getPrincipals();
        // The membership test relies on UamsPrincipalImpl equality, so a ticket principal already
        // on the subject is not added twice.
        UamsPrincipalImpl ticketPrincipal = new UamsPrincipalImpl(ticket);
        if ( principals.contains(ticketPrincipal) == false )
            principals.add(ticketPrincipal);

        return true;
    }

    public boolean abort() throws LoginException {

        // Nothing needs undoing when login found no ticket.
        if ( ticket == null )
            return true;
        
        Set principals = subject.getPrincipals();
        UamsPrincipalImpl ticketPrincipal = new UamsPrincipalImpl(ticket);
        if ( principals.contains(ticketPrincipal) == true )
            principals.remove(ticketPrincipal);

        return true;
    }

    public boolean logout() throws LoginException {
        // Tickets found on the subject or given as the username are not logged out here.
        if ( loginPerformed == false )
            return true;

        loginSP.logout(ticket);

        return true;
    }
}

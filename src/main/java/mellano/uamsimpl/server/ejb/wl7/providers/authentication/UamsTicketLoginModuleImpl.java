/*
 * JAAS login module that accepts a subject already holding a valid UAMS ticket as a principal
 * name. initialize takes the ticket helper and the principal-type setting from the options map.
 * login scans the subject's principals and keeps the first name the helper reports as valid, and
 * commit reports whether such a name was found. The module adds and removes no principals itself.
 */
package mellano.uamsimpl.server.ejb.wl7.providers.authentication;

import mellano.uams.UamsException;
import mellano.uams.UamsPrincipalImpl;
import mellano.uams.auth.UamsTicketHelper;

import java.security.Principal;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

public class UamsTicketLoginModuleImpl implements LoginModule {

    protected UamsTicketHelper ticket_helper = null;
    protected Subject subject = null;
    protected String ticket = null;
    protected Object m_secret = null;
    protected boolean use_uams_principal = true;

    public void initialize(
        Subject subject,
        CallbackHandler handler,
        Map sharedState,
        Map options ) {

        this.subject = subject;
        // These key strings must match the ones the provider module puts into the options map.
        ticket_helper = (UamsTicketHelper) options.get("ticket.helper");

        Boolean flag = (Boolean) options.get("use.uams.principal");
        // If the flag is absent, the default of true stays in place.
        if (flag != null)
            use_uams_principal = flag.booleanValue();
    }

    public boolean login() throws LoginException {

        if ( ticket_helper == null )
            throw new LoginException("UAMS ticket helper is null");

        Iterator it;
        // When true, only UamsPrincipalImpl principals are checked; otherwise every principal's
        // name is tried as a ticket.
        if ( use_uams_principal ) {
            Set principals = subject.getPrincipals(UamsPrincipalImpl.class);
            it = principals.iterator();
        } else {
            Set principals = subject.getPrincipals();
            it = principals.iterator();
        }
        while ( it.hasNext() ) {
            try {
                Principal principal = (Principal)it.next();
                // The first valid ticket wins and later principals are not examined; a helper
                // failure is rethrown as an Error rather than a LoginException.
                if ( ticket_helper.isValid(m_secret, principal.getName()) ) {
                    this.ticket = principal.getName();
                    return true;
                }
            } catch ( UamsException ex ) {
                ex.printStackTrace();
                throw new Error(UamsException.getNestedMessage(ex));
            }
        }

        return false;
    }

    public boolean commit() throws LoginException {

        if ( ticket == null )
            return false;

        return true;
    }

    public boolean abort() throws LoginException {
        return true;
    }

    public boolean logout() throws LoginException {
        return true;
    }
}

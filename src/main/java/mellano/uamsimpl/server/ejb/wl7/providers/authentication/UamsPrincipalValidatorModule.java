/*
 * Supplies WebLogic with a principal validator backed by a UAMS ticket helper. init looks up the
 * helper by name and then creates the validator, picking the logging variant when the inherited
 * toTrace flag is set. The validator reads the module's ticket_helper field each time it
 * validates, and terminate drops only the service reference.
 */
package mellano.uamsimpl.server.ejb.wl7.providers.authentication;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPrincipalImpl;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uamsimpl.shared.utils.trace.UamsTraceModule;

import java.security.Principal;

import weblogic.security.spi.PrincipalValidator;

/**
 * Principal validator implementation: a principal is valid when it is a UamsPrincipalImpl whose
 * name is a valid ticket of the ticket helper.
 */
public class UamsPrincipalValidatorModule extends UamsTraceModule {

    public static final String PN_TICKET_HELPER = "ticket.helper";

    protected UamsService service = null;
    protected UamsTicketHelper ticket_helper = null;

    public UamsModuleDescriptor introduce() {
        // Not implemented
        return null;
    }

    public void init(
        UamsModuleManagmentContext mgmtContext,
        UamsConfigProperties props )
    throws UamsOperationException {

        super.init(mgmtContext, props);

        // A missing property name raises UamsConfigurationException and a failed lookup raises
        // UamsOperationException; either one stops init before the service is created.
        String helperName = props.getString(PN_TICKET_HELPER, null);
        if ( helperName == null )
            throw new UamsConfigurationException("Not configured: "+PN_TICKET_HELPER);
        ticket_helper = (UamsTicketHelper) mgmtContext.lookup(helperName);
        if ( ticket_helper == null )
            throw new UamsOperationException("Ticket helper "+helperName+" was not found.");

        service = createService();
    }

    public void terminate()
    throws UamsOperationException {

        service = null;
    }

    public UamsService getService() {
        return service;
    }

    protected UamsService createService() {
        if (toTrace) {
            return new UamsTracePrincipalValidator();
        } else {
            return new UamsPrincipalValidator();
        }
    }

    protected class UamsPrincipalValidator
    implements PrincipalValidator, UamsService {

        /**
         * Cache filled by the first getPrincipalBaseClass call and returned on later calls.
         */
        Class uamsPrincipalImplClass;

        /**
         * Turns ClassNotFoundException into NoClassDefFoundError so callers need no checked
         * handling.
         */
        Class loadClass( String name ) {
            try {
                return Class.forName(name);
            } catch ( ClassNotFoundException e ) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }

        public Class getPrincipalBaseClass() {
            Class c = uamsPrincipalImplClass;
            if ( c != null )
                return c;
            c = loadClass("mellano.uams.UamsPrincipalImpl");
            uamsPrincipalImplClass = c;
            return c;
        }

        /**
         * Reports success without touching the principal, so signing adds nothing to it.
         */
        public boolean sign( Principal principal ) {
            return true;
        }

        public boolean validate( Principal principal )
        throws SecurityException {
            // Principals of any other type are rejected without asking the ticket helper.
            if ( !(principal instanceof UamsPrincipalImpl) )
                return false;
            try {
                // The helper is called with a null secret; a UamsException becomes a
                // SecurityException that carries its nested message.
                return ticket_helper.isValid(null, principal.getName());
            } catch ( UamsException ex ) {
                throw new SecurityException(UamsException.getNestedMessage(ex));
            }
        }
    }

    /**
     * Logs each call, with the principal passed in where there is one, and then delegates to the
     * plain validator.
     */
    protected class UamsTracePrincipalValidator
    extends UamsPrincipalValidator {

        private Class tracePrincipalValidatorClass;
        /**
         * Instance initializer: the class field is still null here, so the class is loaded by name
         * and only its name is kept for the log lines.
         */
        private String className; {
            Class clazz = tracePrincipalValidatorClass;
            if ( clazz == null ) {
                clazz = loadClass("mellano.uamsimpl.server.ejb.wl7.providers.authentication.UamsPrincipalValidatorModule$UamsTracePrincipalValidator");
                tracePrincipalValidatorClass = clazz;
            }
            className = clazz.getName();
        }

        public Class getPrincipalBaseClass() {
            DebugLog.log("N/A", className, "getPrincipalBaseClass", "");
            return super.getPrincipalBaseClass();
        }

        public boolean sign(Principal principal) {
            DebugLog.log("N/A", className, "sign", principal);
            return super.sign(principal);
        }

        public boolean validate(Principal principal)
        throws SecurityException {
            DebugLog.log("N/A", className, "validate", principal);
            return super.validate(principal);
        }
    }
}

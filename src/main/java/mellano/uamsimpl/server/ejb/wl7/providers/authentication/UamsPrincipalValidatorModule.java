package mellano.uamsimpl.server.ejb.wl7.providers.authentication;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsPrincipalImpl;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uamsimpl.shared.utils.trace.UamsTraceModule;

import java.security.Principal;

import weblogic.security.spi.PrincipalValidator;

/**
 * Principal validator implementation.
 */
public class UamsPrincipalValidatorModule extends UamsTraceModule {

    protected UamsService service = null;

    public UamsModuleDescriptor introduce() {
        // Not implemented
        return null;
    }

    public void init(
        UamsModuleManagmentContext mgmtContext,
        UamsConfigProperties props )
    throws UamsOperationException {

        super.init(mgmtContext, props);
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

        Class uamsPrincipalImplClass;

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

        public boolean sign( Principal principal ) {
            return true;
        }

        public boolean validate( Principal principal )
        throws SecurityException {
            return (principal instanceof UamsPrincipalImpl);
        }
    }

    protected class UamsTracePrincipalValidator
    extends UamsPrincipalValidator {

        private Class tracePrincipalValidatorClass;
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

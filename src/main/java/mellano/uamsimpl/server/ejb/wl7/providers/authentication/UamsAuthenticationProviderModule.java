/*
 * Builds a WebLogic authentication provider from UAMS module configuration. init looks up the
 * ticket helper, login service, principal validator and identity asserter by name through the
 * management context. It also reads the local host name and the login-module settings, then
 * creates the provider, and terminate drops these references. The provider is an inner class, so
 * it reads the module's fields whenever its methods run, not when it is created. WebLogic must
 * call initialize on it before asking for login-module entries, which pass the helper, login
 * service, hosts and principal setting to the JAAS login modules through an options map.
 */
package mellano.uamsimpl.server.ejb.wl7.providers.authentication;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uamsimpl.shared.utils.trace.UamsTraceModule;

import java.net.InetAddress;
import java.util.HashMap;

import javax.security.auth.login.AppConfigurationEntry;

import weblogic.management.security.ProviderMBean;
import weblogic.security.spi.AuthenticationProvider;
import weblogic.security.spi.IdentityAsserter;
import weblogic.security.spi.PrincipalValidator;
import weblogic.security.spi.SecurityServices;

public class UamsAuthenticationProviderModule extends UamsTraceModule {

    /**
     * PN_TICKET_HELPER, PN_USE_UAMS_PRINCIPAL and PN_LOGIN_SP are both configuration names and
     * options-map keys; the login modules read them back under the same literal strings, so
     * changing a value here breaks them.
     */
    public static final String PN_TICKET_HELPER = "ticket.helper";
    public static final String PN_USE_UAMS_PRINCIPAL = "use.uams.principal";
    public static final String PN_LOGIN_SP = "loginsp.service";
    public static final String PN_PRINCIPAL_VALIDATOR = "principal.validator";
    public static final String PN_IDENTITY_ASSERTER = "identity.asserter";
    /**
     * Used only as options-map keys, never read from configuration; both carry the host name found
     * at init.
     */
    public static final String PN_LOCAL_HOST = "local.host";
    public static final String PN_ACCESS_HOST = "access.host";
    public static final String PN_AUTHENTICATION_LOGIN_MODULE =
        "authentication.login.module";
    public static final String PN_IDENTITY_ASSERTION_LOGIN_MODULE =
        "identity_assert.login.module";
    public static final String PN_LOGIN_CONTROL_FLAG = "control.flag";

    public static final boolean DEFAULT_USE_UAMS_PRINCIPAL = true;
    /**
     * Class names handed to AppConfigurationEntry: the password module serves ordinary logins and
     * the ticket module serves identity assertion.
     */
    public static final String DEFAULT_AUTHENTICATION_LOGIN_MODULE =
        "mellano.uamsimpl.server.ejb.wl7.providers.authentication.UamsUserPwdLoginModuleImpl";
    public static final String DEFAULT_IDENTITY_ASSERTION_LOGIN_MODULE =
        "mellano.uamsimpl.server.ejb.wl7.providers.authentication.UamsTicketLoginModuleImpl";
    /**
     * Matched case-insensitively against the four JAAS control flags when the provider is
     * initialized.
     */
    public static final String DEFAULT_LOGIN_CONTROL_FLAG = "REQUIRED";

    protected UamsService service = null;
    protected UamsTicketHelper ticket_helper = null;
    protected UamsLoginSP loginSP = null;
    protected PrincipalValidator validator = null;
    protected IdentityAsserter asserter = null;
    protected String authn_login_module = null;
    protected String assert_login_module = null;
    protected String control_flag = null;
    protected String localHost = null;
    protected boolean use_uams_principal = DEFAULT_USE_UAMS_PRINCIPAL;

    public UamsModuleDescriptor introduce() {
        // Not implemented
        return null;
    }

    public void init(
        UamsModuleManagmentContext mgmtContext,
        UamsConfigProperties props )
    throws UamsOperationException {

        super.init(mgmtContext, props);

        // Each of these collaborators must be both configured and found: a missing name raises
        // UamsConfigurationException and a failed lookup raises UamsOperationException, so init
        // stops at the first gap and no service is created.
        String helperName = props.getString(PN_TICKET_HELPER, null);
        if ( helperName == null )
            throw new UamsConfigurationException("Not configured: "+PN_TICKET_HELPER);
        ticket_helper = (UamsTicketHelper) mgmtContext.lookup(helperName);
        if ( ticket_helper == null )
            throw new UamsOperationException("Ticket helper "+helperName+" was not found.");

        String logspName = props.getString(PN_LOGIN_SP, null);
        if ( logspName == null )
            throw new UamsConfigurationException("Not configured: "+PN_LOGIN_SP);
        loginSP = (UamsLoginSP) mgmtContext.lookup(logspName);
        if ( loginSP == null )
            throw new UamsOperationException("LoginSP "+logspName+" was not found.");

        String validatorName = props.getString(PN_PRINCIPAL_VALIDATOR, null);
        if ( validatorName == null )
            throw new UamsConfigurationException("Not configured: "+PN_PRINCIPAL_VALIDATOR);
        validator = (PrincipalValidator) mgmtContext.lookup(validatorName);
        if ( validator == null )
            throw new UamsOperationException("Principal validator "+validatorName+" was not found.");

        String asserterName = props.getString(PN_IDENTITY_ASSERTER, null);
        if ( asserterName == null )
            throw new UamsConfigurationException("Not configured: "+PN_IDENTITY_ASSERTER);
        asserter = (IdentityAsserter) mgmtContext.lookup(asserterName);

        try {
            // Resolved once here and reused for every login; if the local host cannot be resolved,
            // init fails with the cause's message nested in the error.
            localHost = InetAddress.getLocalHost().getHostName();
        } catch ( Exception e ) {
            String msg = UamsException.getNestedMessage("Failed to obtain host name: ", e);
            throw new UamsOperationException(msg);
        }

        // The remaining settings are optional and fall back to the defaults declared above.
        use_uams_principal = props.getBoolean(
            PN_USE_UAMS_PRINCIPAL, DEFAULT_USE_UAMS_PRINCIPAL
        );

        authn_login_module = props.getString(
            PN_AUTHENTICATION_LOGIN_MODULE, DEFAULT_AUTHENTICATION_LOGIN_MODULE
        );

        assert_login_module = props.getString(
            PN_IDENTITY_ASSERTION_LOGIN_MODULE, DEFAULT_IDENTITY_ASSERTION_LOGIN_MODULE
        );

        control_flag = props.getString(
            PN_LOGIN_CONTROL_FLAG, DEFAULT_LOGIN_CONTROL_FLAG
        );

        // Created last, after every field it reads has been set.
        service = createService();
    }

    /**
     * A provider still held by a caller sees null collaborators afterwards, because it reads these
     * fields live.
     */
    public void terminate()
    throws UamsOperationException {

        // Dispose the service
        service = null;

        // Release resources
        ticket_helper = null;
        loginSP = null;
        validator = null;
        asserter = null;
    }

    public UamsService getService() {
        return service;
    }

    /**
     * The inherited toTrace flag picks the logging subclass, which wraps every provider call in a
     * DebugLog entry.
     */
    protected UamsService createService() {
        if (toTrace) {
            return new UamsTraceAuthenticationProvider();
        } else {
            return new UamsAuthenticationProvider();
        }
    }

    /**
     * Exposes the module's settings to WebLogic as an AuthenticationProvider; its only state of
     * its own is the parsed control flag.
     */
    protected class UamsAuthenticationProvider
    implements AuthenticationProvider, UamsService {

        /**
         * Stays null until initialize runs; AppConfigurationEntry rejects a null flag with
         * IllegalArgumentException, so both configuration getters need initialize to have been
         * called first.
         */
        private AppConfigurationEntry.LoginModuleControlFlag controlFlag;

        public void initialize(
            ProviderMBean mbean,
            SecurityServices services ) {

            // For example "sufficient" and "SUFFICIENT" both map to SUFFICIENT, while any other
            // text, such as "MANDATORY", throws IllegalArgumentException.
            if ( control_flag.equalsIgnoreCase("REQUIRED") ) {
                controlFlag = AppConfigurationEntry.LoginModuleControlFlag.REQUIRED;
            } else if ( control_flag.equalsIgnoreCase("OPTIONAL") ) {
                controlFlag = AppConfigurationEntry.LoginModuleControlFlag.OPTIONAL;
            } else if ( control_flag.equalsIgnoreCase("REQUISITE") ) {
                controlFlag = AppConfigurationEntry.LoginModuleControlFlag.REQUISITE;
            } else if ( control_flag.equalsIgnoreCase("SUFFICIENT") ) {
                controlFlag = AppConfigurationEntry.LoginModuleControlFlag.SUFFICIENT;
            } else {
                throw new IllegalArgumentException("invalid flag value" + control_flag);
            }
        }

        public String getDescription() {
            return null;
        }

        public void shutdown() {
        }

        /**
         * Fills the options shared by both login entries; the boolean is wrapped because
         * UamsTicketLoginModuleImpl casts this value to Boolean.
         */
        protected void populateOptions( HashMap options ) {

            options.put(PN_TICKET_HELPER, ticket_helper);
            options.put(PN_LOGIN_SP, loginSP);
            options.put(PN_LOCAL_HOST, localHost);
            // The access host gets the same local host name, since no separate access host is
            // configured.
            options.put(PN_ACCESS_HOST, localHost);
            options.put(PN_USE_UAMS_PRINCIPAL, new Boolean(use_uams_principal));
        }

        public AppConfigurationEntry getLoginModuleConfiguration() {
            // A fresh map on each call keeps the assertion marker added by the other entry out of
            // this one.
            HashMap options = new HashMap();
            populateOptions(options);
            return new AppConfigurationEntry(
                authn_login_module, controlFlag, options
            );
        }

        public AppConfigurationEntry getAssertionModuleConfiguration() {
            HashMap options = new HashMap();
            populateOptions(options);

            // Apart from the module class, this marker is the only difference from the login
            // entry.
            options.put("IdentityAssertion", "true");

            return new AppConfigurationEntry(
                assert_login_module, controlFlag, options
            );
        }

        public PrincipalValidator getPrincipalValidator() {
            return validator;
        }

        public IdentityAsserter getIdentityAsserter() {
            return null;
        }
    }

    /**
     * Logs each provider call through DebugLog under this class's name and then delegates; the
     * validator and asserter getters log the returned value instead of an empty string.
     */
    protected class UamsTraceAuthenticationProvider
    extends UamsAuthenticationProvider {

        private Class traceProviderClass;
        /**
         * Instance initializer: traceProviderClass is still null when it runs, so the class is
         * loaded by name here and only its name is kept for the log lines.
         */
        private String className; {
            Class clazz = traceProviderClass;
            if ( clazz == null ) {
                clazz = loadClass("mellano.uamsimpl.server.ejb.wl7.providers.authentication.UamsAuthenticationProviderModule$UamsTraceAuthenticationProvider");
                traceProviderClass = clazz;
            }
            className = clazz.getName();
        }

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

        public void initialize(
            ProviderMBean mbean,
            SecurityServices services ) {

            DebugLog.log("N/A", className, "initialize", "");
            super.initialize(mbean, services);
        }

        public String getDescription() {
            DebugLog.log("N/A", className, "getDescription", "");
            return super.getDescription();
        }

        public void shutdown() {
            DebugLog.log("N/A", className, "shutdown", "");
            super.shutdown();
        }

        public AppConfigurationEntry getLoginModuleConfiguration() {
            DebugLog.log("N/A", className, "getLoginModuleConfiguration", "");
            return super.getLoginModuleConfiguration();
        }

        public AppConfigurationEntry getAssertionModuleConfiguration() {
            DebugLog.log("N/A", className, "getAssertionModuleConfiguration", "");
            return super.getAssertionModuleConfiguration();
        }

        public PrincipalValidator getPrincipalValidator() {
            PrincipalValidator res = super.getPrincipalValidator();
            DebugLog.log("N/A", className, "getPrincipalValidator", res);
            return res;
        }

        public IdentityAsserter getIdentityAsserter() {
            IdentityAsserter res = super.getIdentityAsserter();
            DebugLog.log("N/A", className, "getIdentityAsserter", res);
            return res;
        }
    }
}

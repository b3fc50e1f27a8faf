package mellano.uamsimpl.server.login.step.session;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.NonRFCBase64;
import mellano.uamsimpl.shared.utils.PrefixAdder;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Map;

/**
 * A login steps sub-chain module. It provides the session opening step and
 * establishes the session by doing so.
 * <ul>
 * <b>The module supportrd parameters</b>
 * <li>user.manager - the name of the user manager service. Must be configured
 * for the mayuse.context.user parameter to be false (or not configured).</li>
 * <li>session.ctrl.service - the name of the session manager service. Must be
 * configured for use by the servece to operate.</li>
 * <li>mayuse.context.user - a flag noting whethe4r the user object may be read
 * from the context session table or not. Default is false (=may not be read).</li>
 * <li>random.provider - the name of the random generator provider for use in
 * the session name generation functions. A null value will cause default
 * provider to be used. Default is null.</li>
 * <li>random.algorithm - the name of the random generator algorithm for use in
 * the session name generation functions. Default is "SHA1PRNG".</li>
 * <li>random.length - the length in bytes of the random session name. Default
 * is 12.</li>
 * <li>random.seed.length - the length of the random generator seed internally
 * needed by the random generator services. Default is 12.</li>
 * </ul>
 */
public class SessionStepModule extends AbstractStepModule {

    /**
     * The configuration property name for the user manager name:
     */
    public static final String PN_USER_MANAGER = "user.manager";

    /**
     * The configuration property name for the context user permittance:
     */
    public static final String PN_MAYUSE_CONTEXT_USER = "mayuse.context.user";

    /**
     * The default context user permittance:
     */
    public static final boolean DEFAULT_MAYUSE_CONTEXT_USER = false;

    /**
     * The configuration property name for the UamsSessionCtrlService name:
     */
    public static final String PN_SESSCTRL_SERVICE = "session.ctrl.service";

    /**
     * The configuration property name for the random number provider name:
     */
    public final String PN_RANDOM_PROVIDER_NAME = "random.provider";

    /**
     * The default name of the random number provider name:
     */
    protected String DEFAULT_RANDOM_PROVIDER_NAME = null;

    /**
     * The configuration property name for the random number algorythm name:
     */
    public final String PN_RANDOM_ALGORITHM_NAME = "random.algorithm";

    /**
     * The default name of the random number algorythm name:
     */
    protected String DEFAULT_RANDOM_ALGORITHM = "SHA1PRNG";

    /**
     * The configuration property name for the random number length:
     */
    public final String PN_RANDOM_LENGTH = "random.length";

    /**
     * The default random number length:
     */
    protected int DEFAULT_RANDOM_LENGTH = 12;

    /**
     * The configuration property name for the random generator seed length:
     */
    public final String PN_SEED_LENGTH = "random.seed.length";

    /**
     * The default random generator seed length:
     */
    protected int DEFAULT_SEED_LENGTH = 12;

    /**
     * The current random generator object:
     */
    protected SecureRandom randomGen = null;

    /**
     * The configured random number length:
     */
    protected int randomLength;

    /**
     * The session manafgement service reference:
     */
    protected UamsSessionCtrlService sessionService = null;

    /**
     * The authentication secret for UAMS resources:
     */
    protected Object m_secret = null;

    /**
     * The user manager service reference:
     */
    protected UamsObjectManager userManager = null;

    /**
     * The value of the context user permittance:
     */
    protected boolean mayuserCtxUser;

    /**
     * @see mellano.uamsimpl.shared.login.step.AbstractStepModule#init(UamsModuleManagmentContext,
     *      UamsConfigProperties)
     */
    public void init(UamsModuleManagmentContext ctx, UamsConfigProperties cfg) throws UamsOperationException {

        // Base-class initialization runs before this module reads any of its own properties.
        super.init(ctx, cfg);

        // Extract the properties :
        String sessServiceName = cfg.getString(PN_SESSCTRL_SERVICE, null);

        // A missing session control service name fails init. This lets login, commit, rollback and
        // logout use sessionService without a null check.
        if (sessServiceName == null) {
            throw new UamsConfigurationException("Session control service not configured : " + PN_SESSCTRL_SERVICE);
        }

        sessionService = (UamsSessionCtrlService)ctx.lookup(sessServiceName);

        // A name that resolves to nothing is also a configuration failure rather than a later null
        // reference.
        if (sessionService == null) {
            throw new UamsConfigurationException("Session control service " + sessServiceName + " was not found.");
        }

        // This flag must be read before the user manager check, because it decides whether a user
        // manager is required at all.
        mayuserCtxUser = cfg.getBoolean(PN_MAYUSE_CONTEXT_USER, DEFAULT_MAYUSE_CONTEXT_USER);

        String userManagerName = cfg.getString(PN_USER_MANAGER, null);

        // At least one source of the user must exist: a configured user manager name, or
        // permission to take the user from the login context.
        if (userManagerName == null && !mayuserCtxUser) {
            throw new UamsConfigurationException("User manager service not configured : " + PN_USER_MANAGER);
        }

        if (userManagerName != null) {
            userManager = (UamsObjectManager)ctx.lookup(userManagerName);
            
            // When the context user is allowed, a user manager that cannot be found is tolerated
            // and userManager stays null.
            if (userManager == null && !mayuserCtxUser) {
                throw new UamsConfigurationException("User manager service " + userManagerName + " was not found.");
            }
        }

        // The random generator is set up only after both service references have been resolved.
        initSessionNamesGenerator(ctx, cfg);

    }

    /**
     * Initialize the session manager properties by extarcting the random
     * generator parameters :
     * 
     * @param ctx -
     *            the context reference to extact service references by names
     * @param cfg -
     *            the properties to extract the parameters from
     * @throws UamsOperationException -
     *             thrown on error
     */
    protected void initSessionNamesGenerator(UamsModuleManagmentContext ctx, UamsConfigProperties cfg)
            throws UamsOperationException {

        // Session IDs length :
        randomLength = cfg.getInt(PN_RANDOM_LENGTH, DEFAULT_RANDOM_LENGTH);

        // A null provider name, which is the default, selects the platform's default provider for
        // the algorithm.
        String sGeneratorName = cfg.getString(PN_RANDOM_PROVIDER_NAME, DEFAULT_RANDOM_PROVIDER_NAME);
        String sAlgorithmName = cfg.getString(PN_RANDOM_ALGORITHM_NAME, DEFAULT_RANDOM_ALGORITHM);

        // Initialize random number generator :
        try {
            if (sGeneratorName == null) {
                randomGen = SecureRandom.getInstance(sAlgorithmName);
            } else {
                randomGen = SecureRandom.getInstance(sAlgorithmName, sGeneratorName);
            }
        } catch (Exception e) {
            // An unknown algorithm or provider fails init here, so the steps never run with a null
            // randomGen.
            throw new UamsOperationException(UamsException.getNestedMessage(e));
        }

        int seedLength = cfg.getInt(PN_SEED_LENGTH, DEFAULT_SEED_LENGTH);
        // Seed bytes come from the generator's own seed source, 12 by default. With SecureRandom,
        // setSeed adds to the existing seed rather than replacing it.
        byte[] seed = randomGen.generateSeed(seedLength);
        randomGen.setSeed(seed);

    }

    /**
     * @see mellano.uamsimpl.shared.login.step.AbstractStepModule#terminate()
     */
    public void terminate() throws UamsOperationException {
        // Base termination runs first, then the service and generator references are released. The
        // steps depend on them, so they are not usable after this.
        super.terminate();

        sessionService = null;
        randomGen = null;
        userManager = null;
    }

    /**
     * Introducing the steps implementation. Must be implemented by the plug-in:
     * 
     * @return the service itself cast to UamsService interface
     * @see mellano.uamsimpl.shared.login.step.AbstractStepModule#createService()
     */
    protected UamsService createService() {
        // Each call returns a new step object that reads this module's configured fields.
        return new SessionStep();
    }

    /**
     * SessionStep - a login steps sub-chain module step supplied step -
     * generates and establishes a session based on context data.
     */
    protected class SessionStep extends AbstractStepModule.AbstractStep {

        /**
         * Protected constructor:
         */
        protected SessionStep() {
            super();
        }

        /**
         * @see mellano.uamsimpl.shared.login.step.AbstractStepModule.AbstractStep#login(StepLoginContext,
         *      UamsLoginInputData)
         */
        public UamsLoginSPResponse login(StepLoginContext ctx, UamsLoginInputData inData) {

            try {

                // Generate session name and retrieve user tabe ref if needed:
                String sessionName = generateSessionName(inData);
                // This is the shared state table of the login chain. Below it is the source of
                // "login.props".
                Hashtable stateRef = getSharedState(ctx);

                /* if user was extracted by the authentication step, use it: */
                UamsUser user = null;

                // With the context user allowed, an earlier step must have stored the user under
                // "login.user". If it is missing, the login fails with status 3 through the catch
                // below.
                if (mayuserCtxUser) {
                    user = (UamsUser)getSharedState(ctx).get("login.user");

                    if (user == null) {
                        throw new UamsOperationException("User object was not found in login context.");
                    }
                } else {
                    // Otherwise the user is read from the user manager by the input login name.
                    if (userManager != null) {
                        user = (UamsUser)userManager.getObject(m_secret, inData.getName());
                    } else {
                        new SPResponse(setStatus(ctx, UamsLoginContext.FAILURE),
                                new UamsConfigurationException("User manager is not configured and no context user is allowed."));
                    }
                }

                // The login policy properties come from shared state and are passed to openSession
                // as they are found.
                UamsPropertiesReader loginPoliciesReader = (UamsPropertiesReader)stateRef.get("login.props");

                // Open session :
                UamsSession session = sessionService.openSession(m_secret, sessionName, user, loginPoliciesReader);

                // Set session attributes
                session.setFlags(4L);

                // Each optional input value becomes a session property only when present. An
                // absent host or target leaves that property unset.
                if (inData.getClientHost() != null) {
                    session.setProperty("clientHost", inData.getClientHost());
                }

                if (inData.getAccessPointHost() != null) {
                    session.setProperty("accessHost", inData.getAccessPointHost());
                }

                if (inData.getTarget() != null) {
                    session.setProperty("userDomain", inData.getTarget());
                }

                // And set it :
                sessionService.setSession(m_secret, session);
                // The session name becomes the ticket only after setSession succeeds. If any
                // earlier call throws, no ticket is set, and rollback has nothing to close.
                setTicket(ctx, sessionName);

            } catch (UamsException e) {
                // Any UamsException in this step is logged and reported as status 3, and the chain
                // does not move on to the next step.
                DebugLog.log("N/A", e);
                return new SPResponse(setStatus(ctx, UamsLoginContext.FAILURE), e);
            }

            // Move to next processing part :
            return super.login(ctx, inData);

        }

        /**
         * @see mellano.uamsimpl.shared.login.step.AbstractStepModule.AbstractStep#logout(String, Map)
         */
        public boolean logout(String ticket, Map stateRef) {
            // A failure to close the session is reported as false rather than thrown.
            try {
                sessionService.closeSession(m_secret, ticket);
            } catch (UamsException e) {
                DebugLog.log("N/A", e);
                return false;
            }

            return true;
        }

        /**
         * @see mellano.uamsimpl.shared.login.step.AbstractStepModule.AbstractStep#commit(StepLoginContext)
         */
        public boolean commit(StepLoginContext ctx) throws UamsException {


            // The session is found by the ticket that login set.
            UamsSession sess = sessionService.getSession(m_secret, ctx.getTicket());

            // This clears flag 4, which login set when the session was opened. The changed session
            // must be stored back with setSession to take effect.
            sess.clearFlags(4L);

            sessionService.setSession(m_secret, sess);

            return true;
        }

        /**
         * @see mellano.uamsimpl.shared.login.step.AbstractStepModule.AbstractStep#rollback(StepLoginContext)
         */
        public boolean rollback(StepLoginContext ctx) throws UamsException {

            // A null ticket means login never reached setTicket, so there is no session to close.
            // If closeSession throws, the ticket is left as it was.
            if (ctx.getTicket() != null) {
                sessionService.closeSession(m_secret, ctx.getTicket());
            }

            setTicket(ctx, null);
            return true;
        }

        /**
         * Generate a new random session name returning the random local part in
         * characters :
         * 
         * @param inData -
         *            the login input data object
         * @return the new session ticket
         * @throws UamsException -
         *             thrown on error
         */
        protected String generateSessionName(UamsLoginInputData inData) throws UamsException {

            // One buffer is reused for every attempt. The default 12 bytes give 96 random bits per
            // name before encoding and prefixing.
            byte [] array = new byte[randomLength];
            String sessionName = null;
            
            // The loop retries until a name is unused. A UamsNotFoundException from getSession is
            // the only normal exit, so an existing name causes another draw, and any other
            // UamsException propagates to the caller.
            for (;;) {
                randomGen.nextBytes(array);
                sessionName = PrefixAdder.addPrefix(NonRFCBase64.encode(array));

                try {
                    sessionService.getSession(null, sessionName);
                } catch (UamsNotFoundException e) {
                    return sessionName;
                }
            }
        }

        /**
         * Set these standard properties of the session :
         * <ul>
         * <li>userDomain - the input data target object</li>
         * <li>clientHost - the input data client host address</li>
         * <li>accessHost - the input data access point host address</li>
         * </ul>
         * 
         * @param session -
         *            the session to set the properties into
         * @param ctx -
         *            the login context to retrieve properties from
         * @param inData -
         *            the login input data to get properties from :
         */
        protected void setSessionProps(UamsSession session, UamsLoginContext ctx, UamsLoginInputData inData) {

            String userDomain = inData.getTarget();

            if (userDomain != null && !userDomain.equals("")) {
                session.setProperty("userDomain", userDomain);
            }

            session.setProperty("clientHost", inData.getClientHost());
            session.setProperty("accessHost", inData.getAccessPointHost());

        }
    }

}

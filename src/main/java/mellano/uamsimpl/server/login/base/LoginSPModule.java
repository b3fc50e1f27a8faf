/*
 * Implements a login service provider. init resolves the authentication, ticket-helper,
 * session-control, profile and user-manager services by their configured names and seeds a
 * SecureRandom, and the inner LoginSP uses them on each call. login passes any authentication
 * context kept in the caller's profile under "AuthCtxKey" back to authenticate, then dispatches on
 * the status it gets. A completed authentication opens and stores a session under a fresh random
 * name and fetches its profile, while rejection and continue-needed return contexts carrying the
 * authentication result for the next call. Events are reported only when an event bundle is
 * configured, and init must run before any LoginSP call because every handler reads the fields it
 * sets.
 */
package mellano.uamsimpl.server.login.base;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsOptimisticLockException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uams.auth.UamsAuthenticationService;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.login.UamsProfileService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.sessionctrl.SessionConstraintViolationException;
import mellano.uamsimpl.shared.log.UamsEvents;
import mellano.uamsimpl.shared.login.AuthReason;
import mellano.uamsimpl.shared.login.ConstraintReason;
import mellano.uamsimpl.shared.login.CredChangeNotVerifiedAdditionalData;
import mellano.uamsimpl.shared.login.CredExpiredRespAdditionalData;
import mellano.uamsimpl.shared.login.LoginContext;
import mellano.uamsimpl.shared.login.OptimisticLockReason;
import mellano.uamsimpl.shared.login.RejectReason;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.utils.NonRFCBase64;
import mellano.uamsimpl.shared.utils.PrefixAdder;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class LoginSPModule extends UamsAbstractModule
{

	/**
	 * Configuration keys read in init; each required service key names an object looked up in the
	 * module context, and a missing value makes init throw UamsConfigurationException.
	 */
	public static final String PN_AUTH_N_SERVICE     = "authentication.service.name";

	/**
	 * Read as an int; the level is used whenever a session carries no parseable "AuthLevelKey"
	 * property.
	 */
	public static final String PN_DEFAULT_AUTHN_LEVEL   = "authentication.default.level";

	public static final String PN_SESSCTRL_SERVICE   = "session_ctrl.service.name";

	public static final String PN_PROFILE_SERVICE    = "profile.service.name";

	public static final String PN_USER_MANAGER_SERVICE = "usersmanager.service.name";

	public static final String PN_TICKET_HELPER_SERVICE = "ticket_helper.service.name";


	/**
	 * Optional key: when it is absent logEvents stays null and all event reporting is skipped.
	 */
	public static final String PN_EVENT_BUNDLE = "event.bundle";

	/**
	 * Keys and defaults for the session-name generator; a null provider name selects
	 * SecureRandom.getInstance(algorithm) without naming a provider.
	 */
	public final String PN_RANDOM_PROVIDER_NAME       = "login.random.provider";
	protected String DEFAULT_RANDOM_PROVIDER_NAME     = null;

	public final String PN_RANDOM_ALGORITHM_NAME      = "login.random.algorithm";
	protected String DEFAULT_RANDOM_ALGORITHM         = "SHA1PRNG";

	public final String PN_RANDOM_LENGTH       = "login.random.length";
	/**
	 * Number of random bytes drawn per session name, before encoding and prefixing.
	 */
	protected int DEFAULT_RANDOM_LENGTH        = 12;

	public final String PN_SEED_LENGTH       = "login.random.seed.length";
	protected int DEFAULT_SEED_LENGTH        = 12;

	// ===============================================================================================
	// =============================== Data members ==================================================
	// ===============================================================================================
	protected SecureRandom    randomGen       = null;
	/**
	 * Set from PN_RANDOM_LENGTH in initSessionNamesGenerator and used as the buffer size in
	 * generateSessionName.
	 */
	protected int             randomLength;

	protected UamsAuthenticationService	authNService = null;
	/**
	 * Filled in init from PN_DEFAULT_AUTHN_LEVEL, falling back to DEFAULT_AUTH_LEVEL, so it is 1
	 * when unconfigured.
	 */
	protected int defaultAuthLevel  = -1;
	//This is default because if it fails to get the leve from the profile
	protected int DEFAULT_AUTH_LEVEL = 1;

	protected UamsSessionCtrlService    sessionService   = null;
	protected UamsProfileService        profileService   = null;
	protected UamsObjectManager         usersManager     = null;
    protected UamsTicketHelper          tHelperService  = null;

	protected UamsEvents logEvents = null;

	/**
	 * Passed as the first argument to the session-control, ticket-helper and object-manager calls
	 * of LoginSP, except the existence check in generateSessionName, which passes null.
	 */
	protected Object m_secret = null;

	protected mellano.uams.module.UamsConfigProperties moduleProps = null;
    /**
     * Kept so fetchUser can look up a per-target object manager by name after init.
     */
    protected UamsModuleManagmentContext moduleCtx = null;
	/**
	 * Built during field initialization, before any constructor body runs; an override of
	 * createService therefore runs before a subclass's own fields are initialized.
	 */
	protected UamsService service = createService();

	public UamsModuleDescriptor introduce()
	{
		return null;
	}

	/**
	 * Drops the service references, so getService returns null afterwards; randomGen and the
	 * configuration values are kept.
	 */
	public void terminate() throws UamsOperationException
	{
		authNService   = null;
		sessionService = null;
		profileService = null;
		usersManager   = null;

        tHelperService = null;
		logEvents      = null;

		service        = null;
	}

	public UamsService getService()
	{
		return service;
	}

	/**
	 * Each required service is resolved the same way: a missing name gives
	 * UamsConfigurationException, a failed lookup gives UamsOperationException, and the cast fails
	 * if the object has another type. Fields assigned before a failure keep their values.
	 */
	public void init(UamsModuleManagmentContext moduleCtx, mellano.uams.module.UamsConfigProperties moduleProps)
	throws UamsOperationException
	{
        this.moduleProps = moduleProps;
        this.moduleCtx = moduleCtx;

		UamsOperationException ex = null;

		String serviceName = null;
		Object uamsObj = null;

		serviceName = moduleProps.getString(PN_AUTH_N_SERVICE, null);
		if (serviceName == null) throw new UamsConfigurationException("not configured: "+PN_AUTH_N_SERVICE);
		uamsObj = moduleCtx.lookup(serviceName);
		if (uamsObj == null) throw new UamsOperationException("AuthN service not found: "+serviceName);
        authNService = (UamsAuthenticationService) uamsObj;

        serviceName = moduleProps.getString(PN_TICKET_HELPER_SERVICE, null);
        if (serviceName == null) throw new UamsConfigurationException("not configured: "+PN_TICKET_HELPER_SERVICE);
        uamsObj = moduleCtx.lookup(serviceName);
        if (uamsObj == null) throw new UamsOperationException("TicketHelper service not found: "+serviceName);
        tHelperService = (UamsTicketHelper) uamsObj;

        serviceName = moduleProps.getString(PN_EVENT_BUNDLE, null);
        // The bundle itself is optional, but a configured name that resolves to nothing stops
        // init.
        if (serviceName != null) {
        	logEvents = (UamsEvents) UamsLogEventBundle.getBundle(serviceName);
        	if (logEvents == null) throw new UamsOperationException("LogEvents bundle not found: "+serviceName);
		}

        defaultAuthLevel = moduleProps.getInt(PN_DEFAULT_AUTHN_LEVEL, DEFAULT_AUTH_LEVEL);

        serviceName = moduleProps.getString(PN_SESSCTRL_SERVICE, null);
        if(serviceName == null) throw new UamsConfigurationException("not configured: "+PN_SESSCTRL_SERVICE);
        uamsObj = moduleCtx.lookup(serviceName);
        if(uamsObj == null) throw new UamsOperationException("SessCtrl service not found: "+serviceName);
		sessionService = (UamsSessionCtrlService)uamsObj;

		serviceName = moduleProps.getString(PN_PROFILE_SERVICE, null);
		if (serviceName == null) throw new UamsConfigurationException("not configured: "+PN_PROFILE_SERVICE);
		uamsObj = moduleCtx.lookup(serviceName);
		if (uamsObj == null) throw new UamsOperationException("not found: "+serviceName);
		profileService = (UamsProfileService)uamsObj;

        serviceName = moduleProps.getString(PN_USER_MANAGER_SERVICE, null);
        if (serviceName == null) throw new UamsConfigurationException("not configured: "+PN_USER_MANAGER_SERVICE);
        uamsObj = moduleCtx.lookup(serviceName);
        if (uamsObj == null) throw new UamsOperationException("not found: "+serviceName);
        usersManager = (UamsObjectManager)uamsObj;

		// Generator failures, such as an unknown algorithm or provider, are printed and rethrown
		// wrapped in UamsOperationException.
		try
		{
			initSessionNamesGenerator(moduleCtx, moduleProps);
		}
		catch(Exception e)
		{
            ex = new UamsOperationException(UamsException.getNestedMessage("failed to init Sessnames generator: ", e));
            System.out.println(ex.getMessage());
            throw ex;
		}

 		return;
	}

	protected void	initSessionNamesGenerator(UamsModuleManagmentContext mgmtCtx, UamsConfigProperties moduleProps)
		throws Exception
	{

		randomLength = moduleProps.getInt(PN_RANDOM_LENGTH, DEFAULT_RANDOM_LENGTH);

		String providerName = moduleProps.getString(PN_RANDOM_PROVIDER_NAME, DEFAULT_RANDOM_PROVIDER_NAME);
		String algorithm = moduleProps.getString(PN_RANDOM_ALGORITHM_NAME, DEFAULT_RANDOM_ALGORITHM);


		randomGen   = providerName == null ?	SecureRandom.getInstance(algorithm) :
												SecureRandom.getInstance(algorithm, providerName);

		// generate random seed and set it

		int seedLength  = moduleProps.getInt(PN_SEED_LENGTH, DEFAULT_SEED_LENGTH);
		// Draws seedLength fresh seed bytes (12 by default) and feeds them through setSeed before
		// the first nextBytes call.
		byte[] seed = randomGen.generateSeed(seedLength);
		randomGen.setSeed(seed);

	    return;
	}

	/**
	 * Factory hook for the object getService returns; a subclass can return its own LoginSP
	 * variant.
	 */
	protected UamsService createService()
	{
		return new LoginSP();
	}


	// ===============================================================================================
	// ========================== The sampler implementation of UamsLoginSP ==========================
	// ===============================================================================================
	public class LoginSP implements UamsLoginSP
	{
		protected LoginSP()
		{
		}

		/**
		 * The caller's login context supplies any earlier authentication context, so a call after
		 * CONTINUE_NEEDED resumes that exchange. CONTINUE_NEEDED responses are returned without
		 * any event being reported.
		 */
		@Override
        public UamsLoginSPResponse login(UamsLoginContext loginCtx, UamsLoginInputData inData)
		{
			UamsLoginSPResponse  resp = null;

			UamsAuthenticationContext authNCtx = getAuthCtx(loginCtx);
			String target = inData.getTarget();
			// An empty target is treated like null, so "" and null both reach authenticate as
			// null.
			target = target != null ? ("".equals(target) ? null : target) : null;

			UamsAuthenticationContext result = authNService.authenticate(authNCtx, inData.getName(), inData.getCredential(),
					target, inData.getRequestedFlags(), 0, inData.getIndata());

			// The code which follows may be done via inheritance
			// (if we create abstract class implementing UamsLoginService and this class will implement only this
			// heandlers and callbacks)

			switch(result.getStatus())
			{
			case UamsAuthenticationContext.REJECTED: // rejected
				resp = handleRejectedAuth(loginCtx, inData, result);
				break;
			case UamsAuthenticationContext.COMPLETE: // authenticated
				resp = handleCompleteAuth(loginCtx, inData, result);
				break;
			case UamsAuthenticationContext.FAILURE: // failed
				// A failed authentication carries its exception as out-data, which becomes the
				// payload of the failure response.
				UamsException outData = (UamsException)result.getOutData();
				resp = new SPResponse(LoginContext.FAILURE_CTX, outData);
				break;
			case UamsAuthenticationContext.CONTINUE_NEEDED: // continue needed
				resp = handleContNeededAuth(loginCtx, inData, result);
				break;
			}

			//Reporting
			UamsLoginContext ctx = resp.getLoginCtx();
			// Reporting follows the response's context rather than the authentication status, so a
			// completed authentication whose session setup failed is reported by the status of the
			// response it produced.
			switch(ctx.getStatus()) {
			case UamsLoginContext.COMPLETE: // authenticated
				reportSuccessLogin(ctx.getTicket(), inData); break;
			case UamsLoginContext.FAILURE: // failed
			case UamsLoginContext.REJECTED: // rejected
				// The response context is passed, so the reported ticket and status are those
				// of the current result.
				reportFailedLogin(ctx, inData); break;
			}

			return resp;
		}

		@Override
        public boolean  isValidTicket(String ticket)
		{
			try {
				// Validity is decided entirely by the ticket helper; a UamsException from it is
				// printed and rethrown as an Error, so callers never receive it as false.
				return tHelperService.isValid(m_secret, ticket);
			} catch (UamsException e) {
				// This should not happen
				e.printStackTrace();
				throw new Error(UamsException.getNestedMessage(e));
			}
		}

		/**
		 * Returns true only when closeSession succeeds; an unknown ticket (UamsNotFoundException)
		 * or any other exception gives false. When events are configured the session is fetched
		 * before closeSession so the user name for the logout event is read while it is still
		 * open.
		 */
		@Override
        public boolean  logout(String ticket)
		{
			try {
				UamsSession session = null;
				if(logEvents != null)
					session	= sessionService.getSession(m_secret, ticket);
				sessionService.closeSession(m_secret, ticket);

				//Reporting
				if(logEvents != null)
					reportLogOut(session.getUserName(), ticket);

			} catch (UamsNotFoundException e) {
				return false;
			} catch (Exception e) {
				System.out.println("=========================================");
				System.out.println("LoginSP.logout() : unexpected failure: "+e);
				e.printStackTrace();
				System.out.println("=========================================");
				return false;
			}

			return true;
		}

		/**
		 * The result is stored in the profile under "AuthCtxKey" so getAuthCtx can hand it back to
		 * authenticate on the next call. An optimistic-lock failure gets its own reason; every
		 * other rejection carries the user status bits in an AuthReason.
		 */
		protected UamsLoginSPResponse handleRejectedAuth(UamsLoginContext ctx, UamsLoginInputData inData, UamsAuthenticationContext result)
		{
			// retrieve optional data and do something
			Hashtable profile = new Hashtable(1);
			profile.put("AuthCtxKey", result);

			LoginContext logCtx = new LoginContext(UamsLoginContext.REJECTED, 0, result.getUserStatus(), null, profile);
			RejectReason rejctRsn = null;
			if(!(result.getOutData() instanceof UamsOptimisticLockException))
				rejctRsn = new AuthReason(result.getUserStatus());
			else
				rejctRsn = new OptimisticLockReason();
			return new SPResponse(logCtx,rejctRsn );
		}

		/**
		 * Checks user status bits in order: 0x200 or 0x800 set yields
		 * CredExpiredRespAdditionalData, otherwise 0x20 yields
		 * CredChangeNotVerifiedAdditionalData, otherwise there is no additional data. For example
		 * a status of 0x220 matches the first test, so the 0x20 branch is never reached for it.
		 */
		protected UamsLoginSPResponse  handleContNeededAuth(UamsLoginContext ctx, UamsLoginInputData inData, UamsAuthenticationContext result)
		{
		    Hashtable profile = new Hashtable();
		    UamsLoginContext lCtx;
		    Object resData = null;

		    profile.put("AuthCtxKey", result);

		    lCtx = new LoginContext(UamsLoginContext.CONTINUE_NEEDED, 0, result.getUserStatus(),
		    		null, profile);

		    // retrieve optional data and do something
		    // 1. check the reason of continue
		    if((result.getUserStatus() & 0x200L) != 0 ||
		       (result.getUserStatus() & 0x800L) != 0)
		        // 2. Fill the results structure with key to change the credential related data
		        resData = new CredExpiredRespAdditionalData();

		    else if((result.getUserStatus() & 0x20L) != 0)
		            resData = new CredChangeNotVerifiedAdditionalData();


		    return new SPResponse(lCtx, resData);
		}

		/**
		 * Steps run in a fixed order: pick an unused session name, open the session with the login
		 * data as its properties, write connection properties onto it, hand it back to the session
		 * service, then derive the auth level and fetch the profile. A constraint violation yields
		 * a rejection carrying the fired constraint; any other setup failure or a profile failure
		 * closes the session if it was opened and returns a failure context.
		 */
		protected UamsLoginSPResponse  handleCompleteAuth(UamsLoginContext ctx, UamsLoginInputData inData, UamsAuthenticationContext result)
		{
		    String sessionName;
		    UamsSession session = null;
		    int authLevel;
		    Hashtable profile;

		    sessionName = generateSessionName(inData);

		    HashMap map = new HashMap();

		    populateData(map, ctx, inData, result);
		// Read-only view over map for openSession; getProperty with a default also substitutes the
		// default when a key is mapped to null.
		UamsPropertiesReader sessionProperties = new UamsPropertiesReader(){
		    	Map props = map;
				@Override
                public Object getProperty(String key)
				{
					return props.get(key);
				}
				@Override
                public Object getProperty(String key, Object defaultValue)
				{
					Object o = props.get(key);
					o = o == null ? defaultValue : o;
					return o;
				}
			};

	try {
				String target = inData.getTarget();
				UamsUser user = fetchUser(inData.getName(), target);
				session = sessionService.openSession(m_secret, sessionName, user, sessionProperties);
				setSessionProps(session, ctx, inData, result);
	   		    // Called after setSessionProps so the session passed back already holds
	   		    // userDomain, ticket and the host values.
	   		    sessionService.setSession(m_secret, session);
			} catch (SessionConstraintViolationException e) {
				return new SPResponse(SPResponse.DEFAULT_REJECTED.getLoginCtx(),
						                    new ConstraintReason(e.getFiredConstraint(), e.getRelevantData()));
			}catch(Exception e) {
				System.out.println("=========================================");
				System.out.println("unexpected failure: "+e);
				e.printStackTrace();
				System.out.println("=========================================");
				if(session != null) try {sessionService.closeSession(m_secret, sessionName);} catch(Exception e1) {}
				return new SPResponse(LoginContext.FAILURE_CTX, e);
			}

		    // Populate profile data
		    String authLevStr  = (String) session.getProperty("AuthLevelKey");
		    // Example: "3" gives level 3, while "high" fails to parse and, like a missing
		    // property, falls back to defaultAuthLevel.
		    if(authLevStr != null) try {
		    	authLevel = Integer.parseInt(authLevStr);
		    } catch(NumberFormatException nf) {
		    	System.out.println("failed to parse auth level: "+authLevStr+"  Setting default: "+defaultAuthLevel);
            	authLevel = defaultAuthLevel;
            }
            else authLevel = defaultAuthLevel;

		    try
		    {
		        profile = createProfile(sessionName);
		    }
		    catch(Exception e)
		    {
		        // report error
		    	System.out.println("profile service failed : "+e);
		    	e.printStackTrace();
		        try {sessionService.closeSession(m_secret, sessionName);}catch(Exception e1) {}
		        return new SPResponse(LoginContext.FAILURE_CTX, e);
		    }


		   UamsLoginContext context = new LoginContext(UamsLoginContext.COMPLETE, authLevel,
				   							result.getUserStatus(), sessionName, profile);

		    return new SPResponse(context);
		}

		/**
		 * Draws randomLength bytes, encodes them with NonRFCBase64 and adds the PrefixAdder
		 * prefix, repeating while the session lookup returns normally, which means the name is
		 * taken. Any exception from the lookup ends the loop, not only a not-found one, and the
		 * same byte buffer is refilled on each pass.
		 */
		protected String generateSessionName(UamsLoginInputData inData)
		{
		    String sessionName;
		    byte[] randBytes;

		    randBytes   = new byte[randomLength];
		    sessionName = null;

		    do{
		    	randomGen.nextBytes(randBytes);

		    	// It's possible to add other information codded in byte array here
		    	// for example we may to encode request ProcessID here to garantee uniqness and so on

                // The idea is to add a prefix to show that this ssessionId belongs to the LoginSPModule,
                // basically we'll add another byte to the random bytes, but at the begening for
                // aesthetic reasons.
                // The question is if this will conflict with the application determination of the prefix.

                sessionName = PrefixAdder.addPrefix(NonRFCBase64.encode(randBytes));

    		    //Check that the session does not yet exist
    		    try {
    		      sessionService.getSession(null, sessionName);
    		    } catch (Exception e) {
    		    	break;
    		    }
		    }while(true);

		    return sessionName;
		}

		/**
		 * Becomes the session's property map: the input data, the authentication result and a
		 * fresh empty map under "ComArea" for each session.
		 */
		protected void populateData(Map map, UamsLoginContext logCtx, UamsLoginInputData inData, UamsAuthenticationContext result)
		{
			map.put("InDataKey", inData);
			map.put("AuthCtxKey", result);
			map.put("ComArea", new HashMap());
		}

		/**
		 * userDomain is set only for a non-empty target, and a null authentication ticket is
		 * stored as an empty string. The host values saved here are read back by
		 * reportSuccessLogin.
		 */
		protected void setSessionProps(UamsSession session, UamsLoginContext logCtx, UamsLoginInputData inData,
									   UamsAuthenticationContext authNCtx)
		{
			String target = inData.getTarget();
			if(target != null && !target.equals(""))
				session.setProperty("userDomain", target);

			session.setProperty("ticket", authNCtx.getTicket() == null ?  "" : authNCtx.getTicket());
			session.setProperty("clientHost", inData.getClientHost());
			session.setProperty("accessHost", inData.getAccessPointHost());
		}

		@SuppressWarnings("deprecation")
		protected UamsUser fetchUser(String name, String target) throws UamsException
		{
			// Empty and null targets both select the module's default user manager; any other
			// target is a name looked up in the module context, and a failed lookup throws
			// UamsNotFoundException.
			target = target != null ? ("".equals(target) ? null : target) : null;

			UamsObjectManager oMngr;
			if (target == null){
				oMngr = usersManager;
			} else {
				oMngr = (UamsObjectManager) moduleCtx.lookup(target);
				if(oMngr == null)
					throw new UamsNotFoundException("target="+target);
			}
			return (UamsUser)oMngr.getObject(m_secret, name);
		}

		protected UamsAuthenticationContext	getAuthCtx(UamsLoginContext ctx)
		{
			// Null when there is no context, no profile or no "AuthCtxKey" entry, so a first login
			// passes null to authenticate.
			return ctx == null ? null : (UamsAuthenticationContext)(ctx.getProfile() == null ? null : ctx.getProfile().get("AuthCtxKey"));
		}


		/**
		 * Hosts come from the session properties written by setSessionProps; the user name falls
		 * back from the session to the input name to "N/A", and appId from the input map to "N/A".
		 * Any failure, including the session lookup, is printed and leaves the login result
		 * unchanged.
		 */
		protected void		reportSuccessLogin(String ticket, UamsLoginInputData inData) {
			if(logEvents != null){
				try {
					UamsSession session = sessionService.getSession(m_secret, ticket);
					String clientHost = (String) session.getProperty("clientHost");
					String accessHost = (String) session.getProperty("accessHost");
					String appId = "N/A";
					if(inData != null && inData.getIndata() != null){
					  appId= (String) inData.getIndata().get("appId");
					  if (appId == null) appId = "N/A";
					}
					String uName = "N/A";
					if(session != null)
					  uName = session.getUserName();
					if(uName == null && inData != null )
					  uName = inData.getName(); 
					if(uName == null)
					  uName = "N/A";
					
					logEvents.reportLOGIN_SUCCESSEvent("UAMS", ticket, "UAMS", accessHost,
							                           clientHost, appId.trim(), session.flagsToLong(),
							                           uName);
				} catch(Exception e) {
					System.out.println(UamsException.getNestedMessage("<< UAMS >> failed to report : ", e));
				}
			}
		}

		/**
		 * Unlike success reporting, hosts come straight from the input data, since no session need
		 * exist; ticket and status come from the response context, or "N/A" and 0 without one.
		 */
		protected void		reportFailedLogin(UamsLoginContext ctx, UamsLoginInputData inData)
		{
			if(logEvents != null){
			   try {
					  String clientHost = inData.getClientHost();
					  String accessHost = inData.getAccessPointHost();
					
					  String appId = "N/A";
					  if(inData != null && inData.getIndata() != null){
					    appId= (String) inData.getIndata().get("appId");
					    if (appId == null) appId = "N/A";
					  }
					
					  String ticket = "N/A";
					  long status = 0;
					  if(ctx != null ){
					    ticket = ctx.getTicket();
					    status = ctx.getUserStatus(); 
					  }
					
					  String uName = "N/A";
					  if(inData != null )
					    uName = inData.getName();
					  if (uName == null ) uName = "N/A";
					
					  logEvents.reportLOGIN_FAILUREEvent("UAMS", ticket, "UAMS", accessHost, clientHost, appId.trim(),
				                                         status,
				                                         uName);
				} catch(Exception e) {
					System.out.println(UamsException.getNestedMessage("<< UAMS >> failed to report : ", e));
				}
			}
		}

		/**
		 * Failures are printed and swallowed so the result of logout is unchanged.
		 */
		protected void		reportLogOut(String userName, String ticket) {
			try {
				if(logEvents != null) logEvents.reportLOGOUTEvent("UAMS", ticket, "UAMS", userName);
			} catch(Exception e) {
				System.out.println(UamsException.getNestedMessage("<< UAMS >> failed to report : ", e));
			}
		}

		/**
		 * Delegates to the profile service keyed by session name; an exception here makes
		 * handleCompleteAuth close the new session and return a failure.
		 */
		protected Hashtable createProfile(String sessionName) throws UamsException
		{
			// retrieve profile properties from the sessionName
		    return profileService.getProfile(sessionName);
		}
	}

}

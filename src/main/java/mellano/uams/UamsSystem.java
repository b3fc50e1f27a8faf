package mellano.uams;

/** <p>
 * This class is the main UAMS access point.
 * It provides the following central system functionalities:
 * <ul>
 *	<li>UAMS versioning  </li>
 *	<li>performance related parameters as "expiration days" </li>
 * <li>access to the UAMS object manager.
 * </ul>
 */
public final class UamsSystem {
    
	/**
	 * These flags are fixed at false, so branches tested on them never run.
	 */
	public final static boolean TRACE_ON = false;
	public final static boolean ACCERT_ON = false;
	public static final boolean DEBUG_ON = false;

	/**
	 * The CVS revision is defined by CVS.
	 */
	public static final String UAMS_REVISION = "$Revision: 95 $";

	
       
	/** 
	 *  <p>Property <b>mellano.uams.staticstart</b> is either <i>TRUE</i>
	 *  or <i>FALSE</i> and defines whether the default service modules are
	 *  started when this class is loaded while using the MMS.
	 *  The default value is <i>TRUE</i>.
	 *
	 * @see   mellano.uams.UamsSystem#PN_USE_MMS
	 */
	public static final String PN_START_STATIC = "mellano.uams.staticstart";

	/**
	 * <p>Property <b>mellano.uams.mms</b> defines if we use the MMS.
	 *
	 * <p>The options for this property are:
	 * <ul>
	 * <li><b><i>true</i></b>  :
	 * start UAMS module using MMS.
	 *
	 * <li><b><i>false</i></b> : start UAMS module standalone.
	 * </ul>
	 *
	 * <p>The default is <i>true</i>.
	 * 
	 * @see   mellano.uams.UamsSystem#PN_START_STATIC
	 */
	public static final String PN_USE_MMS = "mellano.uams.mms";

	/**
	 *  <p> PN_STORAGE_RES property defines the property file name.
	 *  Default property file to hold UAMS DAO storage settings.
	 */
	public static final String PN_STORAGE_RES = "mellano.uams.config.resource";

	/**
	 * <p>PN_STORAGE_OVERLOAD property defines a property file name
	 * to overload default UAMS DAO storage setting.
	 */
	public static final String PN_STORAGE_OVERLOAD = "mellano.uams.config.overload";


	/**
	 * <p>Property name for quiet start.
	 */
	public static final String PN_START_QUIET = "uams.start.quiet";

	
	/**
	 * <p>This property defines the number of days a password is considered
	 * as valid (or good) without being changed.
	 *
	 * The value 0 means the password never expires.
	 *
	 * @see mellano.uams.UamsUser#isExpired()
	 *
	 */
	public static final String PN_EXPIRATION_TIME = "policy.account.expiration.time";

	
	/**
	 * <p>This property defines the number of days before an account
	 * expires (becomes invalid) during which the client application might
	 * want to warn the user. The default is 14 days.
	 *
	 * @see mellano.uams.UamsUser#isExpiring()
	 */
	public static final String PN_EXPIRING_TIME = "policy.account.expiring.time";

	
	/**
	 * <p>
	 * This property defines the time duration (number of seconds)
	 * a user account is locked after <i>N</i> (see property
	 * <i>policy.account.lockout.count</i>) failed login attempts.
	 * The default is 20 seconds.
	 *
	 * @see mellano.uams.UamsUser#isLocked()
	 */
	public static final String PN_LOCKOUT_TIME = "policy.account.lockout.time";
	/**
	 * <p>
	 * This property defines the number of times a user account
	 * can enter an invalid password before its status changes
	 * to become not valid (locked or suspended).
	 *
	 * The default is 3 times.
	 *
	 * @see mellano.uams.UamsUser#getErrorLoginCount()
	 */
	public static final String PN_BAD_LOGIN_COUNT	= "policy.account.lockout.count";

	
	/**
	 * <p> This property names the class of the UAMS manager object.
	 *
	 * <p>If not set, <i>mellano.uamsimpl.shared.obj.manager.UamsManagerWrapper</i>
	 * is used when running with the MMS and <i>mellano.uams.UamsManagerStub</i>
	 * otherwise.
	 *
	 * <p><b>Warning:</b> if it refers to a class that is not found in the
	 * class path, getting the manager fails with an error.
	 */
	protected static final String PN_MANAGER_SERVICE_CLASS = "manager.service.class";

	
	/**
	 * <p>
	 * PN_WL_SERVER_URL - property relates to weblogic server URL (when used as MMS).
	 */
	public static final String	PN_WL_SERVER_URL = "weblogic.server.url";


	//----------------------------------------------------------------------
	// UAMS service names
	
	public static final String LN_UAMS_DATA_MANAGER = "UamsDataManager";
	public static final String LN_UAMS_AUTHENTICATION =  "UamsAuthentication";
	public static final String LN_UAMS_TICKET_HELPER =  "UamsTicketHelper";
	public static final String LN_UAMS_TICKET_ATTR_HELPER =  "UamsTicketAttrHelper";
	public static final String LN_UAMS_OBJECT_FACTORY = "UamsObjectFactory";
	public static final String LN_UAMS_WL_REALM = "UamsWLRealm";
	public static final String LN_UAMS_STARTUP = "UamsStartup";
	public static final String LN_UAMS_LOGIN = "UamsLogin";
	public static final String LN_UAMS_PROMT_LOGIN = "UamsPromtLogin";
	public static final String LN_UAMS_GUI_LOGIN = "UamsGuiLogin";
	public static final String LN_UAMS_DIRECT_LOGIN = "UamsDirectLogin";
	public static final String LN_UAMS_SERVLET_LOGIN = "UamsServletLogin";
	public static final String LN_UAMS_LOGIN_SP =  "UamsLoginSP";
	public static final String LN_UAMS_LOG =  "UamsLog";
	public static final String LN_UAMS_SESSIONCTRL =  "UamsSessionControl";
	public static final String LN_UAMS_ADMIN_MANAGER =  "UamsAdminManager";
	public static final String LN_UAMS_PROFILE =  "UamsProfileService";
	public static final String LN_UAMS_SYS_PROPERTIES = "UamsSystemProperties";
	public static final String LN_UAMS_PWD_SERVICE = "UamsPasswordService";
	public static final String LN_UAMS_EVENT_SERVICE =  "UamsEventService";
	public static final String LN_UAMS_ROLE_HIERARCHY =  "UamsRoleHierarchy";
	public static final String LN_UAMS_AUDIT =  "UamsAuditService";
	public static final String LN_UAMS_AUTHORIZATION =  "UamsAuthorizationService";
	public static final String LN_UAMS_WEBSPHERE_USER_REGISTRY =  "UamsWSUserRegistry";

	

	// policy.account.expiration.time
	public static long m_expiration_time = 90;
	// policy.account.expiring.time
	public static long m_expiring_time	= 14;
	// policy.account.lockout.time
	public static long m_lockout_time	= 20;
	// policy.account.lockout.count
	public static int	m_bad_login_count = 3;

	/**
	 * Standard contant values list.
	 */
	public static final String[] trueStringValues =
		new String[]{"true", "yes", "y", "1", Boolean.TRUE.toString()};
	/**
	 * Standard contant values.
	 */
	protected static final String UAMS_INI_FILE = "uams.properties";

	
	/**
	 * Created on first getUamsManager call; replaced only through setUamsManager with an accepted
	 * credential.
	 */
	protected static volatile UamsManager m_manager = null;
	/**
	 * <p>System credential, checked before the manager may be replaced.
	 */
	protected static UamsCredential m_cred = null;

	/**
	 * Module opertion manager.
	 */
	protected static UamsModuleManagment m_moduleManager = null;

	/**
	 * Defualt mms flag.
	 */
	protected static boolean useMMS = false;

	/**
	 * <p> UamsSystem utility class is the factory that provides access to
	 * the UamsManager object. The manager object is controlled by UAMS system
	 * in such way the non privileged client code cannot change the object
	 * instance.
	 */
	public UamsSystem() {
	}

	/**
	 * <p>Return the property value of a specified <i>name</i>
	 * as provided by the module manager.
	 *
	 * @param key the property name.
	 * @param defaultValue the default value
	 */
	public static final String getProperty(final String key,
			final String defaultValue) {

		// m_moduleManager is loaded in the static initializer, so property reads work once the
		// class has initialized; a load failure stops class initialization instead.
		return m_moduleManager.getProperty(key, defaultValue);

	}

	/**
	 * Return property value as integer.
	 * @param key the property name string.
	 * @param defaultValue the default value if property is not valued.
	 * @return property value as integer.
	 */
	public static final int getPropertyInt(final String key,
			final int defaultValue) {
		return m_moduleManager.getPropertyInt(key, defaultValue);
	}

	/**
	 * Return property value as boolean.
	 * @param key the property name string.
	 * @param defaultValue the default value if property is not valued.
	 * @return property value as boolean.
	 */
	public static final boolean getPropertyBoolean(final String key,
			final boolean defaultValue) {

		return m_moduleManager.getPropertyBoolean(key, defaultValue);

	}

	/**
	 * <p>Implementation version method
	 * referred to as <i>build number</i>.
	 *
	 * @return uams version value.
	 *
	 */
	public static final long getVersion() {
		return UamsVersion.getVersion();
	}

	/**
	 *
	 * @return theversion number as string.
	 */
	public static final String getVersionString() {
		return UamsVersion.getVersionString();
	}

	// public interface UamsSystem
	// ---------------------------------------------------------------------

	/**
	 * @return the UAMS manager from UamsSystem.
	 */
	public static final UamsManager getUamsManager() {
		// double locking for setting the uams manager

		if (m_manager == null) {
			// The second null check under the class lock keeps two threads from each creating a
			// manager.
			synchronized (UamsSystem.class) {
				if (m_manager == null) {
					String defClassName =
						"mellano.uamsimpl.shared.obj.manager.UamsManagerWrapper";
					try {
						// The default depends only on useMMS; the manager.service.class property
						// overrides whichever default is picked.
						if (useMMS) {
							defClassName =
								"mellano.uamsimpl.shared.obj.manager.UamsManagerWrapper";
						} else {
							defClassName =
								"mellano.uams.UamsManagerStub";
						}
						m_manager =
							(UamsManager)
							Class.forName(
									getProperty(PN_MANAGER_SERVICE_CLASS,
										defClassName)).newInstance();

					} catch (Exception e) {
						String errstr = "UamsSystem error: failed to load" +
							" UAMS manager class " + defClassName;
						errstr = UamsException.getNestedMessage(errstr, e);
						System.out.println(errstr);
						// Failure is raised as an Error, not a checked exception, so callers have
						// no throws clause to handle it.
						throw new Error(errstr);
					}
				}
			}
		}
		return m_manager;
	}

	/**
	 * <p>Switch the <i>default</i> manager to provided manager
	 * if the caller credential is accepted.
	 *
	 * <p>The credential passed will be the one used in further
	 * calls to authorize new setting.
	 *
	 * @param credential the caller credential
	 * @return false if calling object is not privileged to switch manager.
	 *
	 */

	public static final synchronized boolean setUamsManager(
			final UamsCredential credential, final UamsManager manager) {

		// A rejected caller leaves the current manager in place.
		if (!checkSystemCredential(credential)) {
			return false;
		}
		// A null manager is accepted; the next getUamsManager call then creates a fresh default.
		m_manager = manager;
		return true;
	}

	/**
	 * <p>Get expiration time for UAMS object password.
	 * 0 if password never expired.
	 *
	 * @return time in millis (returned value can be 0)
	 */

	public static final long getExpirationTime() {
		// Returns an absolute deadline, now plus the period: with the default 90 days that is now
		// + 7,776,000,000 ms. 0 means the password never expires.
		return (m_expiration_time != 0) ?
			(System.currentTimeMillis() + m_expiration_time) : 0;
	}

	/**
	 * <p>Get expiring time for UAMS object password.
	 *
	 * @see UamsExpirable#isExpiring()
	 *
	 * @return expiring time in millis
	 */
	public static final long getExpiringTime() {
		// A duration in millis, not a deadline: the default 14 days gives 1,209,600,000.
		return m_expiring_time;
	}

	/**
	 * <p>Get lockout time set in system context
	 * during a user account is locked after a
	 * number of failed invocation of login
	 * as defined by by PN_BAD_LOGIN_COUNT property.
	 *
	 * @see mellano.uams.UamsSystem#PN_BAD_LOGIN_COUNT
	 * @return lockout time in millis
	 */
	public static final long getLockoutTime() {
		// Configured in seconds, held in millis: the default 20 gives 20,000.
		return m_lockout_time;
	}

	/**
	 * <p> Get the maximum number of bad login before account
	 * becomes 'locked'.
	 *
	 * @see mellano.uams.UamsSystem#PN_BAD_LOGIN_COUNT
	 *
	 * @return maximum allowed bad login (3 is default)
	 */
	public static final long getMaxBadLogin() {
		// Widened from int; the default is 3.
		return m_bad_login_count;
	}

	/**
	 * Utility method to fetch specific user frmo user name.
	 *
	 * @param p_user_name user name to search
	 * @return status value for the given user
	 * @throws UamsException operation failed.
	 */
	public static final long getUserStatus(String p_user_name)
	throws UamsException {
		// Reads m_manager directly instead of calling getUamsManager, so a manager must already
		// have been created or set, or this throws Error.
		if (m_manager == null) {
			System.err.println("Uams manager is not initialized." );
			throw new Error("Uams manager is not initialized.");
		}
		// The manager is asked with a null session.
		return m_manager.getUser(null, p_user_name).flagsToLong();

	}

	/**
	 * <p>Name of the administrator account (a user account)
	 * in UAMS.
	 * @see UamsSystem#getAdminRoleName()
	 * @return amdin user name.
	 */
	public static final String getAdminUserName() {
		return UAMS_ADMIN_USER;
	}

	/**
	 * <p>Name of the adminsitrator role
	 * in UAMS.
	 * @see UamsSystem#getAdminUserName()
	 * @return admin role name.
	 */
	public static final String getAdminRoleName() {
		return UAMS_ADMIN_ROLE;
	}

	
	/**
	 * root user name
	 */
	public static final String UAMS_ADMIN_USER = new String("root");
	/**
	 * root user role name
	 */
	public static final String UAMS_ADMIN_ROLE = new String("admin");

	
	protected static final String DEFAULT_MANAGER_SERVICE_CLASS =
		"mellano.uamsimpl.shared.obj.manager.UamsManagerWrapper";

	protected static boolean checkSystemCredential(
			final UamsCredential credential) {
		// instanceof also rejects null. When no credential is held, the first one offered is
		// accepted and stored. After that, the stored credential's check must return 0, and the
		// caller's credential then replaces it.
		if ((credential instanceof UamsCredential) &&
				((UamsSystem.m_cred == null) ||
					(UamsSystem.m_cred.check(credential)
					 == UamsCredential.CHECKED))) {
			UamsSystem.m_cred = credential;
			return true;
		}
		return false;
	}

	/**
	 * <p> Get a service from the service list by name.
	 *
	 * @param session Uams session
	 * @param name Name of the service to get
	 *
	 * @return the service Object.
	 */
	public static UamsService getService(
			final Object session, final String name)
	throws UamsSecurityException, UamsNotFoundException {
		return m_moduleManager.getService(session, name);
	}

	/**
	 * <p> Returns a referance to a service by numeric index.
	 * @param session Uams session
	 *
	 * @param index The service index to use.
	 *
	 * @return the service.
	 */
	public static UamsService getService(
			final Object session, final int index)
	throws UamsNotFoundException, UamsSecurityException {
		return m_moduleManager.getService(session, index);
	}

	/**
	 * <p> Returns the numeric index for a service.
	 * @param session Uams session
	 * @param name The serivcename to get the index for.
	 * @return the service index.
	 */
	public static int getServiceIndex(
			final Object session, final String name)
	throws UamsSecurityException, UamsNotFoundException {
		return m_moduleManager.getServiceIndex(session, name);
	}

	/**
	 * <p> Returns access information about the services in the system.
	 *
	 * @param session Uams session
	 *
	 * @return the services access information.
	 */
	public static UamsServiceAccessInfo[] publishServices(
			final Object session) throws UamsSecurityException {
		return m_moduleManager.publishServices(session);
	}

	/** <p> Starts the services through the module manager.
	 *
	 * @param ref the caller credential.
	 */
	public static void start(final UamsCredential ref)
	throws UamsSecurityException, UamsOperationException {
		m_moduleManager.start(ref);
	}

	/** <p> Stops the services through the module manager.
	 *
	 * @param ref the caller credential.
	 */
	public static void stop(final UamsCredential ref)
	throws UamsSecurityException, UamsOperationException {
		m_moduleManager.stop(ref);
	}

	/** <p> Activates the module manager.
	 *
	 * @param ref the caller credential.
	 */
	public static void activate(final UamsCredential ref)
	throws UamsSecurityException, UamsOperationException {
		m_moduleManager.activate(ref);
	}

	/** <p> Deactivates the module manager.
	 *
	 * @param ref the caller credential.
	 */
	public static void deactivate(final UamsCredential ref)
	throws UamsSecurityException, UamsOperationException {
		m_moduleManager.deactivate(ref);
	}

	/** <p> Activates the given service.
	 *
	 * @param ref the caller credential.
	 * @param name the name of the service
	 */
	public static void activateService(final UamsCredential ref,
			final String name) throws UamsSecurityException,
		UamsNotFoundException, UamsOperationException,
		UamsNotFoundException {
		m_moduleManager.activateService(ref, name);
	}

	/** <p> Deactivates the given service.
	 *
	 * @param ref the caller credential.
	 * @param name service name to deactivate
	 */
	public static void deactivateService(final UamsCredential ref,
			final String name) throws UamsSecurityException,
		UamsNotFoundException, UamsOperationException {
		m_moduleManager.deactivateService(ref, name);
	}

	/** <p> Activates the service with the given index.
	 *
	 * @param ref the caller credential.
	 * @param index the index to activate
	 */
	public static void activateService(final UamsCredential ref,
			final int index)
	throws UamsSecurityException, UamsNotFoundException, UamsOperationException {
		m_moduleManager.activateService(ref, index);
	}

	/** <p> Deactivates the service with the given index.
	 *
	 * @param ref the caller credential.
	 * @param index The index of the service to remove.
	 */
	public static void deactivateService(
			final UamsCredential ref, final int index)
	throws UamsSecurityException, UamsNotFoundException, UamsOperationException {
		m_moduleManager.deactivateService(ref, index);
	}

	/**
	 * Main entry method to check system configuration.
	 * @param args command arguments (unused).
	 */
	public static void main(String args[]) {
		// Prints JVM system properties only; loading the class first runs the static initializer,
		// which prints the version and may start services.
		System.out.println(System.getProperties());
	}

	// ===========================================================================
	// = Constant variable
	// ===========================================================================
	/**
	 * Resource bundle name for debug log messages.
	 */
	public static final String DEBUG_LOG_BUNDLE_NAME =
		"mellano.uamsimpl.shared.log.UamsEvents";

	/**
	 * <code>"false"</code>.
	 */
	public static final String DEFAULT_START_QUIET = "false";

	// ===========================================================================
	// = UAMS home
	// ===========================================================================

	// marker string to detect the application home
	public static final String HOME_PROPERTY_NAME = "mellano.system.home";

	// directory name for log messages files
	public static final String CONFIG_LOG_DIRECTORY =  "mellano.uams.config.log.dir";

	// security home property name
	public static final String SECURITY_HOME_PROPERTY_NAME =  "mellano.security.home";

	static {
		// Runs after every static field initializer above, so these assignments overwrite the
		// field defaults. useMMS is true unless the system property is exactly "false"; absent or
		// "FALSE" leaves MMS on.
		System.out.println(UamsSystem.getVersionString());
		// Determine whether the MMS is used
		useMMS = !("false".equals(System.getProperty(PN_USE_MMS)));

		// Load module manager

		try {
			// Every property and service method delegates to this object, so it must load before
			// the policy reads below.
			m_moduleManager = (UamsModuleManagment)
				Class.forName("mellano.uamsimpl.shared.module.UamsModuleManagmentServiceImpl").
				newInstance();
		} catch (Exception e) {
			String errstr =
				"UamsSystem fatal error: failed to load module management.";
			System.out.println(UamsException.getNestedMessage(errstr, e));
			throw new InternalError(UamsException.getNestedMessage(errstr, e));
		}

		// Set policy parameters
		m_expiration_time = UamsSystem.getPropertyInt(PN_EXPIRATION_TIME, 90)
			* 24L * 3600L * 1000L;
		// The int day count times long factors is computed in long arithmetic, so large day counts
		// cannot overflow int; 14 days gives 1,209,600,000 ms. A 0 expiration stays 0, which
		// getExpirationTime treats as never expiring.
		m_expiring_time = UamsSystem.getPropertyInt(PN_EXPIRING_TIME, 14)
			* 24L * 3600L * 1000L;
		// Seconds to millis.
		m_lockout_time = UamsSystem.getPropertyInt(PN_LOCKOUT_TIME, 20) * 1000L;
		m_bad_login_count = UamsSystem.getPropertyInt(PN_BAD_LOGIN_COUNT, 3);

		// static start : automatically load default service modules
		if ((useMMS) &&
				(UamsSystem.getPropertyBoolean(PN_START_STATIC, true))) {
			// This generated credential becomes the system credential, so setUamsManager later
			// accepts only credentials it checks successfully.
			m_cred = new UamsPasswordCredential(UamsUtils.generatePassword(13));
			try {
				// Static start runs only with MMS on and mellano.uams.staticstart not set to false.
				UamsSystem.start(m_cred);
			} catch (UamsSecurityException se) {
				String msg = "UamsSystem fatal error: illegal access.";
				// An Error thrown here fails class initialization, and every later use of
				// UamsSystem then fails too.
				throw new InternalError(UamsException.getNestedMessage(msg, se));
			} catch (UamsOperationException oe) {
				String msg = "UamsSystem fatal error: ";
				throw new InternalError(UamsException.getNestedMessage(msg, oe));
			}
		}
	}
}

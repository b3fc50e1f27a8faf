package mellano.uamsimpl.server.authentication.templates;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.auth.UamsAuthentication;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uams.auth.UamsAuthenticationService;
import mellano.uams.auth.UamsTicketCredential;
import mellano.uams.auth.UamsTicketHelper;

import java.util.Hashtable;

/**
 * Abstract base class for implementations of {@link mellano.uams.auth.UamsAuthenticationService} 
 * which is a part of the authentication service.
 * Extending classes determine the actual form of the ticket and thus need to implement the
 * protected methods which handle the details of tickets.
 */
public abstract class AuthSchemeImpl implements UamsAuthenticationService {
	
	/** readonly property name */
	public static final String PN_READONLY = "authentication.service.readonly";
	/** manager read property name */
	public static final String PN_MANAGER_READ = "authentication.service.manager.read";
	/** manager write property name */
	public static final String PN_MANAGER_WRITE = "authentication.service.manager.write";
	/** reject delay property name */
	public static final String PN_REJECT_DELAY = "authentication.service.manager.rejectDelay";
	
	/** default readonly value */
	protected static boolean DEFAULT_READONLY = false;
	/** default manager read value */
	protected static String DEFAULT_MANAGER_READ = null;
	/** default manager write value */
	protected static String DEFAULT_MANAGER_WRITE = null;
	/** default reject delay value */
	protected static int DEFAULT_REJECT_DELAY = 1;
	
	
	/** manager instance */
	protected UamsManager m_manager = null;
	/** manager write instance */
	protected UamsManager m_writeManager = null;
	
	/** ticket helper instance */
	protected UamsTicketHelper m_helper = null;
	/** authentication secret */
	protected Object m_secret = null;
	
	/** readonly property value */
	protected boolean m_readonly;
	/** reject delay in milliseconds */
	protected int m_rejectDelay;
	
	/**
	 * init() runs from this constructor, so an overriding init() executes before the subclass's
	 * own field initializers and constructor body.
	 */
	public AuthSchemeImpl() throws UamsException {
		init();
	}
	
	/**
	 * initialize the class - reads properties and create some objects
	 * 
	 * @throws UamsException if initialization fails
	 */
	protected void init() throws UamsException {
		// read the property values and apply defaults if needed
		m_readonly = UamsSystem.getPropertyBoolean(PN_READONLY, DEFAULT_READONLY);
		// The property is in seconds and is stored as milliseconds; the default 1 gives 1000, a
		// setting of 3 gives 3000.
		m_rejectDelay = UamsSystem.getPropertyInt(PN_REJECT_DELAY, DEFAULT_REJECT_DELAY) * 1000;
		
		/* If PN_MANAGER_READ is set as a property, instantiate the manager_read class. 
		 * Otherwise, use the default manager.*/
		String manager_read_str = UamsSystem.getProperty(PN_MANAGER_READ, DEFAULT_MANAGER_READ);
		// A configured class must have a public no-argument constructor and implement UamsManager.
		// Any failure is raised as an Error, so it is not caught by callers that handle
		// UamsException.
		if (manager_read_str != null) {
			try {
				// instantiate
				m_manager = (UamsManager)(Class.forName(manager_read_str).newInstance());
			} catch(Exception e) {	
				String msg = UamsException.getNestedMessage("AuthSchemeImpl: Couldn't instantiate class " + manager_read_str, e);
				System.out.println(msg);
				throw new Error(msg);
			}
		}
		else {
			// get default manager
			m_manager = UamsSystem.getUamsManager();
		}
		
		/* If PN_MANAGER_WRITE is set as a property, instantiate the manager_write class. 
		 * Otherwise, use the default manager.*/
		if (m_readonly == false) {
			// This is only read when not read-only, so m_writeManager stays null in read-only mode
			// and every write below is guarded by m_readonly.
			String manager_write_str = UamsSystem.getProperty(PN_MANAGER_WRITE, DEFAULT_MANAGER_WRITE);
			if (manager_write_str != null) {
				try {
					// instantiate
					m_writeManager = (UamsManager)(Class.forName(manager_write_str).newInstance());
				} catch(Exception e) {
					String msg = UamsException.getNestedMessage("AuthSchemeImpl: Couldn't instantiate class " + manager_write_str, e);
					System.out.println(msg);
					throw new Error(msg);
				}
			}
			else {
				// get default manager
				m_writeManager = UamsSystem.getUamsManager();
			}
		}
		
		// create the ticket helper
		m_helper = UamsAuthentication.getTicketHelper(m_secret);
	}
	
	/**
	 * internal function to open the internal sessions needed for data manipulation
	 * 
	 * @return array of sessions needed to close the session
	 */
	protected Object[] openSession() throws UamsException {
		// Slot 1 stays null when there is no separate write manager; closeSession applies the same
		// identity test, so both methods must change together.
		Object[] sessions = new Object[2];
		sessions[0] = m_manager.openUamsSession(null);
		if (m_writeManager != null && m_writeManager != m_manager) {
			try {
				sessions[1] = m_writeManager.openUamsSession(null);
			}
			catch (UamsException e) {
				try {
					m_manager.closeUamsSession(sessions[0]);
				}
				catch (UamsException e2) {
				}
				throw e;
			}
		}
		return sessions;
	}
	
	/**
	 * internal function to close the internal sessions needed for data manipulation
	 * 
	 * @param sessions array of sessions needed to close the session
	 * @throws UamsException if closing a session fails
	 */
	protected void closeSession(Object[] sessions) throws UamsException {
		Object s0 = null, s1 = null;
		// A null or short array closes with null sessions rather than skipping the close calls.
		if (sessions != null && sessions.length >= 2) {
			s0 = sessions[0];
			s1 = sessions[1];
		}
		m_manager.closeUamsSession(s0);
		if (m_writeManager != null && m_writeManager != m_manager)
			m_writeManager.closeUamsSession(s1);
	}
	
	/**
	 * authenticate a user
	 * 
	 * @param context an authentication context used to retrieve the transaction state
	 * @param ticket the ticket to check or to derive the login name from
	 * @param credential the user credentials; on impersonation a ticket credential of the impersonating user
	 * @param target the system being logged in
	 * @param flags authentication service flags
	 * @param extra a generic number to be used by the concrete authentication service implementation
	 * @param data a generic object; on a password change it carries the new credential
	 * @return an updated authentication context
	 */
	public UamsAuthenticationContext authenticate(UamsAuthenticationContext context, String ticket, UamsCredential credential, String target, long flags, long extra, Object data) {
        // flag 4: impersonation, flag 8: only check the ticket
        boolean impersonate = (flags & 4L) != 0;
        // Flag 8 returns before any password change, user lookup or login-date update.
        boolean checkTicket = (flags & 8L) != 0;
        UamsCredential new_credential = null;
        long currflags = 0;
        UamsUser logginedUser = null;
        Object[] sessions = null;
        
        // Every path returns this context, so a null argument is replaced by a new one from the
        // subclass.
        if (context == null)
			context = getAuthenticationContext();
        
        if(checkTicket == true) {
		    boolean validTicket = false;
			// get the ticket and check it validity
			try {				
				// isValid is only asked when isTicket accepts the string; anything else gets
				// status 4.
				if(m_helper.isTicket(m_secret, ticket) == true)
					validTicket = m_helper.isValid(m_secret, ticket);
	            if (validTicket) {
	                // valid ticket
					setAuthenticationContext(context, UamsAuthenticationContext.COMPLETE, 0, ticket, null);
	            }
	            else
	                // invalid ticket
					setAuthenticationContext(context, UamsAuthenticationContext.REJECTED, 0, null, null);
			}
			catch (UamsOperationException ex) {
				// invalid crypted ticket
				setAuthenticationContext(context, UamsAuthenticationContext.FAILURE, 0, ticket, ex);
			}
			catch (UamsSecurityException ex) {
				// invalid crypted ticket
				setAuthenticationContext(context, UamsAuthenticationContext.FAILURE, 0, ticket, ex);
			}
			return context;
        }
        
        // check for an actual password change if given (flag 1)
        if((flags & 1L) != 0) {
	        // With impersonation, new_credential stays null, so a user with flag 512 is always
	        // rejected.
	        if(impersonate==true) {
	            // can't change password on impersonation
	            // just ignore the new password so that credentials will be validated instead of replaced
	        }
	        else if(data instanceof UamsCredential) {
				new_credential = (UamsCredential)(data);
	        }
	        else if(data instanceof Hashtable) {
				Hashtable t = (Hashtable)(data);
	            // A missing key leaves new_credential null. A value that is not a UamsCredential
	            // throws ClassCastException here, outside the try block below.
	            new_credential = (UamsCredential) t.get("new_credential");
	        }
        }
		
        // The context argument is passed as null, not as the current context. A null login id
        // returns the context without setting any status.
        String loginId = getTicketString(null, ticket, credential, target, flags, extra, data);
        if (loginId == null)
            return context;
        
        try {
			// open internal session
            sessions = openSession();
            
            // read the user to authenticate
            UamsUser u = m_manager.getUser(null, loginId);
            
            // The flags are captured before any change, so the verification catch below reports
            // the stored flags, or 0 if the failure came earlier.
            currflags = u.flagsToLong();
            
            // to block a user, the user flag "disabled" (2) must be set
            boolean allDisabled = u.getFlags(2L);
			boolean bOk = false;

            // get impersonation source user
            if (impersonate) {
	            // The impersonator is looked up by the ticket of the credential. A credential of
	            // another type fails the cast and ends in the generic catch with status 3.
	            logginedUser = m_manager.getUser(null,
	                    ((UamsTicketCredential)credential).getTicket());
                // verify that source user is allowed to impersonate 'u'
                boolean hasAccess = checkImpersonationAccess(u, logginedUser, null, ticket, credential, target, flags, extra, data);
	            // The default checkImpersonationAccess returns false, so impersonation is refused
	            // unless a subclass overrides it.
	            if(hasAccess == false) {
			        setAuthenticationContext(context, UamsAuthenticationContext.REJECTED, 0, null, null);
			        return context;
	            }
            }
                
			// Short-circuit order matters. bOk is assigned only when the user is not disabled and
			// not impersonating, so it stays false for disabled users. checkUser runs only when
			// every earlier test passed.
			if (allDisabled || (!impersonate && !(bOk = checkUserCredentials(u, credential)) ) || (new_credential == null && u.getFlags(512L)) ||
			        u.getFlags(1L) || u.getFlags(4L) || !checkUser(u)) {
                
                // invalid ticket
		        setAuthenticationContext(context, UamsAuthenticationContext.REJECTED, allDisabled ? 2L : (bOk ? currflags : 0), null, null);
                
                // Only a credential failure or a disabled user records a failed login. A correct
                // password rejected for flags 512, 1, 4 or by checkUser leaves the user unchanged.
                if ( bOk == false && !m_readonly && !impersonate) {
	            // record the invalid login attempt in the user's login date
	                u.setLoginDate(false);
	                m_writeManager.setUser(null, u);
	            }
		        try {
		            // Every rejection in this branch waits m_rejectDelay, which is 1000 ms by
		            // default, while the sessions are still open.
		            Thread.currentThread().sleep(m_rejectDelay);
		        }
		        catch (InterruptedException e) { e.printStackTrace(); Thread.currentThread().interrupt(); };
			}
			else {
				// valid ticket
		        setAuthenticationContext(context, UamsAuthenticationContext.COMPLETE, currflags,
		            loginId, (flags & 2L) != 0 ?
		                    getProfileProperties(u, logginedUser, context, ticket, credential, target, flags, extra, data) : null);
				// A new credential is stored only after a fully successful, non-impersonated login
				// in writable mode.
				if( !(m_readonly || impersonate) ) {
				    // record the successful login and store a new credential if given
				    u.setLoginDate(true);
				    u.setFlags(256L);
					if(new_credential != null)
						u.setCredentials(new_credential);
		            m_writeManager.setUser(null, u);
				}
			}
		}
		catch (UamsNotFoundException ex) {
			// invalid user
	        setAuthenticationContext(context, UamsAuthenticationContext.REJECTED, 0, null, null);
	        try {
	            Thread.sleep(m_rejectDelay);
	        }
	        catch (InterruptedException e) { Thread.currentThread().interrupt(); }
		}
        catch (UamsVerificationException ex) {
			// invalid user
	        setAuthenticationContext(context, UamsAuthenticationContext.REJECTED, currflags | 0x20L, null, ex);
		}
		catch (UamsException ex) {
			// invalid user
	        setAuthenticationContext(context, UamsAuthenticationContext.FAILURE, 0, null, ex);
		}
		catch (Exception ex) {
			// unexpected error
	        setAuthenticationContext(context, UamsAuthenticationContext.FAILURE, 0, null, new UamsOperationException(ex.getMessage()));
			// Runtime failures, including the casts above, end here with status 3.
			ex.printStackTrace();
		}
		
		finally {
		    // A failure to close is swallowed so the returned context keeps the authentication
		    // result. If openSession failed, sessions is null and both managers get null.
		    try {
		        closeSession(sessions);
		    }
		    catch (UamsException e) {
		    }
		}
		return context;
	}
	
	/**
	 * check user credentials (overrideable)
	 * Delegates to UamsUser.checkCredentials.
	 * 
	 * @param user the user to be logged in
	 * @param credential user credential to be used in the actual login
	 * @return true if user credentials are valid
	 */
	protected boolean checkUserCredentials(UamsUser user, UamsCredential credential) {
		// Subclasses may replace this check; it is skipped entirely when impersonating.
		return user.checkCredentials(credential);
	}
	
	/**
	 * check user impersonation access (overrideable)
	 * 
	 * @param user the user to be logged in
	 * @param impersonator the user impersonating user
	 * @param context an authentication context used to retrieve the transaction state
	 * @param ticket the ticket passed to authenticate
	 * @param credential the credential passed to authenticate
	 * @param target the system being logged in
	 * @param flags authentication service flags
	 * @param extra a generic number to be used by the concrete authentication service implementation
	 * @param data a generic object to be used by the concrete authentication service implementation
	 * @return true if the impersonator can impersonate user
	 */
	protected boolean checkImpersonationAccess(UamsUser user, UamsUser impersonator, UamsAuthenticationContext context, String ticket, UamsCredential credential, String target, long flags, long extra, Object data) {
		// This denies every impersonation by default.
		return false;
	}
	
	/**
	 * internal function to get a new authentication context (MUST BE IMPLEMENTED)
	 * 
	 * @return a new authentication context instance
	 */
	protected abstract UamsAuthenticationContext getAuthenticationContext();
	
	/**
	 * internal function to create a login name from the authentication credentials (MUST BE IMPLEMENTED)
	 * The required implementation in the target classes depends on the structure
	 * of the ticket and/or credential
	 * 
	 * @param context an authentication context used to retrieve the transaction state
	 * @param ticket the ticket passed to authenticate
	 * @param credential the credential passed to authenticate
	 * @param target the system being logged in
	 * @param flags authentication service flags
	 * @param extra a generic number to be used by the concrete authentication service implementation
	 * @param data a generic object to be used by the concrete authentication service implementation
	 * @return a login name in the system, or null if none can be derived
	 */
	protected abstract String getTicketString(UamsAuthenticationContext context, String ticket, UamsCredential credential, String target, long flags, long extra, Object data);
	
	/**
	 * internal function to set the authentication context (MUST BE IMPLEMENTED)
	 * 
	 * @param context the authentication context to update
	 * @param status an authentication status
	 * @param flags user or result flags
	 * @param ticket the resulting ticket or login name, if any
	 * @param detail a detail object, such as an exception or the profile properties
	 */
	protected abstract void setAuthenticationContext(UamsAuthenticationContext context, int status, long flags, String ticket, Object detail);
	
	/**
	 * internal function to get the list of properties of a user's profile when requested in the flags
	 * 
	 * @param user user for current login
	 * @return list of additional properties in a user's profile
	 */
	protected abstract UamsProperties getProfileProperties(UamsUser user);
	
	/**
	 * internal function to get the list of properties of a user's profile when requested in the flags
	 * 
	 * @param user user for current login
	 * @param impersonator user for impersonation logins
	 * @param context an authentication context used to retrieve the transaction state
	 * @param ticket the ticket passed to authenticate
	 * @param credential the credential passed to authenticate
	 * @param target the system being logged in
	 * @param flags authentication service flags
	 * @param extra a generic number to be used by the concrete authentication service implementation
	 * @param data a generic object to be used by the concrete authentication service implementation
	 * @return list of additional properties in a user's profile
	 */
	protected UamsProperties getProfileProperties(UamsUser user, UamsUser impersonator, UamsAuthenticationContext context, String ticket, UamsCredential credential, String target, long flags, long extra, Object data) {
		// The default ignores everything but the user.
		return getProfileProperties(user);
	}

	/**
	 * check user semantically after UamsUser.checkCredentials is validated. Checking expiration date for example 
	 * (overrideable)
	 * 
	 * @param user the user to be logged in
	 * @return true if user is semantically valid
	 */
	protected boolean checkUser(UamsUser user) {
		// The default accepts every user, so no extra rejection happens here.
		return true;
	}
	
}

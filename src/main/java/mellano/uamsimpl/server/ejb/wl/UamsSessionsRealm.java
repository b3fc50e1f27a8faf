package mellano.uamsimpl.server.ejb.wl;

import mellano.uams.UamsException;
import mellano.uams.UamsSystem;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.shared.log.LogEvents;

import java.security.acl.Group;

import weblogic.security.acl.User;
import weblogic.security.acl.UserInfo;

/**
 * <b>Uams Sessions Realm</b>
 * 
 * Implements WLS realm that supports session control. This allows 
 * to fulfill one of two tasks. The main one is to verify that the 
 * session is valid. One can be used to reset the session idle time
 */
public class UamsSessionsRealm extends UamsRealm
{

	/** Service for 'creating' user attached to session */
	public final static String SESS_CTRL_SERVICE = "realm.sess.control.service";

	/**
	 * Property naming the ticket helper service. When it is unset, the key itself is used as the
	 * service name.
	 */
	public final static String THELPER_SERVICE = "realm.tickte.helper.service";

	/** Name of the realm */
	protected final static String REALM_NAME = "uams.session";
	/**
	 * Static, so each new realm instance replaces the bundle shared by all instances.
	 */
	static LogEvents m_events;

	/** The session control service */
	protected UamsSessionCtrlService sessionService = null;

	/** The ticket helper service */
	protected UamsTicketHelper ticketHelper = null;

	/**
	 * This field hides UamsRealm.m_secret. The ticket helper and session service calls in this
	 * class read this one.
	 */
	protected Object m_secret = null;
	
	/**
	 * Default constructor which locates the session control and
	 * ticket helper services and the log events bundle
	 */
	public UamsSessionsRealm() 
	{
		// The property key doubles as the default service name.
		String sessIfName=UamsSystem.getProperty(SESS_CTRL_SERVICE, SESS_CTRL_SERVICE);
		String thelperIfName=UamsSystem.getProperty(THELPER_SERVICE, THELPER_SERVICE);

		try
		{
			// Any lookup failure, including a failed cast, is thrown as an Error from the
			// constructor.
			sessionService = (UamsSessionCtrlService)UamsSystem.getService(null, sessIfName);
			ticketHelper = (UamsTicketHelper)UamsSystem.getService(null, thelperIfName);
			
			m_events = 
				(LogEvents)UamsLogEventBundle.getBundle(LogEvents.EVENT_BUNDLE_NAME);
		}
		catch (Exception e)
		{
			String errMsg = UamsException.getNestedMessage(null, e);
			System.out.println(errMsg);
			throw new Error(errMsg);
		}
	}

	/**
	 * Name of the realm
	 * @return the name
	 */
	public String getName()
	{
		return REALM_NAME;
	}

	/**
	 * Returns the user bound for the input identity that is carrying the
	 * session.
	 * 
	 * @return the User for this session if the session is valid and the 
	 * user belongs to this realm 
	 */
	public User getUser(UserInfo userInfo)
	{
		String name = userInfo.getName();
		
		boolean isTicket=false;
		try
		{
			// This checks only that the name is a ticket. Whether its session exists is decided by
			// newWLUamsUser.
			isTicket=ticketHelper.isTicket(m_secret, name);
		}
		catch(UamsException ue)
		{
			ue.printStackTrace();
			throw new Error(UamsException.getNestedMessage(ue));
		}

		User user = null;
		if (isTicket)
		{
			// This goes through UamsRealm.getUser(String), which still excludes system and guest
			// and dispatches back to this class's newWLUamsUser.
			user = super.getUser(name);
		}

		// if user couldn't be extracted either due to
		// invalid session or a bad session identifier - report it
		try
		{
			// A null user for a ticket means an invalid or missing session. A null user for a
			// non-ticket means a bad identifier. Logging failures are printed and swallowed, so
			// they never change the returned user.
			if (user == null)
			{
				if (isTicket)
				{
					m_events.reportInvalidSessionLogEvent(name);
				}
				else
				{
					m_events.reportBadSessionIdentifierLogEvent(name);
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("//// Error report  //////////");
			System.out.println("Failed to send event: " + e);
			e.printStackTrace();
			System.out.println("/////End of report /////////");
		}
		return user;
	}

	/**
	 * Returns a brand new user for known presence of session,
	 * i.e. to avoid 'guessing'.
	 * 
	 * @param name the session name
	 * @return the user for session. In case of some problems with
	 * session or its retrieval, no user is returned.
	 */
	protected User newWLUamsUser(String name)
	{
		try
		{
			// Checked again because this method is reached through getUser(String) without the
			// ticket test in getUser(UserInfo).
			if (!ticketHelper.isTicket(m_secret, name))
			{
				return null;
			}
		}
		catch(UamsException ue)
		{
			ue.printStackTrace();
			throw new Error(UamsException.getNestedMessage(ue));
		}
		UamsSession us=null;
		try
		{
			// Any failure to fetch the session gives no user rather than an exception.
			us = sessionService.getSession(m_secret, name);
		}
		catch (Exception e)
		{
			return null;
		}
		return new WLUamsSessionUser(name, us, sessionService, this);
	}
	
	/**
	 * Returns group for input name.
	 * @param name the name of the role. Special handling here relies on
	 * principal of roles created when sessions are modified {@see mellano.uams.sessionctrl.UamsSession#resetIdleTime()} and
	 * {@see WLUamsSessionUser#isMemberOf(java.security.acl.Group)}
	 * 
	 * @return thr group if it found in UAMS repository
	 * @see weblogic.security.acl.ListableRealm#getGroup(java.lang.String)
	 */
	public Group getGroup(String name)
	{
		TRACE("getGroup: name = " + name);
		try
		{
			m_uamsManager.getRole(null, name);
		}
		catch(UamsException iue)
		{
			// unknown role
			return null;
		}
		// Same existence probe as the base realm. The session-aware group type routes membership
		// checks to WLUamsSessionUser.
		return new WLUamsSessionGroup(name, m_uamsManager);
	}
}

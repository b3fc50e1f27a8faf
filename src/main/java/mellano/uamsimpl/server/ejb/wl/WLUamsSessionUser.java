package mellano.uamsimpl.server.ejb.wl;

import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.UamsVerificationException;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uams.sessionctrl.UamsSessionExpiredException;
import mellano.uamsimpl.shared.log.LogEvents;

import java.security.acl.Group;

import weblogic.security.acl.BasicRealm;
import weblogic.security.acl.User;

/*****************************************************************************
 * For each session of the UAMS a new corresponding structure is created in WebLogic.
 * 
 *
 *****************************************************************************/
public class WLUamsSessionUser extends User implements UamsPropertiesReader
{
	/**
	 * The realm reference
	 */
	BasicRealm m_realm;
	/**
	 * The actual session 
	 */
	UamsSession m_session;
	
	
	/** The service to be queried (primarily for resetting idle time) */
	UamsSessionCtrlService sessionService;
	/**
	 * the secret
	 */
	Object m_secret = null;
	
	/**
	 * Log events helper to generate the required subset of contract
	 */
	static LogEvents m_events;
	/**
	 * Loaded once per class. A failure here throws an Error from the static initializer, and the
	 * class cannot be used afterwards.
	 */
	static 
	{
		try
		{
			m_events = (LogEvents)UamsLogEventBundle.getBundle(LogEvents.EVENT_BUNDLE_NAME);
		}
		catch (Exception e)
		{
			String errMsg = UamsException.getNestedMessage(null, e);
			System.out.println(errMsg);
			throw new Error(errMsg);
		}
	}
		
	/*************************************************************************
	 *
	 * Hidden constructor.
	 *
	 *
	 *************************************************************************/
	WLUamsSessionUser(String name, UamsSession session, UamsSessionCtrlService sessService, BasicRealm baseRealm)
	{
		super(name);
		m_session = session;
		sessionService = sessService;
		m_realm = baseRealm;
	}
	/*************************************************************************
	 *
	 * @see weblogic.security.acl.User#getRealm()
	 *
	 *************************************************************************/
	public BasicRealm getRealm()
	{
		return m_realm;
	}

	public Object getCredential(Object o)
	{
		return null;
	}

	public Object getProperty(String s)
	{
		// Reads the session object currently held, which isMemberOf replaces on each check.
		return m_session == null ? null : m_session.getProperty(s);
	}

	public Object getProperty(String s, Object o)
	{
		return m_session == null ? o : m_session.getProperty(s, o);
	}

	boolean addGroup(Group g)
	{
		return m_session.addRole(g);
	}

	boolean deleteGroup(Group g)
	{
		return m_session.removeRole(g);
	}
	/**
	 * Checks if the user is member of a group. The trick of the method is
	 * that is not only the user's property (i.e. return boolean), but also
	 * the session's property (i.e. reset the idle time upon successful
	 * execution). So for the sake of understable style and to avoid second
	 * idle time reset the group is marked by the role's name only
	 * 
	 * @param group
	 * @return true in case of successful check of membership and session is found to be valid
	 */
	boolean isMemberOf(Group group)
	{
		boolean b = false;
		// Once the session is found missing, m_session stays null and later checks return false
		// without asking the service.
		if (m_session != null)
		{
			try
			{
				// The session is fetched again on every check, so expiry and roles come from the
				// service rather than the object held since construction.
				m_session = sessionService.getSession(m_secret, m_session.getName());
				m_session.verify();

				b = m_session.isInRole(group);

				if (b)
				{
					// The idle time is reset only when the role is held, so failed checks do not
					// keep the session alive.
					sessionService.resetIdleTime(m_secret, m_session.getName());
				}
			}
			catch(UamsSessionExpiredException use)
			{
				try
				{
					// The timeout is logged, then the expired exception is rethrown. A logging
					// failure is printed and never hides the rethrow.
					m_events.reportSessionTimeoutLogEvent(m_session.getUserName());
				}
				catch (Exception e)
				{
					System.out.println("//// Error report  //////////");
					System.out.println("Failed to send event: " + e);
					e.printStackTrace();
					System.out.println("/////End of report /////////");
				}

				throw use;
			}
			catch(UamsVerificationException uve)
			{
				// session failed verification
				b = false;
			}
			catch(UamsNotFoundException unfe)
			{
				// No such session any more
				m_session = null;
				// The session is dropped so later checks stop querying the service.
				b = false;
			}
			catch(Exception e)
			{
				// Any other failure stops the check with an Error instead of returning false.
				String errMsg = UamsException.getNestedMessage(
					"failed to reset session idle for session:  "
					+ m_session.getName() + " of user " 
					+ m_session.getUserName() + " :: "
					, e);
				System.out.println(errMsg);
				throw new Error(errMsg);
			}
		}
		return b;
	}
}

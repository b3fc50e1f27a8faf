/*
 * Adapts a UAMS session to a WebLogic user principal whose name is the session ticket. The
 * delegate in this package builds it once a ticket is recognized, and property reads and role
 * checks go to the session. Each membership check refetches the session from the shared session
 * control service and verifies it. On a hit it also resets the session's idle time, so the wrapped
 * session stays current between calls.
 */
package mellano.uamsimpl.server.ejb.wl6;

import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.UamsVerificationException;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrl;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uams.sessionctrl.UamsSessionExpiredException;
import mellano.uamsimpl.shared.log.LogEvents;

import java.security.acl.Group;

import weblogic.security.acl.BasicRealm;
import weblogic.security.acl.User;

/**
 * User principal
 */
class WLUamsSessionUser extends User implements
	UamsPropertiesReader,
	WLUamsGroupMember
{

	/**
	 * Shared by every instance and obtained when the class loads, so each lookup and idle reset
	 * goes through this one service.
	 */
	protected static UamsSessionCtrlService sessionService =
		UamsSessionCtrl.getSessionCtrlService();
	protected static LogEvents m_events = null;
	protected UamsSession m_session = null;
	protected BasicRealm m_realm = null;
	protected Object m_secret = null;

	//---------------------------------------------------------------------------
	// Ctor
	//---------------------------------------------------------------------------
	static {
		try
		{
			// The event bundle reports session timeouts from isMemberOf. If it cannot be loaded,
			// the Error thrown below makes class initialization fail.
			m_events = (LogEvents) UamsLogEventBundle.getBundle(LogEvents.EVENT_BUNDLE_NAME);
		}
		catch (Exception excp)
		{
			String err = UamsException.getNestedMessage(null, excp);
			System.out.println(err);
			throw new Error(err);
		}
	};

	WLUamsSessionUser(String name, BasicRealm realm)
		throws UamsException
	{
		super(name);

		m_realm = realm;
		// Looks up the session under the ticket name. A UamsException here propagates, and the
		// delegate's newWLUamsUser turns it into a null user.
		m_session = sessionService.getSession(m_secret, name);
	}

	//---------------------------------------------------------------------------
	// Implement UamsPropertiesReader
	//---------------------------------------------------------------------------
	public Object getProperty(String name)
	{
		// Property reads use the session captured at construction or last refreshed by isMemberOf,
		// not a fresh lookup.
		return m_session.getProperty(name);
	}

	public Object getProperty(String name, Object def)
	{
		return m_session.getProperty(name, def);
	}

	//---------------------------------------------------------------------------
	// Implement WLUamsGroupMember 
	//---------------------------------------------------------------------------
	boolean addGroup(Group group)
	{
		// Not supported
		return false;
	}

	boolean deleteGroup(Group group)
	{
		// Removal acts on the session's roles, while adding is refused by addGroup above.
		return m_session.removeRole(group);
	}

	//---------------------------------------------------------------------------
	// Public methods
	//---------------------------------------------------------------------------
	/**
	 * Checks the session's role membership and resets the session idle
	 * time when the session is in the role.
	 */
	public boolean isMemberOf(Group group)
	{
		boolean retVal = false;
		if (m_session != null)
		{
			try
			{
				// Refetching by the stored session name picks up changes made elsewhere before the
				// role is checked.
				m_session = sessionService.getSession(m_secret, m_session.getName());
				m_session.verify();
				retVal = m_session.isInRole(group);
				if (retVal)
				{
					// Only a positive role check counts as activity, so a denied request does not
					// extend the session.
					sessionService.resetIdleTime(m_secret, m_session.getName());
				}
			}
			catch (UamsSessionExpiredException e)
			{
				try
				{
					m_events.reportSessionTimeoutLogEvent(m_session.getUserName());
				}
				catch (Exception excp)
				{
					System.out.println("//// Error report  //////////");
					System.out.println("Failed to send event: " + excp);
					excp.printStackTrace();
					System.out.println("/////End of report /////////");
				}
				// Rethrown after logging so the caller sees the expiry rather than a plain false.
				throw e;
			}
			catch (UamsVerificationException e)
			{
				// A failed verification denies this request but keeps the session for later
				// checks.
				retVal = false;
			}
			catch (UamsNotFoundException e)
			{
				// Dropping the session makes every later call return false without another lookup.
				m_session = null;
				retVal = false;
			}
			catch (Exception e){
				String err = UamsException.getNestedMessage(
						"failed to reset session idle for session: "
						+ " " + m_session.getName()
						+ " of user " + m_session.getUserName()
						+ " :: ", e);
				System.out.println(err);
				// Any other failure is raised as an Error whose message carries the session and
				// user names.
				throw new Error(err);
			}
		}
		return retVal;
	}

}

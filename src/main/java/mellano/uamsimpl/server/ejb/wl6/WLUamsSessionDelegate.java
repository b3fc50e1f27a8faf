package mellano.uamsimpl.server.ejb.wl6;

import mellano.uams.UamsException;
import mellano.uams.UamsSystem;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.shared.log.LogEvents;

import java.security.Principal;
import java.util.Enumeration;

import weblogic.security.acl.User;
import weblogic.security.acl.UserInfo;

/**
 * Session-backed user store: user names are session tickets, not account names. Only lookups by
 * ticket work; the editing methods return false or null, or throw.
 */
public class WLUamsSessionDelegate extends WLUamsDelegate
{

	public static final String SESS_CTRL_SERVICE =
		"realm.sess.control.service";
	public static final String THELPER_SERVICE =
		"realm.tickte.helper.service";

	protected static String REALM_NAME =
		"mellano.uamsimpl.server.ejb.wl6.WLUamsSessionDelegate";
	protected UamsSessionCtrlService sessionService = null;
	protected LogEvents m_events = null;

	/**
	* Default constructor. Constructs  this Delegate passing atributes.
	*/
	public WLUamsSessionDelegate()
	{
		this(REALM_NAME);
	}

	/**
	* Main constructor. Constructs  this Delegate passing atributes.
	* @param realmName - Name of the realm the stores will be mmaped. For
	* Session delegate this does nt matter since only Users are supported
	*/
	public WLUamsSessionDelegate(String realmName)
	{
		// If a property is not set, its key is used as the service name.
		String sessSvc = UamsSystem.getProperty(SESS_CTRL_SERVICE,
			SESS_CTRL_SERVICE);
		String ticketSvc = UamsSystem.getProperty(THELPER_SERVICE,
			THELPER_SERVICE);
		// Any failure to get a service or the event bundle becomes an Error, so the delegate is
		// never built half-initialised.
		try
		{
			sessionService =
				(UamsSessionCtrlService) UamsSystem.getService(null,
					sessSvc);
			m_ticketHelper =
				(UamsTicketHelper) UamsSystem.getService(
					null,
					ticketSvc);
			m_events = (LogEvents) UamsLogEventBundle.getBundle(LogEvents.EVENT_BUNDLE_NAME);
		}
		catch (Exception excp)
		{
			String err = UamsException.getNestedMessage(null, excp);
			System.out.println(err);
			throw new Error(err);
		}
	}

	/**
	* Attempts to locate a user object based on a key object.
	* <p>
	* A log event is reported when no user could be found.
	* @param info - the key object to create the user from
	* @return the user in the realm for the passed in key, or null
	* if none was found or can be found
	*/
	public User getUser(UserInfo info)
	{

		User user = null;
		boolean ticket_ident;
		String username = info.getName();
		// System & guest requests will be handled by the real realm.
		if (username.equalsIgnoreCase("system")
			|| username.equalsIgnoreCase("guest"))
		{
			return null;
		}

		// Check if it's a valid ticket
		try
		{
			// A failure of the ticket check ends in an Error, not a null user.
			ticket_ident = m_ticketHelper.isTicket(m_secret, username);
		}
		catch (UamsException excp)
		{
			excp.printStackTrace();
			throw new Error(UamsException.getNestedMessage(excp));
		}
		// A name that is not a ticket skips the lookup and is reported below as a bad identifier.
		// A ticket whose lookup yields null is reported here as an invalid session only if the
		// ticket itself is valid, since the name lookup already reports invalid tickets.
		if (ticket_ident)
		{
			// Look up the user by its ticket name.
			user = getUser(username);
		}
		// report an error if user is null. 
		try
		{
			// A failure to report an event is printed and swallowed, so it never changes the
			// returned user.
			if (user == null)
			{
				if (ticket_ident)
				{
					if (m_ticketHelper.isValid(m_secret, username))
					{
						m_events.reportInvalidSessionLogEvent(username);
					}
				}
				else
				{
					m_events.reportBadSessionIdentifierLogEvent(username);
				}
			}
		}
		catch (Exception excp)
		{
			System.out.println("//// Error report  //////////");
			System.out.println("Failed to send event: " + excp);
			excp.printStackTrace();
			System.out.println("/////End of report /////////");
		}

		// return WLUamsSessionUser.
		return user;
	}

	/**
	* Returns a user in the realm based on the username.
	* <p>
	* this will be used by ejb containers for authorization purposes
	* When a user perfomes a certain EJB operation.
	* In Sessions context of authorization the user shold always be present
	* unless the session/username is invalide.
	* @param username - of the user to get
	* @return the user in the realm, or null if not found
	*/
	public User getUser(String username)
	{
		// Returns null for system and guest, for non-tickets and for tickets that fail validation.
		// Only the last case is logged here.
		User user = null;
		boolean ticket_ident = false;

		//System & guest requests will be handled by the real realm.
		if (username.equalsIgnoreCase("system")
			|| username.equalsIgnoreCase("guest"))
		{
			return null;
		}

		try
		{
			ticket_ident = m_ticketHelper.isTicket(m_secret, username);
			if (ticket_ident == false)
			{
				return null;
			}
			// Validity is checked only once the name is known to be a ticket.
			boolean valid_ticket = m_ticketHelper.isValid(m_secret, username);
			if (valid_ticket == false)
			{
				try
				{
					m_events.reportInvalidSessionLogEvent(username);
				}
				catch (Exception excp)
				{
					System.out.println("//// Error report  //////////");
					System.out.println("Failed to send event: " + excp);
					excp.printStackTrace();
					System.out.println("/////End of report /////////");
				}
				return null;
			}
		}
		catch (UamsException excp)
		{
			excp.printStackTrace();
			throw new Error(UamsException.getNestedMessage(excp));
		}

		user = null;
		try
		{
			// Any exception while building the user yields null.
			user = newWLUamsUser(username);
		}
		catch (Exception excp)
		{
			user = null;
		}

		TRACE("User: " + user);

		// return WLUamsSessionUser.
		return user;
	}

	/**
	* Should return an enumeration of all users.
	* @return an enumeration of all users, or null of users are not enumerable
	*/
	public Enumeration getUsers()
	{
		// Not enumerable
		return null;
	}

	/**
	 * Users cannot be created here; this always returns null.
	 */
	public User newUser(String username, Object groups, Object certs)
		throws SecurityException
	{
		return null;
	}

	public void deleteUser(User user) throws SecurityException
	{
		throw new SecurityException("Session delete unsupported. Use admin consol");
	}

	/**
	 * Group membership cannot be changed through this delegate.
	 */
	boolean addGroupMember(WLUamsGroup group, Principal member)
	{
		return false;
	}

	boolean removeGroupMember(WLUamsGroup group, Principal member)
	{
		return false;
	}

	/**
	 * Checks again that the name is a ticket, since this protected method can be called directly.
	 * A failed check throws an Error, while a failed construction returns null.
	 */
	protected User newWLUamsUser(String name)
	{
		boolean ticket_ident;
		try
		{
			ticket_ident = m_ticketHelper.isTicket(m_secret, name);
			if (!ticket_ident)
			{
				return null;
			}
		}
		catch (UamsException excp)
		{
			excp.printStackTrace();
			throw new Error(UamsException.getNestedMessage(excp));
		}

		WLUamsSessionUser user = null;
		try
		{
			user = new WLUamsSessionUser(name, this);
		}
		catch (Exception excp)
		{
		}

		return user;
	}

}

package mellano.uamsimpl.server.sum.authentication.sec21;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uamsimpl.server.authentication.templates.AuthSchemeImpl;
import mellano.uamsimpl.server.authentication.templates.TicketInfoBase;
import mellano.uamsimpl.server.sum.storage.SumCredential;
import mellano.uamsimpl.server.sum.storage.sec21.SumManagerImpl;
import mellano.uamsimpl.server.sum.storage.ticket.SumTicketHelperImpl;
import mellano.uamsimpl.server.sum.storage.ticket.SumTicketInfo;

import java.util.Hashtable;

/**
 * The SUM authentication scheme implementation.
 */
public class SumAuthImpl extends AuthSchemeImpl {

	// UamsSystem property names
	public static final String PN_TICKET_EXPIRATION		= "authentication.ticket.expiration";			// ticket expiration time in seconds

	// default configuration values
	protected static int DEFAULT_TICKET_EXPIRATION = 60 * 60 * 24;	// 24 hours for ticket expiration

	// ticket expiration
	protected long ticketExpiration	= (long)UamsSystem.getPropertyInt(PN_TICKET_EXPIRATION, DEFAULT_TICKET_EXPIRATION);	

	// whether to include the credential in the ticket (property based)
	public static final String PN_SUM_TICKET_INCLUDE_CRED = "sum.ticket.include.cred";

	/**
	 * SumAuthImpl constructor. Initializes the ticket helper and the managers.
	 */
	public SumAuthImpl() throws UamsException
	{
		// Zero is left as is so that getTicketString can pass 0 through as the ticket expiration.
		// Only non-zero values are scaled. The field is long, so the product cannot overflow int;
		// for example, the default 86400 seconds becomes 86,400,000 ms.
		if (0 != ticketExpiration)
			ticketExpiration *= 1000;					// convert seconds to milliseconds
		m_helper = SumTicketHelperImpl.getInstance();	// use the sum ticket helper
		// Reads and writes both go to this one SumManagerImpl instance.
		m_manager = new SumManagerImpl();				// use the sum manager
		m_writeManager = m_manager;						// same
	}

	/**
	 * Called by the base class in order to get an authentication 
	 * context objet that would be returned to the client, together with 
	 * the result.
	 * @return An empty authentication context, that a client may populate.
	 */
	protected UamsAuthenticationContext getAuthenticationContext() {
		// Each operation gets a new context, because the context class is not thread-safe and must
		// not be shared between operations.
		return new SumAuthContextImpl();
	}

	public static final String ENVIRONMENT_INFO_ENTRY_KEY = "environment";
	public static final String ROLE_INFO_ENTRY_KEY = "role";

	/**
	* Calculates a ticket for the current operation. The ticket is <B>this</B> scheme's 
	* way to sign the request.
	* @param result The authentication context of the current operation.
	* @param name The name of the user for whom the ticket is calculated.
	* @param credential This user's credential.
	* @param id This user's Dn.
	* @param expirationTime The expiration time passed by the caller.
	* @param lastActivity The last activity time passed by the caller.
	* @param arg An obscure argument that may be provided by the calling
	* operation. 
	* @return The ticket string calculated. If for whatever reason the ticket
	* cannot be calculated, the value would be  <code>null</code>.
	*/
	protected String getTicketString(UamsAuthenticationContext result, String name, UamsCredential credential, String id, long expirationTime, long lastActivity, Object arg) {
		try	{
			// if the "put credential in ticket" is set up
			String credAsStr = null;
			// When the property is false or unset, the ticket carries a null credential.
			if (UamsSystem.getPropertyBoolean(PN_SUM_TICKET_INCLUDE_CRED, false))
			{
				if (credential instanceof UamsPasswordCredential) {
					credAsStr = ((UamsPasswordCredential)credential).getPassword();
				} else {
					// Any credential that is neither a password credential nor a SumCredential
					// fails here, and so does a null credential. The catch below then turns the
					// failure into a null ticket.
					credAsStr = ((SumCredential)credential).getCredentialString();
				}
			}

			// if we have sum arg, extract environment field
			String environment = null;
			// A null or non-Hashtable arg leaves the environment null. A non-String value under
			// "environment" fails the cast, and the method returns null.
			if (arg instanceof Hashtable)
			{
				environment = (String)((Hashtable)arg).get(ENVIRONMENT_INFO_ENTRY_KEY);
			}

			// create the ticket info
			TicketInfoBase ticketInfo = new SumTicketInfo(name, 
										  0 == ticketExpiration ? 0 : System.currentTimeMillis() + ticketExpiration,
										  credAsStr,
										  environment,
										  null);
			// return the newly "wrapped" ticket string
			return m_helper.wrap(m_secret, ticketInfo.toByteArray());
		}
		catch (Exception e)
		{
			// Every failure, including a bad cast or a wrap error, gives a null ticket instead of
			// an exception.
			return null;
		}
	}

	/**
	 * Sets the current result object. Called by the base class
	 * in order to fill in the result in the current operation.
	 * @param result The result object.
	 * @param status The result status.
	 * @param userStatus The user status (bit-mask, @see mellano.uams.UamsProfile).
	 * @param ticket the ticket string.
	 * @param out The out-going data object. 
	 */
	protected void setAuthenticationContext(UamsAuthenticationContext result, int status, long userStatus, String ticket, Object out) {
		((SumAuthContextImpl)result).m_status = status;
		((SumAuthContextImpl)result).m_userStatus = userStatus;
		((SumAuthContextImpl)result).m_ticket = ticket;
		((SumAuthContextImpl)result).m_data = out;
	}

	/**
	 * Gets the profile to be used in the management layer from the UamsUser object.
	 * The default implementation just returns user.getProperties().
	 * @param user the user opject.
	 * @return The profile.
	 */
	protected UamsProperties getProfileProperties(UamsUser user)
	{
		return user.getProperties();
	}
}

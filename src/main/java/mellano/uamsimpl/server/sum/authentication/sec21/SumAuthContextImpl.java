package mellano.uamsimpl.server.sum.authentication.sec21;

import mellano.uams.auth.UamsAuthenticationContext;

/**
 * An implementation of UamsAuthenticationContext. This object holds the client's
 * application private information. Objects of this type are created by a specific
 * AuthScheme implementation class.
 * <br>
 * This class is NOT thread-safe.
 */
public class SumAuthContextImpl implements UamsAuthenticationContext {

	/**
	 * The fields are package-private so that SumAuthImpl.setAuthenticationContext can fill them
	 * directly. A context read before that call reports status 3, user status 0, and a null ticket
	 * and data.
	 */
	int m_status = FAILURE;
	/**
	 * This is an empty bit-mask: no user status bits are set until the scheme fills in the result.
	 */
	long m_userStatus = 0;
	String m_ticket = null;
	Object m_data = null;


	/**
	 * Get the status code for the current result.
	 * @return One of: <code>SUCCESS</code>, <code>ILLEGAL_CREDENTIAL</code>,
	 * <code>ILLEGAL_REQUEST</code>.
	 */
	public int getStatus()
	{
		return m_status;
	}

	/**
	 * Get the user status. 
	 * The user status is bit-mask, each bit is set according to the 
	 * user status definition (@see mellano.uams.UamsProfile).
	 * @return The current user status.
	 */
	public long getUserStatus()
	{
		return m_userStatus;
	}

	/**
	 * Get the result ticket string. 
	 * <P>
	 * This method shall return a ticket only for the following operations: <code>authenticate</code>,
	 * <code>verifyTicket</code> and <code>refreshTicket</code>.
	 * <P>
	 * For the <code>authenticate</code> and <code>refreshTicket</code> operations, a ticket 
	 * would be returned only in case of success, and its content would be calculated according
	 * to the authentication scheme implementation. For the <code>verifyTicket</code> operation, 
	 * the ticket would always be returned, no matter what the operation status is, if it's available
	 * at all.
	 * <P>
	 * This method would return <code>null</code>, in any other case.
	 * @return The ticket associated with the current operation, or <code>null</code> if no
	 * such ticket is available.
	 */
	public String getTicket()
	{
		return m_ticket;
	}

	/**
	 * Get the outgoing data. The data that can be possibly returned depends on 
	 * the specific authentication scheme implementation.
	 * @return The outgoing data object, <code>null</code> if no data is available.
	 */
	public Object getOutData()
	{
		return m_data;
	}

};

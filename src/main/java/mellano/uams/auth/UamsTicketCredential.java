package mellano.uams.auth;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;

/**
 * A general TicketCredential class that can be used by any authentication scheme.
 */

public class UamsTicketCredential implements UamsCredential, java.io.Serializable
{
	/**
	 *	Private instance of encoded ticket
	 */
	private String m_ticket;

	/**
	 * 	Creates a new instance of the class and stores a ticket within the instance.
	 *
	 */
	public UamsTicketCredential(String ticket) 
	{
		m_ticket = ticket;    
	}

	/**
	 *	Returns encoded ticket
	 */	
	public String getTicket()   
	{ 
		return m_ticket; 
	}


	/**
	 *	Check implementation to return if the ticket is valid.
	 */
	public int check(UamsCredential iCred)
	{
		try
		{
			// Gives 0 when the ticket is valid and 2 otherwise; the passed credential is not
			// consulted.
			return UamsAuthentication.getTicketHelper(null).isValid(null, m_ticket) ? CHECKED : REJECTED;
		}
		catch( UamsException exc )
		{
			throw new java.lang.Error(UamsException.getNestedMessage(exc));
		}
	}	

	/**
	 *	Implementation to return if the ticket has expired.
	 */
	public boolean isExpired()   
	{ 
		try
		{
			// Expiry is just the inverse of isValid, so with the stub helper every ticket counts
			// as expired.
			return !UamsAuthentication.getTicketHelper(null).isValid(null, m_ticket); 
		}
		catch( UamsException exc )
		{
			throw new java.lang.Error(UamsException.getNestedMessage(exc));
		}
	}
	
	/**
	 *	Implementation to return if the ticket will expires in the short term.
	 */
	public boolean isExpiring()   
	{ 
		// TODO: see what to do here
		return false; 
	}

	/**
	 *	Implementation to return the distinguished name of a valid and not yet expired ticket.
	 */
	public String getDN()
	{
		try
		{
			// Yields null both when the helper throws and when it finds no name.
			return UamsAuthentication.getTicketHelper(null).getPrincipalName(null, m_ticket);
		}
		catch( UamsException exc )
		{
		}
		return null;
	}

	/**
	 *  Clones this instance.
	 */
	public Object clone()
	{
		try 
		{
			// Shallow copy; clone and original share the same ticket string.
			return super.clone();
		}
		catch(CloneNotSupportedException e) 
		{
			throw new InternalError(UamsException.getNestedMessage(null, e));
		}
	}
}

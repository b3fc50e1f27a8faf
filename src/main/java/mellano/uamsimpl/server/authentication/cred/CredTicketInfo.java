/*
 * Ticket contents (user name and expiry) for credential tickets. All work is left to
 * TicketInfoBase.
 */
package mellano.uamsimpl.server.authentication.cred;

import mellano.uamsimpl.server.authentication.templates.TicketInfoBase;

import java.io.IOException;
import java.io.InputStream;

public class CredTicketInfo 
	extends TicketInfoBase
{

	/**
	 * Used when issuing a ticket. The empty constructor is for parsing with init.
	 */
	public CredTicketInfo(String userName, long expiration){
		super(userName, expiration);
	}

	public CredTicketInfo(){}

	protected TicketInfoBase init(InputStream in)
		throws IOException
	{
		return super.init(in);
	}

}

/*
 * Ticket helper for credential tickets, tagged with type id "A". It rebuilds ticket contents from
 * raw bytes through CredTicketInfo.
 */
package mellano.uamsimpl.server.authentication.cred;

import mellano.uams.auth.UamsTicketHelper;
import mellano.uamsimpl.server.authentication.templates.TicketHelperBase;
import mellano.uamsimpl.server.authentication.templates.TicketInfoBase;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class CredTicketHelperImpl 
	extends TicketHelperBase
	implements UamsTicketHelper
{

	public CredTicketHelperImpl(){
		m_ticketTypeId = "A";
	}

	protected TicketInfoBase createTicketInfo(byte[] data){
		try
		{
			// Unreadable bytes give null instead of an exception.
			return new CredTicketInfo().init(new ByteArrayInputStream(data));
		}catch(IOException e)
			{ return null; }
	}

}

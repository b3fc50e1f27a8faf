/*
 * Issues login tickets after the inherited authentication and logs success or failure for each
 * attempt. init reads the ticket lifetime from system properties and installs a
 * CredTicketHelperImpl. getTicketString packs the user name and an expiry time into a
 * CredTicketInfo and wraps its bytes with that helper and the inherited secret. The protected
 * overrides supply AuthSchemeImpl with a CredAuthContextImpl, the way to fill it in, and an empty
 * profile.
 */
package mellano.uamsimpl.server.authentication.cred;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uamsimpl.server.authentication.templates.AuthSchemeImpl;
import mellano.uamsimpl.server.authentication.templates.TicketInfoBase;
import mellano.uamsimpl.shared.log.LogEvents;

public class CredAuthImpl
	extends AuthSchemeImpl
{
	public final static String PN_TICKET_EXPIRATION = "authentication.ticket.expiration";
	/**
	 * Lifetime in seconds: 24 * 60 * 60 = 86400, one day.
	 */
	protected static int DEFAULT_TICKET_EXPIRATION = 24 * 60 * 60;

	protected long ticketExpiration;
	protected LogEvents m_bundle = (LogEvents) UamsLogEventBundle.getBundle("mellano.uamsimpl.shared.log.LogEvents");

	public CredAuthImpl()
		throws UamsException
	{
	}

	protected void init()
		throws UamsException
	{
		super.init();
		this.ticketExpiration = UamsSystem.getPropertyInt(PN_TICKET_EXPIRATION, DEFAULT_TICKET_EXPIRATION);
		// Zero means tickets never expire, so it is kept as zero. Any other value is turned into
		// milliseconds, for example 3600 becomes 3,600,000.
		if (this.ticketExpiration != 0) {
			ticketExpiration *= 1000;
		}

		this.m_helper = new CredTicketHelperImpl();
	}

	protected UamsAuthenticationContext getAuthenticationContext()
	{
		return new CredAuthContextImpl();
	}

	protected synchronized String getTicketString(UamsAuthenticationContext ctx, String userName, UamsCredential credential, String target, long requestFlags, long responseFlags, Object inData)
	{
		try
		{
			TicketInfoBase ticket = new CredTicketInfo( userName,
								    (this.ticketExpiration == 0)?0:(System.currentTimeMillis() + this.ticketExpiration) );
			return this.m_helper.wrap(this.m_secret, ticket.toByteArray());

		}catch(Exception e)
			{ return null; }
	}

	protected void setAuthenticationContext(UamsAuthenticationContext aCtx, int code, long usStatus, String ticket, Object props)
	{
		// Works only on contexts made by getAuthenticationContext. Any other context type throws
		// ClassCastException.
		CredAuthContextImpl ctx = (CredAuthContextImpl) aCtx;
		ctx.m_status = code;
		ctx.m_userStatus = usStatus;
		ctx.m_ticket = ticket;
		ctx.m_data = props;
	}


	protected UamsProperties getProfileProperties(UamsUser usr){
		return new UamsProperties();
	}


	public UamsAuthenticationContext authenticate( UamsAuthenticationContext ctx,
								       String userName,
								       UamsCredential credential,
								       String target,
								       long requestFlags,
								       long responseFlags,
								       Object inData )
	{
		UamsAuthenticationContext authenticatedUserCtx = super.authenticate(ctx, userName, credential, target, requestFlags, responseFlags, inData);
	
		try
		{
			// Only COMPLETE and REJECTED are logged, and every other status passes through
			// silently. A failure while logging is only printed, and the context is still
			// returned.
			switch(authenticatedUserCtx.getStatus()) {
			case UamsAuthenticationContext.COMPLETE:
				m_bundle.reportAuthenticationSuccessLogEvent(userName);
				break;
					
			case UamsAuthenticationContext.REJECTED:
				m_bundle.reportAuthenticationFailureLogEvent(userName);
				break;
			}
		} catch(Exception ex) {
			System.out.println("Couldn't report authentication event.");
		}
		
		return authenticatedUserCtx;
	}

	public static void main(String[] args){
		try{
			// Loads this class by name and runs one authentication with fixed user "root" and
			// password "root", printing any error.
			System.out.println("Starting");
			((CredAuthImpl) Class.forName("mellano.uamsimpl.server.authentication.cred.CredAuthImpl").newInstance()).authenticate(null, "root", new UamsPasswordCredential("root"), null, 0, 0, null);
		}catch(Throwable e){ System.out.print(e);}
	}

}

package mellano.uamsimpl.server.authentication.session.extended;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uamsimpl.server.authentication.session.base.TicketHelper;

/** TicketSwitchingAuthService always uses generator to produce
 *  session IDs that closely represent actual session names. 
 *  Accordingly, this helper checks tickets through the generator
 *  first and falls back to the base helper otherwise.
 */

public class TicketSwitchingTicketHelper extends TicketHelper 
{

    protected SessionTicketInfoGenerator infoGen = null;

    public TicketSwitchingTicketHelper() throws UamsException {
        super();
        infoGen = SessionTicketInfoGenerator.getGenerator();
    }

    /** returns true if the ticket contains a plain text
     *  format of the session name it represents,
     *  or the base helper accepts it as a ticket.
     */
    public boolean isTicket(Object authResultInfo, String ticketString)
        throws UamsOperationException, UamsSecurityException
    {
        // Null is rejected before either check. The generator's check runs first, and the base
        // helper is asked only if that check fails.
        return (ticketString == null) ? false :
               infoGen.isValidTicketString(ticketString) 
               || super.isTicket(authResultInfo, ticketString);
    }

    /** true if ticket is still valid from authentication
     *  point of view.
     */
    public boolean isValid(Object callerContext, String ticketString)
    {
        try {
            // Any failure, from the lookup or from verify(), counts as not valid.
            sessionService.getSession(callerContext, ticketString).verify();
            return true;
        }
        catch (Exception ex) {
            return false;
        }
    }

    /** return identity of the user who owns this ticket.
     * it must be the same string as the caller's principal.
     */
    public String getPrincipalName(Object callerContext, String ticketString)
        throws UamsException
    {
        try {
            // Looks up the session with a null context, unlike isValid, which passes the caller's
            // context.
            return sessionService.getSession(null, ticketString).getUserName();
        }
        // suppress session ctrls exception and pass request
        // to back-up helper (that uses TH ticket format)
        catch (Exception ex) {}
        // Reached only when the session lookup failed, so tickets in the base helper's own format
        // still resolve.
        return super.getPrincipalName(callerContext, ticketString);
    }

    /** return wrapped name of the session.
     */
    public String wrap(Object authResultInfo, byte[] sessName) 
        throws UamsException
    {
        // The ticket is the session name itself, decoded with the platform default charset. The
        // bytes of "u1@A0F3" wrap to "u1@A0F3".
        return new String(sessName);
    }
    
    /** return unwrapped name of the session.
     */
    public byte[] unwrap(Object callerContext, 
        String ticketString) throws UamsException
    {
        // Inverse of wrap with the same default charset, so the round trip holds for characters
        // that charset can represent.
        return ticketString.getBytes();
    }
    
}

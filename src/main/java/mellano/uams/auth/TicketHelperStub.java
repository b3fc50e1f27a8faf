/*
 * Ticket helper that recognises no ticket, whatever the arguments: both checks answer false and
 * every lookup or conversion answers null.
 */
package mellano.uams.auth;

class TicketHelperStub implements UamsTicketHelper
{
    /**
     * @see UamsTicketHelper#isTicket(Object, String)
     */
    public boolean isTicket(Object iPrincipal, String iCredential)
    {
	return false;
    }

    /**
     * @see UamsTicketHelper#isValid(Object, String)
     */
    public boolean isValid(Object iPrincipal, String iCredential)
    {
	// False here makes UamsTicketCredential.check return REJECTED and isExpired return true.
	return false;
    }


    /**
     * @see UamsTicketHelper#getPrincipalName(Object, String)
     */
    public String getPrincipalName(Object iPrincipal, String iCredential)
    {
	// Null here passes straight through UamsTicketCredential.getDN.
	return null;
    }


    /**
     * @see UamsTicketHelper#wrap(Object, byte[])
     */
    public String wrap(Object iPrincipal, byte[] iTicket) 
    {
	// Null comes back instead of an encoded string or an exception.
	return null;
    }


    /**
     * @see UamsTicketHelper#unwrap(Object, String)
     */
    public byte[] unwrap(Object iPrincipal, String iEncodedTicket) 
    {
	return null;
    }
}

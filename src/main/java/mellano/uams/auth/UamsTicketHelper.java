package mellano.uams.auth;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;

/**
 * This interface represent helper for ticket manipulations.
 * 
 * For explanation about the methods in the service, please see the description
 * of UamsCryptoService class.
 */
public interface UamsTicketHelper extends UamsService
{
   /**
     *  Checks the format of the ticket without checking its' validity.
     *  
     *  @param iPrincipal Principal involved in the operation
     *  @param iTicket Encoded ticket to check
     *  
     *  @return True if the passed object is a ticket, false otherwise.
     */
    public abstract 
    boolean isTicket(Object iPrincipal, String iTicket)
    throws UamsSecurityException,
           UamsOperationException;

   /**
     *  Checks the validity of the ticket.
     */
    public abstract 
    boolean isValid(Object iPrincipal, String iTicket)
    throws UamsSecurityException,
           UamsOperationException;

    /**
     *  Extracts the principal name from the encoded ticket.
     */
    public abstract 
    String getPrincipalName(Object iPrincipal, String iTicket)
    throws UamsException;

    /**
     *  Wraps the unencoded binary ticket into a printably encoded.
     */
    public abstract 
    String wrap(Object iPrincipal, byte[] iTicket)
    throws UamsException;                    

    /**
     *  Unwraps the ticket from its printable encoded form.
     */
    public abstract 
    byte[] unwrap(Object iPrincipal, String iEncodedTicket)
    throws UamsException;
}

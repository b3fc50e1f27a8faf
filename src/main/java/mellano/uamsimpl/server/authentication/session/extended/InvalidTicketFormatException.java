/*
 * Exception signalling a ticket string with the wrong form, such as one with no delimiter after
 * its first character.
 */
package mellano.uamsimpl.server.authentication.session.extended;

import mellano.uams.UamsException;

public class InvalidTicketFormatException extends UamsException 
{
    public InvalidTicketFormatException() 
    { super(); }

    public InvalidTicketFormatException(String message) 
    { super(message); }

}

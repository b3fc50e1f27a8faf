/*
 * Declares checks on ticket strings and attribute access, and every call takes the caller object
 * first. isTicket and isValid return a boolean, and getInitTicket returns a string for an auth
 * key. setAttributes takes attribute and handle arrays and returns a string. getAttribute looks
 * one attribute up by handle, and getAttributes returns an array.
 */
package mellano.uams.ticket;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotImplementedException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;

public interface UamsTicketAttrHelper extends UamsService {
	
    /**
     * This method and isValid are the only calls here that do not declare
     * UamsNotImplementedException.
     */
    boolean isTicket(Object caller, String ticket)
    	throws UamsSecurityException, UamsOperationException;

    boolean isValid(Object caller, String ticket)
    	throws UamsSecurityException, UamsOperationException;

    String getInitTicket(Object caller, String authkey)
    	throws UamsSecurityException, UamsOperationException, UamsNotImplementedException;
    	
    String setAttributes(Object caller, String ticket, UamsTicketAttribute[] attrs, String[] handles)
    	throws UamsSecurityException, UamsIllegalArgumentException, UamsOperationException, UamsNotImplementedException;
    	
    UamsTicketAttribute getAttribute(Object caller, String ticket, String handle)
    	throws UamsSecurityException, UamsOperationException, UamsNotImplementedException;

    UamsTicketAttribute[] getAttributes(Object caller, String ticket)
    	throws UamsSecurityException, UamsOperationException, UamsNotImplementedException;
}

/*
 * Provider contract that turns a login context plus input data into a response, and logs out or
 * checks a session by ticket ID.
 */
package mellano.uams.login;

import mellano.uams.UamsService;

public interface UamsLoginSP extends UamsService {
        
    UamsLoginSPResponse login(UamsLoginContext loginCtx, 
                              UamsLoginInputData loginInput);
    
    
    boolean logout(String ticketID);
    
    
    boolean isValidTicket(String ticketID);
        
}

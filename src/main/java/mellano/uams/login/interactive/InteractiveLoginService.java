/*
 * Login service whose login takes no input data: it either starts fresh or continues from a given
 * context, and logout and the ticket check take a ticket ID.
 */
package mellano.uams.login.interactive;

import mellano.uams.login.UamsLogin;
import mellano.uams.login.UamsLoginContext;

public interface InteractiveLoginService extends UamsLogin {
                
    UamsLoginContext login();
    
    UamsLoginContext login(UamsLoginContext loginCtx);
   
    boolean logout(String ticketID);
    
    boolean isValidTicket(String ticketID);
        
}

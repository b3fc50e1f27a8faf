/*
 * Login service that takes each login input as a separate argument instead of one input object.
 * These are the user ID, credentials, URI, flags, both host addresses and extra data, and the call
 * returns a direct login context that can also carry an error message. Logout and the ticket check
 * take the ticket ID.
 */
package mellano.uams.login.direct;

import mellano.uams.UamsCredential;
import mellano.uams.login.UamsLogin;
import mellano.uams.login.UamsLoginContext;

import java.util.Hashtable;

public interface DirectLoginService extends UamsLogin {
                
    UamsDirectLoginContext login(UamsLoginContext loginCtx,
                                 String userID,
                                 UamsCredential credentials,
                                 String loginURI,
                                 long loginFlags,
                                 String remoteHostAddress,
                                 String accessPointHostAddress,
                                 Hashtable inData);
    
    
    boolean logout(String ticketID);
    
    
    boolean isValidTicket(String ticketID);
        
}

/*
 * Service that looks up a user's profile as a Hashtable, either by user name alone or by user name
 * within a domain. Each lookup declares three failures: not found, not active, or a general
 * UamsException.
 */
package mellano.uams.login;

import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsService;

import java.util.Hashtable;

public interface UamsProfileService extends UamsService {
            
        
    Hashtable getProfile(String userName) throws UamsNotFoundException, 
                                                 UamsNotActiveException,
                                                 UamsException;

    Hashtable getProfile(String userName, String domainName) throws UamsNotFoundException, 
                                                                    UamsNotActiveException,
                                                                    UamsException;
        
}

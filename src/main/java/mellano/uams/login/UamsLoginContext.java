/*
 * Serializable result of a login attempt. It carries a status code (complete, continue needed,
 * failure or rejected, numbered 1 to 4), an auth level, user status bits, a ticket and a profile
 * table.
 */
package mellano.uams.login;

import mellano.uamscore.io.UamsSerializable;

import java.io.Serializable;
import java.util.Hashtable;

public interface UamsLoginContext extends UamsSerializable, 
                                          Serializable {
        
    int COMPLETE = 1;
    
    int CONTINUE_NEEDED = 2;
    
    int FAILURE = 3;
    
    int REJECTED = 4;
    
        
    public int getStatus();
    
    public int getAuthLevel(); 
  
    public long getUserStatus(); 
  
    public String getTicket();
    
    public Hashtable getProfile();
    
}

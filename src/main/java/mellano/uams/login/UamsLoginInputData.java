/*
 * Serializable input for one login call: user name, credential, target, requested flags, client
 * and access point hosts, and a table of extra data. The name is the only field with a setter.
 */
package mellano.uams.login;

import mellano.uams.UamsCredential;
import mellano.uamscore.io.UamsSerializable;

import java.io.Serializable;
import java.util.Hashtable;

public interface UamsLoginInputData extends Serializable, 
                                            UamsSerializable {
        
    String getName();
    
    void setName(String value);
    
    UamsCredential getCredential();
    
    String getTarget();
    
    long getRequestedFlags();
    
    String getClientHost();

    String getAccessPointHost();
    
    Hashtable getIndata();
      
}

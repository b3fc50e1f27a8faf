/*
 * Extends the direct login contract with a short login taking user, password, selected user and
 * application id.
 */
package mellano.uamsx.acm.client.login.direct;

import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.direct.DirectLoginService;

public interface DirectLoginServiceWraper extends DirectLoginService
{
    /**
     * Standard -direct- login
     */
    public UamsLoginContext login   ( String user, String pwd, 
                                      String selectedUser, String appId );

    
}

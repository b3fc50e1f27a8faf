/*
 * Login context that adds an error message to the status, ticket and profile.
 */
package mellano.uams.login.direct;

import mellano.uams.login.UamsLoginContext;

public interface UamsDirectLoginContext extends UamsLoginContext {
        
    public String getErrorMessage();
    
}

/*
 * Serializable provider reply that pairs the login context with untyped interaction data.
 */
package mellano.uams.login;

import java.io.Serializable;

public interface UamsLoginSPResponse extends Serializable {
    
    UamsLoginContext getLoginCtx();
    
    Object getInteractionData();
}

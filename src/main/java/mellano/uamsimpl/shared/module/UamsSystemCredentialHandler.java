package mellano.uamsimpl.shared.module;

import mellano.uams.UamsCredential;

public interface UamsSystemCredentialHandler {

    /*
     * returns:
     *         0 if access is right
     *         2 if unknown system cred
     */
    
    public int checkSystemCredential(UamsCredential cred);
    
}

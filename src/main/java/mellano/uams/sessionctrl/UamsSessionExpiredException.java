/*
 * Unchecked exception for an expired session, so it can pass through callers without throws
 * clauses; the message is optional.
 */
package mellano.uams.sessionctrl;

import java.io.Serializable;

/**
 * Session control exception.
 */
public class UamsSessionExpiredException extends RuntimeException implements Serializable {
    
    public UamsSessionExpiredException() {
        super();
    }

    public UamsSessionExpiredException(String msg) {
        super(msg);
    }
}

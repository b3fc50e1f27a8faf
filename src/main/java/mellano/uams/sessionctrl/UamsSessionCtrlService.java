/*
 * Session control service that opens a session for a user under a given ID and properties. It can
 * also fetch, store back, close and list sessions, and reset a session's idle time. Every call
 * takes an opaque session context object first and can throw UamsException.
 */
package mellano.uams.sessionctrl;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;

public interface UamsSessionCtrlService extends UamsService {
      
    
    /**
     * Short key names for the session ID, user ID, expiration and idle time.
     */
    public static final String SessionID = "sid";

    public static final String UserID = "uid";

    public static final String ExpirationID = "expiration";

    public static final String IdleID = "idle";

    
    
    
    
    UamsSession openSession(Object sessionContext, String sessionId, UamsUser user, UamsPropertiesReader props) throws UamsException;

    
    UamsSession getSession(Object sessionContext, String sessionId) throws UamsException;

    
    void setSession(Object sessionContext, UamsSession session) throws UamsException;
    
    
    void closeSession(Object sessionContext, String sessionId) throws UamsException;

    
    UamsEnumeration getSessions(Object sessionContext, String userId, int state) throws UamsException;

    
    void resetIdleTime(Object sessionContext, String sessionId) throws UamsException;

 
}

package mellano.uams.sessionctrl;

import mellano.uams.UamsObject;
import mellano.uams.UamsPropertiesOwner;
import mellano.uams.UamsRolePlayer;

/**
 * The SESSION_ flags are separate bits, so they combine: SESSION_EXPIRED | SESSION_LOCKED is 3.
 */
public interface UamsSession extends UamsPropertiesOwner, UamsRolePlayer, UamsObject {
    /**
    * Session expired
    */
    public static final int SESSION_EXPIRED     = 0x0001;
    
    /**
    * Session locked
    */
    public static final int SESSION_LOCKED      = 0x0002;

    /**
    * Session disabled
    */
    public static final int SESSION_DISABLED    = 0x0004;

    
    /**
     *Property name
     */
    public static final String TICKET_PROPERTY_NAME = "ticket";
    
    /**
     *Property name
     */
    public static final String USERDOMAIN_PROPERTY_NAME = "userDomain";
    
    /**
     *Property name
     */
    public static final String CLIENT_HOST_PROPERTY_NAME = "clientHost";

    /**
     *Property name
     */
    public static final String ACCESS_HOST_PROPERTY_NAME = "accessHost";

    
    /**
    * Return 'session-idle' property value.
    */
    long getIdleTime();

    void resetIdleTime();

    /**
    * Return 'session-start' property value.
    */
    long getStartTime();
    
    /**
    * Return 'user name' property value.
    */
    String getUserName();

    /**
    * Return 'session-expiration' property value.
    */
    long getExpiration();

    /**
     * Takes a mask built from the SESSION_ flag constants.
     */
    void setFlags(long flags);

    void clearFlags(long flags);

    boolean getFlags(long flags);

    boolean getUpdatedFlags(long flags);

    /**
     * Returns every flag bit as one long, for example 5 when the session is both expired and
     * disabled.
     */
    long flagsToLong();
}

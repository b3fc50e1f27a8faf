/*
 * Reads two session timeouts from system properties, given in seconds with a 900-second default,
 * and returns them in milliseconds.
 */
package mellano.uamsimpl.server.sessionctrl;

import mellano.uams.UamsSystem;

public class ConstantsAccessor {

    public static final String IDLE_TIME_EXPIRATION_PN = "session.idle.expiration";
    protected static int DEFAULT_IDLE_TIME_EXPIRATION = 900; // 15 min

    public static final String SESSION_POSTEXPIRATION_TIMEOUT_PN = "session.postexpiration.timeout";
    protected static  final int DEFAULT_SESSION_POSTEXPIRATION_TIMEOUT = 900; // 15 min

    public static long getIdleTimeOut () {
        // Multiplying by 1000L makes the product a long; the default 900 gives 900000 ms.
        return (UamsSystem.getPropertyInt(IDLE_TIME_EXPIRATION_PN, DEFAULT_IDLE_TIME_EXPIRATION)* 1000L);
    }

    public static long getPostExpirationTimeout () {
        int ii = UamsSystem.getPropertyInt (SESSION_POSTEXPIRATION_TIMEOUT_PN, DEFAULT_SESSION_POSTEXPIRATION_TIMEOUT);
        return (ii * 1000);
    }
}

package mellano.uamsimpl.server.sessionctrl;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsSystem;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrl;
import mellano.uams.sessionctrl.UamsSessionCtrlService;

import java.security.Principal;

/**
 * Endless loop that closes sessions whose expiration passed more than a grace period ago.
 */
public class StorageCleaner {
    /*----------------------------------------------------------------
     * constants and variables
     ----------------------------------------------------------------*/

    public static final String SESSION_EXPIRATION_TIMEOUT_PN = "session.cleaner.expiration.timeout";
    protected static final int DEFAULT_SESSION_EXPIRATION_TIMEOUT = 900; // 15 min

    public static final String SESSION_STORAGE_CLEANER_SLEEP_PN = "session.cleaner.sleep";
    protected static final int DEFAULT_SESSION_STORAGE_CLEANER_SLEEP = 60; // 1 min

    protected long expirationTimeout = -1;
    protected long sleepTime = -1;

    protected UamsSessionCtrlService service = null;

    protected static int max = 5000;

    /*--------------------------------------------------------------
     * methods
     --------------------------------------------------------------*/

    /**
     * @param     args
     * @throws Exception
     */
    public static void main (String args[]) throws Exception {
        StorageCleaner scln = new StorageCleaner();
        scln.activate();
    }

    /**
     * @throws Exception
     */
    public StorageCleaner () throws Exception {
        service = UamsSessionCtrl.getSessionCtrlService();

        // Both properties are in seconds; the defaults give a 900000 ms grace and a 60000 ms
        // pause.
        expirationTimeout = 1000 * UamsSystem.getPropertyInt(SESSION_EXPIRATION_TIMEOUT_PN,
                                                    DEFAULT_SESSION_EXPIRATION_TIMEOUT);
        sleepTime = 1000 * UamsSystem.getPropertyInt(SESSION_STORAGE_CLEANER_SLEEP_PN,
                                                    DEFAULT_SESSION_STORAGE_CLEANER_SLEEP);
    }

    /**
     * Periodically closes sessions that expired more than
     * <code>expirationTimeout</code> milliseconds ago.
     */
    public void activate () throws Exception {
        for (;;) {      // infinite loop

            long now = System.currentTimeMillis();
            // Selects sessions expired at least expirationTimeout ms ago, e.g. now 1000000 with
            // timeout 900000 gives "(expiration <= 100000)".
            String filter = ("(expiration <= "+(now-expirationTimeout)+")");


            /*
             * get at most max sessions
             */
            UamsEnumeration e = service.getSessions (null,filter,max);

            // At most max (5000) sessions are handled per pass; any further ones wait for the next
            // pass after the sleep. The service may give session names or sessions.
            Object sess = null;
            String sessName = null;
            while (e.hasMore()) {
                sess = e.next();
                sessName = (sess instanceof UamsSession) ? ((UamsSession)sess).getName() : (String)sess;

                service.closeSession (null, sessName);
            }


            // Interruptions are swallowed, so the loop never ends on its own; an exception from
            // the service does end it.
            try { Thread.sleep(sleepTime); } catch (Exception ee) { }
        }
    }
}

/*
 * Ends every existing session of the logging-in user. It asks the global session control service
 * for sessions matching the user name and closes each by name. Any failure while listing or
 * closing is printed, then rethrown as UamsOperationException with the nested message, so some
 * sessions may already be closed when it throws.
 */
package mellano.uamsimpl.server.sessionctrl.constraint;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrl;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.server.sessionctrl.UamsSessionConstraint;

public class SingleSessionConstraint implements UamsSessionConstraint {
    /**
     * Static, so the fetch cap is shared by all instances.
     */
    static int max = 1000;
    /**
     * Passed as the secret to every session control call and never assigned here.
     */
    Object m_secret = null;

    public SingleSessionConstraint() {
        super();
    }

    public boolean isApplicableOn(UamsSession session, UamsPropertiesReader newSessProps) throws UamsException {
        return true;
    }

    public void apply(UamsSession session, UamsPropertiesReader newSessProps) throws UamsException {
        // Up to 1000 sessions matching "(uid = name)" are fetched and each one is closed.
        String condition = "(uid" + " = "+session.getUserName() + ")";
        UamsSessionCtrlService ctrl = UamsSessionCtrl.getSessionCtrlService();
        UamsEnumeration enm = null;
        try {
            enm = ctrl.getSessions(m_secret,condition,max);
            while (enm.hasMore()) {
                // UamsSessionCtrlModule gives session names; a session object is closed by its name.
                Object s = enm.next();
                ctrl.closeSession(m_secret, s instanceof UamsSession ? ((UamsSession)s).getName() : (String)s);
            }
        }
        catch (Exception ee) {
        	String msg = UamsException.getNestedMessage("Failed to clean sessions.", ee);
            System.out.println(msg);
            throw new UamsOperationException(msg);
        }
    }

}

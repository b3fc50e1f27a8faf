/*
 * Holds one shared session control service, created on first use. getSessionCtrlService first asks
 * UamsSystem for the service registered as UamsSessionControl. If that throws, it reads the
 * implementation class name from the session.service.class property, falling back to the built-in
 * default, and instantiates that class reflectively. If both paths fail, it raises an Error.
 */
package mellano.uams.sessionctrl;

import mellano.uams.UamsException;
import mellano.uams.UamsSystem;

public final class UamsSessionCtrl {
    
    public static String PN_SESSION_CONTROL_SERVICE =  "session.service.class";
    static String DEFAULT_SESSION_CONTROL_SERVICE = "mellano.uamsimpl.server.sessionctrl.UamsSessionCtrlServiceImpl";

    
    /**
     * Volatile so that the unlocked null check in getSessionCtrlService sees a fully built
     * instance.
     */
    private static volatile UamsSessionCtrlService m_sessionCtrlSrv = null;
    
    
    static Class sessionCtrlClass;

    /**
     * Lazily obtains the session control service, falling back to instantiating
     * the configured implementation class.
     */
    public static final UamsSessionCtrlService getSessionCtrlService() {
        if (m_sessionCtrlSrv == null) {
            // Locks on this class's own Class object, loading it on first use; Class.forName
            // returns the same Class from the same loader, so every caller locks the same monitor.
            synchronized (sessionCtrlClass == null ? sessionCtrlClass = 
                    loadClass("mellano.uams.sessionctrl.UamsSessionCtrl") : sessionCtrlClass) {
                // A second check inside the lock stops a thread that waited for the lock from
                // creating another instance.
                if (m_sessionCtrlSrv == null) {
                    try {
                        m_sessionCtrlSrv = (UamsSessionCtrlService)UamsSystem.getService(null, "UamsSessionControl");
                    }
                    catch (Exception e) {
                        String serviceClassName = null; 
                        try {
                            serviceClassName = UamsSystem.getProperty(PN_SESSION_CONTROL_SERVICE, 
                                                                      DEFAULT_SESSION_CONTROL_SERVICE);
                            // The configured class needs a public no-argument constructor and must
                            // implement UamsSessionCtrlService, or this path fails too.
                            m_sessionCtrlSrv = (UamsSessionCtrlService)Class.forName(serviceClassName).newInstance();
                        }
                        catch (Exception ee) {
                            String errorMsg = UamsException.getNestedMessage("Failed get session service :: " + serviceClassName, ee);
                            System.out.println(errorMsg);
                            // The message is printed, then thrown as an Error, so callers see an
                            // unchecked failure and m_sessionCtrlSrv stays null for a later retry.
                            throw new Error(errorMsg);
                        }
                    }


                }
            }
        }
        
        return m_sessionCtrlSrv;
    }
    static Class loadClass(String className) {
	    try {
		    return Class.forName(className);
	    } catch (ClassNotFoundException e) {
            // Wraps the checked ClassNotFoundException as an unchecked error so loadClass can run
            // inside the synchronized expression.
            throw new NoClassDefFoundError(e.getMessage());
	    }
    }
}

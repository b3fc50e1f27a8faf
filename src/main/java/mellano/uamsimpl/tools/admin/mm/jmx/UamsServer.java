/*
 * JMX MBean that drives the UAMS system lifecycle through UamsSystem, using one password
 * credential created when the bean is registered. Registration starts the system. The start, stop,
 * activate and deactivate operations then call UamsSystem with that same credential and record the
 * outcome in two flags that the getters report. Service activation passes the credential and a
 * class name through without touching the flags.
 */
package mellano.uamsimpl.tools.admin.mm.jmx;

import mellano.uams.UamsCredential;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUtils;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * This class is the MBean which controls the UAMS system.
 */

public class UamsServer implements UamsServerMBean,
                                   MBeanRegistration {

    /*
     * Private members.
     */

    /** UAMS credential. */
    private UamsCredential m_cred;

    /** The server flag. */
    private boolean m_started = false;

    /** The server activation. */
    private boolean m_activated = false;

    /*
     * Implementation of the UamsServerMBean interface.
     */

    public boolean getIsStarted() {
        return(m_started);
    }

    public boolean getIsActivated() {
        return(m_activated);
    }

    public void start()
        throws UamsSecurityException,
               UamsOperationException {
        UamsSystem.start(m_cred);
        // The flag changes only after UamsSystem.start returns, so a thrown exception leaves the
        // previously reported state in place.
        m_started = true;
    }

    public void stop()
        throws UamsSecurityException,
               UamsOperationException {
        UamsSystem.stop(m_cred);
        m_started = false;
    }

    public void activate()
        throws UamsSecurityException,
               UamsOperationException {
        UamsSystem.activate(m_cred);
        m_activated = true;
    }

    public void deactivate()
        throws UamsSecurityException,
               UamsOperationException {
        UamsSystem.deactivate(m_cred);
        m_activated = false;
    }

    public void activateService(String className)
        throws UamsSecurityException,
               UamsNotFoundException,
               UamsOperationException,
               UamsNotFoundException {
        // No per-service state is kept, so getIsActivated reflects only the system-wide activate
        // and deactivate calls.
        UamsSystem.activateService(m_cred,className);
    }

    public void deactivateService(String className)
        throws UamsSecurityException,
               UamsNotFoundException,
               UamsOperationException {
        UamsSystem.deactivateService(m_cred,className);
    }

    /*
     * Implementation of the MBeanRegistration interface.
     */

     public ObjectName preRegister(MBeanServer server,
                                   ObjectName name)
        throws Exception {
        // Generated password used as the credential for the UAMS system
        String gen = UamsUtils.generatePassword(13);
        // m_cred is set only here, so every operation above depends on the bean having been
        // registered first.
        m_cred = new UamsPasswordCredential(gen);
        UamsSystem.start(m_cred);
        m_started = true;
        m_activated = true;
         // Returns the given name unchanged, so the bean is registered under the name the caller
         // chose.
         return(name);
     }

     public void postRegister(java.lang.Boolean registrationDone) {
     }

     public void preDeregister() throws java.lang.Exception {
     }

     public void postDeregister(){
     }

}

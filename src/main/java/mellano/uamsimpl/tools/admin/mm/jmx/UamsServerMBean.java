package mellano.uamsimpl.tools.admin.mm.jmx;

import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;

/**
 * MBean interface to manage the UAMS server.
 */
public interface UamsServerMBean {

    /**
     *  Get the server running flag.
     *  @return The server running flag.
     */
    public boolean getIsStarted();

    /**
     *  Get the server activation flag.
     *  @return The server activation flag.
     */
    public boolean getIsActivated();

    /**
     *  Start the server with the given credential.
     */
    public void start()
        throws UamsSecurityException,
               UamsOperationException;

    /**
     *  Stop the server with the given credential.
     */
    public void stop()
        throws UamsSecurityException,
               UamsOperationException;

    /**
     *  Activate the server with the given credential.
     */
    public void activate()
        throws UamsSecurityException,
               UamsOperationException;

    /**
     *  Deactivate the server with the given credential.
     */
    public void deactivate()
        throws UamsSecurityException,
               UamsOperationException;
    /**
     *  Activate the given service with the server credential.
     *  @param className A class name.
     */
    public void activateService(String className)
        throws UamsSecurityException,
               UamsNotFoundException,
               UamsOperationException;

    /**
     *  Deactivate the given service with the server credential.
     *  @param className A class name.
     */
    public void deactivateService(String className)
        throws UamsSecurityException,
               UamsNotFoundException,
               UamsOperationException;

}

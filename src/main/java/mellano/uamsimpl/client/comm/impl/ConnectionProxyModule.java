package mellano.uamsimpl.client.comm.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.comm.generic.ObjectConnection;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

/**
 * ConnectionProxyModule creates a Proxy object for one of the services.
 * The proxy object has access to the object connection, which it uses to send a request
 * to the remote service and receive its response.
 *
 */
public abstract class ConnectionProxyModule extends UamsAbstractModule {
    /**
     * The name of the property to be used for lookup of the object that acts as the communication layer.
     */
    public static final String PN_OBJECT_CONNECTION = "object.connection";

    protected UamsService service = null;

    /**
     * Pointer to the connection.
     */
    protected ObjectConnection connection = null;

    /**
     * Introduce the module. No descriptor is provided.
     */
    public UamsModuleDescriptor introduce() {
        return null;
    }

    /**
     * Initialize the module. Checks if connection refrence was set, and if true, look it up.  This is
     * the connection to the remote application - JMS, RMI, HTTP and so on.
     */
    public void init(UamsModuleManagmentContext context, UamsConfigProperties config) throws UamsOperationException {
        String oc_name = config.getString(PN_OBJECT_CONNECTION, null);
        if (oc_name == null)
            throw new UamsConfigurationException("Service " + PN_OBJECT_CONNECTION + " was not configured.");

        this.connection = (ObjectConnection) context.lookup(oc_name);
        if (connection == null) {
            throw new UamsConfigurationException("Service " + oc_name + " was not found.");
        }
        // createService runs last because the proxy uses the connection, and overrides may rely on
        // it being set.
        service = this.createService();
    }

    /**
     * Uams modules terminator. Called as part of application shutdown.
     * @see mellano.uams.module.UamsModule#terminate()
     */
    public void terminate() throws UamsOperationException {
        service = null;
        connection = null;
    }

    public UamsService getService() {
        return service;
    }

    /**
     * Create the service. Normally this method is overwritten by the conrete module proxy the implements a
     * service. This method should be called after all data structures are initialized, such as the connection.
     */
    public UamsService createService() {
        return new ConnectionProxy();
    }

    /**
     * The implementation of the object connection service proxy.
     */
    public class ConnectionProxy implements UamsService {
        protected ConnectionProxy() {
        }

        /**
         * Sends a request through the object connection and returns the response.
         */
        protected UamsGenericResponse sendRequest(UamsGenericRequest req) {
            UamsGenericResponse out = null;
            Object conn = null;
            // Send and receive use the same connection object, so the response read belongs to
            // this request.
            try {
                // Get a new connection object.
                conn = connection.getConnection();
                connection.sendObject(conn, req);
                out = (UamsGenericResponse) connection.receiveObject(conn);
            } catch (Exception e) {
                // Any failure, including a reply that is not a UamsGenericResponse, is logged and
                // returned as a UamsErrorResponse, so callers must check the response type instead
                // of catching.
                String s = UamsException.getNestedMessage(e);
                DebugLog.log("N/A", this, "sendRequest", s);
                out = new UamsErrorResponse(s);
            } finally {
                // Once obtained, the connection is freed on every path; an error while freeing is
                // ignored so it cannot replace the response.
                try {
                    if (conn != null)
                        connection.freeConnection(conn);
                } catch (Exception ex1) {
                    // ignore inability to free the object
                }
            }
            return out;
        }
    } //  end ConnectionProxy class

}

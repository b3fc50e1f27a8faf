/*
 * Carries an object factory call's parameters in the inherited m_params and passes the request to
 * a static handler shared by all instances, which must be registered before invoking.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

/**
 * Request for object factory calls, dispatched to the registered server handler.
 */
public class UamsObjectFactoryRequest extends UamsAbstractRequest {

    /**
     * Method ids double as indexes into isIdempotentMap, so a new id needs a matching array entry.
     */
    public final static int NEW_OBJECT = 0;
    public final static int GET_TYPE_COUNT = 1;
    public final static int GET_TYPE_ID = 2;


    // idempotency flag per method id
    private static boolean[] isIdempotentMap = {true, true, true};

    private static UamsRequestHandler m_serverHandler = null;

    public UamsObjectFactoryRequest() {
        super();
    }


    public UamsObjectFactoryRequest(Object[] params) {
        m_params = params;
    }

    public static UamsRequestHandler setServerRequestHandler(UamsRequestHandler serverRh)
    {
        UamsRequestHandler prevReqHandler=m_serverHandler;
        m_serverHandler = serverRh;
        return prevReqHandler;
    }

    public UamsGenericResponse invokeServerRequestHandler()
    {
        // Throws NullPointerException if setServerRequestHandler has not been called with a
        // non-null handler.
        return m_serverHandler.handle(this);
    }

    public boolean isIdempotent(int methodId) {
        return isIdempotentMap[methodId];
    }

}

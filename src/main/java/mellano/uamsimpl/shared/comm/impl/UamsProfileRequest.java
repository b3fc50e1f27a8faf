/*
 * Carries profile call parameters in the inherited m_params and passes each request to a handler
 * held in a private static field shared by all instances, replaced only through
 * setServerRequestHandler.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

/**
 * Request for profile calls, dispatched to the registered server handler.
 */
public class UamsProfileRequest extends UamsAbstractRequest {

    /**
     * Ids 0 and 1 index the two-entry isIdempotentMap, both true; any other id makes isIdempotent
     * throw ArrayIndexOutOfBoundsException.
     */
    public final static int GET_PROFILE_BY_TKT = 0;
    public final static int GET_PROFILE = 1;
    // idempotency flag per method id
    private static boolean[] isIdempotentMap = {true, true};
    private static UamsRequestHandler m_serverHandler = null;

    public UamsProfileRequest() {
        super();
    }

    public UamsProfileRequest(Object[] params) {
        m_params = params;
    }

    public static UamsRequestHandler setServerRequestHandler(
            UamsRequestHandler serverRh) {
        UamsRequestHandler prevReqHandler = m_serverHandler;
        m_serverHandler = serverRh;
        // Returns the displaced handler, or null on the first registration.
        return prevReqHandler;
    }

    public UamsGenericResponse invokeServerRequestHandler() {
        return m_serverHandler.handle(this);
    }

    public boolean isIdempotent(int methodId) {
        return isIdempotentMap[methodId];
    }

}

/*
 * Carries pool trace helper call parameters in the inherited m_params and hands each request to a
 * single static handler shared by every instance; setServerRequestHandler must run with a non-null
 * handler before invokeServerRequestHandler, which otherwise throws NullPointerException.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

/**
 * Request for pool trace helper calls, dispatched to the registered server handler.
 */
public class UamsPoolTraceHelperRequest extends UamsAbstractRequest {
    /**
     * Pins the serialization version so it is not derived from the class structure.
     */
    static final long serialVersionUID = -6260754009365425809L;
    /**
     * Ids 0 to 5 index the six-entry isIdempotentMap, all true; for example ISRUNQUIET_METHOD
     * reads entry 4.
     */
    public final static int SETTRACKSTACK_BOOLEAN_METHOD = 0;
    public final static int ISTRACKSTACK_METHOD = 1;
    public final static int SETRUNQUIET_BOOLEAN_METHOD = 2;
    public final static int SETTRACKRESOURCES_BOOLEAN_METHOD = 3;
    public final static int ISRUNQUIET_METHOD = 4;
    public final static int ISTRACKRESOURCES_METHOD = 5;
    // idempotency flag per method id
    private static boolean[] isIdempotentMap = { true, true, true, true, true, true };

    static UamsRequestHandler m_serverHandler = null;
    private static final String timeLable = "Tue Dec 14 10:38:20 IST 2004";

    public UamsPoolTraceHelperRequest() {
        super();
    }

    public UamsPoolTraceHelperRequest(Object[] params) {
        m_params = params;
    }

    public static UamsRequestHandler setServerRequestHandler(
            UamsRequestHandler serverRh) {
        UamsRequestHandler prevReqHandler = m_serverHandler;
        m_serverHandler = serverRh;
        return prevReqHandler;
    }

    public boolean isIdempotent(int methodId) {
        // An id below 0 or above 5 throws ArrayIndexOutOfBoundsException.
        return isIdempotentMap[methodId];
    }

    public UamsGenericResponse invokeServerRequestHandler() {
        return m_serverHandler.handle(this);
    }

}

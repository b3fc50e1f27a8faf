/*
 * Extends the object manager request with one extra method id and gives it separate static state:
 * its own flag map and handler hide the superclass fields, and the overriding methods read only
 * these, so a handler registered on UamsObjectManagerRequest never receives these requests.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

/**
 * Object manager request extended with a session idle reset call,
 * dispatched to its own server handler.
 */
public class UamsSessionStorageRequest extends UamsObjectManagerRequest {
    static final long serialVersionUID = -8072909608774813561L;
    /**
     * Equals 6, one past GET_NAMES, so it lands on the entry appended by the static block.
     */
    public final static int RESET_IDLE = UamsObjectManagerRequest.GET_NAMES
            + 1;

    protected static boolean[] isIdempotentMap = null;
    static {
        // Java initializes the superclass first, so its six flags are ready to copy here.
        int len = UamsObjectManagerRequest.isIdempotentMap.length;
        isIdempotentMap = new boolean[len + 1];
        System.arraycopy(UamsObjectManagerRequest.isIdempotentMap, 0,
                isIdempotentMap, 0, len);
        isIdempotentMap[len] = true; // RESET_IDLE is idempotent
    }

    protected static UamsRequestHandler m_serverHandler = null;

    public UamsSessionStorageRequest() {
        super();
    }

    public UamsSessionStorageRequest(Object[] params) {
        super(params);
    }

    public static UamsRequestHandler setServerRequestHandler(
            UamsRequestHandler serverRh) {
        UamsRequestHandler prevReqHandler = m_serverHandler;
        m_serverHandler = serverRh;
        return prevReqHandler;
    }

    public UamsGenericResponse invokeServerRequestHandler() {
        return m_serverHandler.handle(this);
    }

    public boolean isIdempotent(int methodId) {
        return isIdempotentMap[methodId];
    }

}

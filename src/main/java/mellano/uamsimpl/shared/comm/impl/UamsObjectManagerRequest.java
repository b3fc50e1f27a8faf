/*
 * Carries object manager call parameters in the inherited m_params and hands each request to a
 * handler in a static field shared by all instances; the flag map is protected, and
 * UamsSessionStorageRequest copies it into its own.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

/**
 * Request for object manager calls, dispatched to the registered server handler.
 */
public class UamsObjectManagerRequest extends UamsAbstractRequest {
    static final long serialVersionUID = 5774862760872919077L;
    /**
     * Ids 0 to 5 index isIdempotentMap; ADD_OBJECT and REMOVE_OBJECT are the only ids flagged
     * false.
     */
    public static final int ADD_OBJECT = 0;
    public static final int REMOVE_OBJECT = 1;
    public static final int GET_OBJECT = 2;
    public static final int SET_OBJECT = 3;
    public static final int GET_OBJECTS = 4;
    public static final int GET_NAMES = 5;
    // idempotency flag per method id
    protected static boolean[] isIdempotentMap = {false, false, true, true, true, true};

    protected static UamsRequestHandler m_serverHandler = null;

    public UamsObjectManagerRequest() {
        super();
    }

    public UamsObjectManagerRequest(Object[] params) {
        m_params = params;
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
        // The static field is resolved at compile time, so this always reads this class's map even
        // when a subclass hides it with its own.
        return this.isIdempotentMap[methodId];
    }

}

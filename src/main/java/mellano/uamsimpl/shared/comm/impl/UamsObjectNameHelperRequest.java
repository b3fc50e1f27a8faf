/*
 * Carries object name helper call parameters in the inherited m_params and routes each request to
 * one handler held in a static field; setServerRequestHandler swaps that handler for every
 * instance at once and returns the previous one, so it can be restored later.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

/**
 * Request for object name helper calls, dispatched to the registered server handler.
 */
public class UamsObjectNameHelperRequest extends UamsAbstractRequest {
    /**
     * Pins the serialization version so Java serialization does not derive one from the class
     * structure.
     */
    static final long serialVersionUID = 9126146222578950694L;
    /**
     * Ids 0 to 8 index the nine-entry isIdempotentMap, all flagged true; an id outside that range
     * makes isIdempotent throw ArrayIndexOutOfBoundsException.
     */
    public final static int GETOBJECTNAMESPACE_STRING_METHOD = 0;
    public final static int FROMCANONICALFORM_STRING_METHOD = 1;
    public final static int TOCANONICALFORM_STRING_METHOD = 2;
    public final static int GETNAMESPACENAMEDELIMITER_STRING_METHOD = 3;
    public final static int GETDEFAULTNAMESPACENAMEDELIMITER_METHOD = 4;
    public final static int GETOBJECTNAME_STRING_METHOD = 5;
    public final static int ISRELATEDNAMESPACES_STRING_STRING_METHOD = 6;
    public final static int TOCANONICALFORM_STRING_STRING_METHOD = 7;
    public final static int GETROOTNAMESPACE_METHOD = 8;
    // idempotency flag per method id
    private static boolean[] isIdempotentMap = {true,true,true,true,true,true,true,true,true};

    static UamsRequestHandler m_serverHandler = null;
    private static final String timeLable = "Sun Jul 11 11:25:43 IDT 2004";


    public UamsObjectNameHelperRequest() {
        super();
    }


    public UamsObjectNameHelperRequest(Object[] params) {
        m_params = params;
    }

    public static UamsRequestHandler setServerRequestHandler(UamsRequestHandler serverRh)
    {
        UamsRequestHandler prevReqHandler=m_serverHandler;
        m_serverHandler = serverRh;
        return prevReqHandler;
    }

    public boolean isIdempotent(int methodId)
    {
      return isIdempotentMap[methodId];
    }

    public UamsGenericResponse invokeServerRequestHandler()
    {
        // Throws NullPointerException when no handler has been registered.
        return m_serverHandler.handle(this);
    }



}

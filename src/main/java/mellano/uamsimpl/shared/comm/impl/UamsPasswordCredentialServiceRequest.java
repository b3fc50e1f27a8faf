/*
 * Carries password credential service call parameters in the inherited m_params and forwards each
 * request to a handler kept in a static field, which setServerRequestHandler replaces for all
 * instances while returning the one it displaced.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

/**
 * Request for password credential service calls, dispatched to the registered server handler.
 */
public class UamsPasswordCredentialServiceRequest extends UamsAbstractRequest {
    /**
     * Pins the serialization version instead of letting Java derive it from the class structure.
     */
    static final long serialVersionUID = 3141608916222853567L;
    /**
     * Ids 0 to 3 index isIdempotentMap, whose four flags are all true; a new id needs a new array
     * entry.
     */
    public final static int CREATEPASSWORDCREDENTIAL_OBJECT_STRING_METHOD = 0;
    public final static int CREATEPASSWORDCREDENTIAL_OBJECT_STRING_LONG_METHOD = 1;
    public final static int CHANGEPASSWORD_OBJECT_STRING_STRING_STRING_METHOD = 2;
    public final static int CHANGECREDENTIALS_OBJECT_STRING_UAMSCREDENTIAL_UAMSCREDENTIAL_METHOD = 3;
    // idempotency flag per method id
    private static boolean[] isIdempotentMap = {true,true,true,true};

    static UamsRequestHandler m_serverHandler = null;
    private static final String timeLable = "Thu Nov 20 18:22:38 IST 2003";


    public UamsPasswordCredentialServiceRequest() {
        super();
    }


    public UamsPasswordCredentialServiceRequest(Object[] params) {
        // Stores the caller's array reference, not a copy.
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
        return m_serverHandler.handle(this);
    }



}

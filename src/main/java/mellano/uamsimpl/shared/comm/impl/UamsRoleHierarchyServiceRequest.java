/*
 * Carries role hierarchy service call parameters in the inherited m_params and forwards each
 * request to one handler in a static field; the field is package-private, so code in this package
 * can read or set it directly as well as through setServerRequestHandler.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

/**
 * Request for role hierarchy service calls, dispatched to the registered server handler.
 */
public class UamsRoleHierarchyServiceRequest extends UamsAbstractRequest {
    /**
     * Pins the serialization version rather than letting Java derive it.
     */
    static final long serialVersionUID = -421076670656386537L;
    /**
     * Ids 0 to 3 index isIdempotentMap's four entries, all true.
     */
    public final static int GETROLES_OBJECT_STRING_METHOD = 0;
    public final static int ISINROLE_OBJECT_UAMSROLEPLAYER_STRING_METHOD = 1;
    public final static int GETROLES_OBJECT_UAMSROLEPLAYER_METHOD = 2;
    public final static int ISINROLE_OBJECT_STRING_STRING_METHOD = 3;
    // idempotency flag per method id
    private static boolean[] isIdempotentMap = {true,true,true,true};

    static UamsRequestHandler m_serverHandler = null;
    private static final String timeLable = "Sun Dec 07 17:30:26 IST 2003";


    public UamsRoleHierarchyServiceRequest() {
        super();
    }


    public UamsRoleHierarchyServiceRequest(Object[] params) {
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
        // Throws NullPointerException when no handler is registered.
        return m_serverHandler.handle(this);
    }



}

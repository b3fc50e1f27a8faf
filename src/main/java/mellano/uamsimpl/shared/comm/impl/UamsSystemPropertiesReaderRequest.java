/*
 * Carries system properties reader call parameters in the inherited m_params and forwards each
 * request to a handler stored in a package-private static field shared by all instances;
 * setServerRequestHandler replaces it and returns the previous one, and invokeServerRequestHandler
 * needs it non-null.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

/**
 * Request for system properties reader calls, dispatched to the registered server handler.
 */
public class UamsSystemPropertiesReaderRequest extends UamsAbstractRequest {
    /**
     * Pins the serialization version instead of deriving it from the class structure.
     */
    static final long serialVersionUID = -1946931588578075841L;
    /**
     * Ids 0 to 9 index the ten-entry isIdempotentMap, all true;
     * GETFLOATARRAY_OBJECT_STRING_FLOATar_METHOD, for example, reads entry 9, and adding an id
     * means extending the array.
     */
    public final static int GETBOOLEANARRAY_OBJECT_STRING_BOOLEANar_METHOD = 0;
    public final static int GETBOOLEAN_OBJECT_STRING_BOOLEAN_METHOD = 1;
    public final static int GETOBJECTARRAY_OBJECT_STRING_OBJECTar_METHOD = 2;
    public final static int GETSTRING_OBJECT_STRING_STRING_METHOD = 3;
    public final static int GETSTRINGARRAY_OBJECT_STRING_STRINGar_METHOD = 4;
    public final static int GETINTARRAY_OBJECT_STRING_INTar_METHOD = 5;
    public final static int GETINT_OBJECT_STRING_INT_METHOD = 6;
    public final static int GETOBJECT_OBJECT_STRING_OBJECT_METHOD = 7;
    public final static int GETFLOAT_OBJECT_STRING_FLOAT_METHOD = 8;
    public final static int GETFLOATARRAY_OBJECT_STRING_FLOATar_METHOD = 9;
    // idempotency flag per method id
    private static boolean[] isIdempotentMap = {true,true,true,true,true,true,true,true,true,true};

    static UamsRequestHandler m_serverHandler = null;
    private static final String timeLable = "Thu Aug 14 18:05:52 IDT 2003";


    public UamsSystemPropertiesReaderRequest() {
        super();
    }


    public UamsSystemPropertiesReaderRequest(Object[] params) {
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
      // Ids below 0 or above 9 throw ArrayIndexOutOfBoundsException.
      return isIdempotentMap[methodId];
    }

    public UamsGenericResponse invokeServerRequestHandler()
    {
        return m_serverHandler.handle(this);
    }



}

/*
 * Serves object-factory requests on the server. handle casts the incoming request and resolves the
 * target UamsObjectFactory from UamsSystem, by numeric index or, when the index is negative, by
 * service name. It then switches on the method id to call newObject, getTypeCount or getTypeId. A
 * failed service lookup returns a UamsErrorResponse. A failing factory call instead returns a
 * UamsObjectFactoryResponse that carries the exception and is flagged with setUamsFailure, and a
 * successful result is wrapped in the same response type.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsSystem;
import mellano.uams.storage.UamsObjectFactory;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uams.storage.UamsObjectView;
import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.UamsObjectFactoryRequest;
import mellano.uamsimpl.shared.comm.impl.UamsObjectFactoryResponse;
import mellano.uamsimpl.shared.utils.Tracer;

public class ServerObjectFactoryHandler implements UamsRequestHandler {

    public ServerObjectFactoryHandler() {
    }

    public UamsGenericResponse handle(UamsGenericRequest genericRequest) {
        UamsGenericResponse response = null;
        // The cast sits outside any try, so it relies on only UamsObjectFactoryRequest instances
        // being routed to this handler; another request type makes handle throw
        // ClassCastException.
        UamsObjectFactoryRequest request =
                (UamsObjectFactoryRequest) genericRequest;
        int index = request.getServiceIndex();
        Tracer.TRACE(">>>>> Handler: ServiceIndex: " + index);

        UamsObjectFactory objFactory = null;
        try {
            Tracer.TRACE("Handler: Getting the UamsObjectFactory");
            // A non-negative index selects the service by position; any negative index, e.g. -1,
            // falls back to lookup by the request's service name.
            if (index >= 0) {
                objFactory = (UamsObjectFactory)
                        UamsSystem.getService(null, index);
            } else {
                objFactory = (UamsObjectFactory)
                        UamsSystem.getService(null,
                                             request.getServiceName());
            }
        } catch (UamsNotFoundException unfe) {
            // Lookup failures end the request here with an error response whose text nests the
            // cause's message; no factory method is attempted.
            Tracer.TRACE
                    ("Handler: UamsNotFoundException while creating UamsObjectFactory");
            response =
                    new UamsErrorResponse(UamsException.getNestedMessage
                            ("Handler: UamsNotFoundException while creating UamsObjectFactory",
                             unfe));
            return response;
        } catch (UamsSecurityException use) {
            Tracer.TRACE
                    ("Handler: UamsSecurityException while creating UamsObjectFactory");
            response =
                    new UamsErrorResponse(UamsException.getNestedMessage
                            ("Handler: UamsSecurityException while creating UamsObjectFactory",
                             use));
            return response;
        }

        // Method ids: 0 creates an object, 1 counts types, 2 looks up a type id. Any other id
        // matches no case, so response stays null and null is returned.
        switch (request.getMethodId()) {
            case 0:
                Tracer.TRACE("Handler:In the NEW_OBJECT");
                Object[] params = request.getParams();
                Object id = null;
                UamsObject uamsObject = null;
                UamsAbstractAppResponse appResponse = null;
                try {
                    // The five params are positional: [0] is passed through untyped, [1] is a
                    // String, [2] a UamsObjectSpec, [3] an Integer unboxed to int and [4] a
                    // UamsObjectView. The casts and the unboxing run inside the try, so a wrong
                    // type, a null at [3] or a too-short array is caught as Exception and reported
                    // as a failure response.
                    uamsObject =
                            objFactory.newObject(params[0], (String) params[1],
                                                 (UamsObjectSpec)
                                                         params[2],
                                                 ((Integer) params[3]).intValue(),
                                                 (UamsObjectView)
                                                         params[4]);
                } catch (Exception uex) {
                    Tracer.TRACE("Handler:Caught Uams Exception");
                    // Operation errors travel back as the response payload; setUamsFailure marks
                    // the response so the caller can tell it apart from a normal result.
                    appResponse = new UamsObjectFactoryResponse(uex);
                    appResponse.setUamsFailure();
                    return appResponse;
                }
                response = new UamsObjectFactoryResponse(uamsObject);
                break;

            case 1:
                Tracer.TRACE("Handler:In the GET_TYPE_COUNT");
                Integer val = null;
                int count = 0;
                appResponse = null;
                try {
                    // Unlike cases 0 and 2, only UamsException is caught here, so any other
                    // runtime exception from getTypeCount propagates out of handle.
                    count = objFactory.getTypeCount();
                } catch (UamsException uex) {
                    Tracer.TRACE("Handler:Caught Uams Exception");
                    appResponse = new UamsObjectFactoryResponse(uex);
                    appResponse.setUamsFailure();
                    return appResponse;
                }
                // The int is boxed so it can travel as the response's object payload; e.g. a count
                // of 3 is sent as Integer 3.
                val = new Integer(count);
                response = new UamsObjectFactoryResponse(val);
                break;

            case 2:
                Tracer.TRACE("Handler:In the GET_TYPE_ID");
                Object[] paramsTI = request.getParams();
                Integer idVal = null;
                int idInt = -1;
                appResponse = null;
                try {
                    // params[0] must be the type name as a String. idInt starts at -1, but it is
                    // only read after a successful call, so the id sent back is always the value
                    // getTypeId returned.
                    idInt = objFactory.getTypeId((String) paramsTI[0]);
                } catch (Exception uex) {
                    Tracer.TRACE("Handler:Caught Uams Exception");
                    appResponse = new UamsObjectFactoryResponse(uex);
                    appResponse.setUamsFailure();
                    return appResponse;
                }
                idVal = new Integer(idInt);
                response = new UamsObjectFactoryResponse(idVal);
                break;

        }
        return response;
    }

}

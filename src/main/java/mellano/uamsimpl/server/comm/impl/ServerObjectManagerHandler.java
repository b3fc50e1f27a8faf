/*
 * Serves object-manager requests. handle resolves a UamsObjectManager from UamsSystem by index or
 * by name, then maps the method id to a slot in requestHandlers through dispatchRequest and
 * filterForbidden, and delegates to that inner handler. Each inner handler unpacks the positional
 * params and calls one UamsObjectManager method. It wraps either the result, or the caught
 * exception flagged as a failure, in a UamsObjectManagerResponse. The array and both mapping hooks
 * are protected, so a subclass can append handlers and extend the id mapping.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsSystem;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.UamsObjectManagerRequest;
import mellano.uamsimpl.shared.comm.impl.UamsObjectManagerResponse;
import mellano.uamsimpl.shared.utils.Tracer;

public class ServerObjectManagerHandler implements UamsRequestHandler {

    /**
     * Indexed by the value dispatchRequest returns, so its order must stay in step with that
     * mapping: 0 add, 1 remove, 2 get, 3 set, 4 getNames, 5 getObjects.
     */
    protected AbstractObjectManagerRequestHandler[] requestHandlers = null;

    public ServerObjectManagerHandler() {
        requestHandlers = new AbstractObjectManagerRequestHandler[]{
            new AddRequestHandler(), new RemoveRequestHandler(), new GetRequestHandler(), new SetRequestHandler(), new GetNamesRequestHandler(), new GetObjectsRequestHandler(),};

    }
    /**
     * Both sentinels are negative, so they can never collide with a valid array index.
     */
    protected static final int UNKNOWN_HANDLER = -2;
    protected static final int FORBIDDEN_HANDLER = -4;

    /**
     * counts the proper handler for this request;
     * @return -2(i.e. UNKNOWN_HANDLER) if no handler found
     */
    protected int dispatchRequest(int requestMethodId) {
        int result;
        // Ids 0 to 3 map to the same index, but ids 4 and 5 are crossed: method 4 goes to index 5
        // (GetObjectsRequestHandler) and method 5 goes to index 4 (GetNamesRequestHandler). Any
        // other id, e.g. 6, yields UNKNOWN_HANDLER.
        switch (requestMethodId) {
            case 0:
                result = 0;
                break;

            case 1:
                result = 1;
                break;

            case 2:
                result = 2;
                break;

            case 3:
                result = 3;
                break;

            case 4:
                result = 5;
                break;

            case 5:
                result = 4;
                break;

            default:
                result = UNKNOWN_HANDLER;
                break;
        }
        return result;
    }

    /**
     * if the result of dispatchRequest is FORBIDDEN_HANDLER(i.e. -4)
     * we process this failure as UamsSecurityException
     */
    protected int filterForbidden(int preliminaryIndex) {
        // Here the index passes through unchanged; an override of this method is the only place
        // where FORBIDDEN_HANDLER can be produced.
        return preliminaryIndex;
    }

    /**
     * Unlike the other handlers, this one does not cast the request up front; only the default
     * branch below casts it to UamsObjectManagerRequest before delegating.
     */
    public UamsGenericResponse handle(UamsGenericRequest genericRequest) {
        UamsGenericResponse response = null;

        int index = genericRequest.getServiceIndex();
        UamsObjectManager objManager = null;
        try {
            Tracer.TRACE("Handler: Getting the objectManager");
            // An index of 0 or more picks the service by position; a negative index picks it by
            // the request's service name.
            if (index >= 0) {
                objManager = (UamsObjectManager) UamsSystem.getService(null, index);
            } else {
                objManager = (UamsObjectManager) UamsSystem.getService(null, genericRequest.getServiceName());
            }
        } catch (UamsNotFoundException unfe) {
            // Lookup failures return a UamsErrorResponse at once, before the method id is
            // examined.
            Tracer.TRACE("Handler: UamsNotFoundException while getting objectManager");
            response = new UamsErrorResponse(UamsException.getNestedMessage("Handler: UamsNotFoundException while getting objectManager", unfe));
            return response;
        } catch (UamsSecurityException use) {
            Tracer.TRACE("Handler: UamsSecurityException while getting objectManager");
            response = new UamsErrorResponse(UamsException.getNestedMessage("Handler: UamsSecurityException while getting objectManager", use));
            return response;
        }
        int methodId = genericRequest.getMethodId();
        // filterForbidden receives dispatchRequest's result, so an override sees the already
        // mapped handler index, not the raw method id.
        int handlerIndex = filterForbidden(dispatchRequest(methodId));

        switch (handlerIndex) {
            // An unknown id is only traced; response stays null and null is returned.
            case UNKNOWN_HANDLER:
                Tracer.TRACE("Handler: unknown handler ID for method=" + methodId);
                break;
            case FORBIDDEN_HANDLER:
                // A forbidden index is answered with a response carrying a new
                // UamsSecurityException, and setUamsFailure is not called on that response.
                response = new UamsObjectManagerResponse(new UamsSecurityException());
                break;
            default:
                // Any other value is used directly as an array index, so dispatchRequest must only
                // return indexes below requestHandlers.length.
                response = requestHandlers[handlerIndex].handle(objManager,
                        (UamsObjectManagerRequest) genericRequest);
        }
        return response;
    }

    /**
     * Each subclass serves one operation. It receives the already resolved manager and the typed
     * request, and returns the complete response to send.
     */
    protected abstract class AbstractObjectManagerRequestHandler {

        protected abstract UamsGenericResponse handle(
                UamsObjectManager objManager, UamsObjectManagerRequest request);
    }

    protected class AddRequestHandler extends AbstractObjectManagerRequestHandler {

        protected UamsGenericResponse handle(UamsObjectManager objManager,
                UamsObjectManagerRequest request) {
            Object[] params = request.getParams();
            UamsAbstractAppResponse appResponse = null;

            Object id = null;
            try {
                // params[0] is passed untyped and params[1] must be a UamsObject; the cast runs
                // inside the try, so a wrong type becomes a failure response.
                objManager.addObject(params[0],
                        (UamsObject) params[1]);
            } catch (Exception uex) {
                Tracer.TRACE("Handler:Caught Uams Exception "+uex.toString());
                appResponse = new UamsObjectManagerResponse(uex);
                appResponse.setUamsFailure();
                return appResponse;
            }
            // id is never assigned, so a successful add answers with a null payload; success is
            // signalled only by the absence of the failure flag.
            UamsAbstractAppResponse response =
                    new UamsObjectManagerResponse(id);
            return response;
        }
    }

    protected class RemoveRequestHandler extends AbstractObjectManagerRequestHandler {

        protected UamsGenericResponse handle(UamsObjectManager objManager,
                UamsObjectManagerRequest request) {
            Object[] params = request.getParams();
            UamsAbstractAppResponse appResponse = null;

            Object id = null;
            try {
                // params[1] is the object's name as a String; as with add, success returns a null
                // payload.
                objManager.removeObject(params[0],
                        (String) params[1]);
            } catch (Exception uex) {
                Tracer.TRACE("Handler:Caught Uams Exception");
                appResponse = new UamsObjectManagerResponse(uex);
                appResponse.setUamsFailure();
                return appResponse;
            }
            return new UamsObjectManagerResponse(id);
        }
    }

    protected class GetRequestHandler extends AbstractObjectManagerRequestHandler {

        protected UamsGenericResponse handle(UamsObjectManager objManager,
                UamsObjectManagerRequest request) {
            Object[] params = request.getParams();
            Object id = null;
            UamsObject uamsObject = null;
            UamsAbstractAppResponse appResponse = null;
            try {
                // The fetched UamsObject becomes the payload; params[1] is the name as a String.
                uamsObject =
                        objManager.getObject(params[0],
                                (String) params[1]);
            } catch (Exception uex) {
                Tracer.TRACE("Handler:Caught Uams Exception");
                appResponse = new UamsObjectManagerResponse(uex);
                appResponse.setUamsFailure();
                return appResponse;
            }
            return new UamsObjectManagerResponse(uamsObject);
        }
    }

    protected class SetRequestHandler extends AbstractObjectManagerRequestHandler {

        protected UamsGenericResponse handle(UamsObjectManager objManager,
                UamsObjectManagerRequest request) {
            Object[] params = request.getParams();

            Object id = null;
            UamsAbstractAppResponse appResponse = null;
            try {
                // Same shape as add: params[1] is the UamsObject to store, and success carries a
                // null payload.
                objManager.setObject(params[0],
                        (UamsObject) params[1]);
            } catch (Exception uex) {
                Tracer.TRACE("Handler:Caught Uams Exception");
                appResponse = new UamsObjectManagerResponse(uex);
                appResponse.setUamsFailure();
                return appResponse;
            }
            return new UamsObjectManagerResponse(id);
        }
    }

    protected class GetNamesRequestHandler extends AbstractObjectManagerRequestHandler {

        protected UamsGenericResponse handle(UamsObjectManager objManager,
                UamsObjectManagerRequest request) {
            Object[] params = request.getParams();

            Object id = null;
            UamsEnumeration uamsObject = null;
            UamsAbstractAppResponse appResponse = null;
            try {
                uamsObject =
                        objManager.getNames(params[0],
                                (String) params[1], (Long) params[2]);
            } catch (Exception uex) {
                Tracer.TRACE("Handler:Caught Uams Exception");
                appResponse = new UamsObjectManagerResponse(uex);
                appResponse.setUamsFailure();
                return appResponse;
            }
            return new UamsObjectManagerResponse(uamsObject);
        }
    }

    protected class GetObjectsRequestHandler extends AbstractObjectManagerRequestHandler {

        protected UamsGenericResponse handle(UamsObjectManager objManager,
                UamsObjectManagerRequest request) {
            Object[] params = request.getParams();

            Object id = null;
            UamsEnumeration uamsObject = null;
            UamsAbstractAppResponse appResponse = null;
            try {
                uamsObject =
                        objManager.getObjects(params[0],
                                (String) params[1], (Long) params[2]);
            } catch (Exception uex) {
                Tracer.TRACE("Handler:Caught Uams Exception");
                appResponse = new UamsObjectManagerResponse(uex);
                appResponse.setUamsFailure();
                return appResponse;
            }
            return new UamsObjectManagerResponse(uamsObject);
        }
    }
}

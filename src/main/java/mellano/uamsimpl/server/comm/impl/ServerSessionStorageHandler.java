/*
 * Extends the object-manager handler with one more operation, which resets a session's idle time.
 * The constructor appends a ResetIdleRequestHandler after the inherited handlers. dispatchRequest
 * routes method id 6, which the base mapping rejects, to that last slot, and all other ids keep
 * their inherited handling.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.sessionctrl.UamsSessionStorageService;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsObjectManagerRequest;
import mellano.uamsimpl.shared.comm.impl.UamsObjectManagerResponse;
import mellano.uamsimpl.shared.utils.Tracer;

public class ServerSessionStorageHandler extends ServerObjectManagerHandler {

    public ServerSessionStorageHandler() {
        // super() runs first, so requestHandlers already holds the six base handlers; the array is
        // then copied into one that is a slot larger, 6 to 7, with the new handler at index 6.
        super();
        int n = requestHandlers.length;
        AbstractObjectManagerRequestHandler[] newHandlers =
                new AbstractObjectManagerRequestHandler[n + 1];
        System.arraycopy(requestHandlers, 0, newHandlers, 0, n);
        newHandlers[n] = new ResetIdleRequestHandler();
        requestHandlers = newHandlers;
    }

    protected int dispatchRequest(int requestMethodId) {
        int result = super.dispatchRequest(requestMethodId);
        // method id 6 resets the idle time; it is served by the last handler
        if (result == UNKNOWN_HANDLER && requestMethodId == 6) {
            // Computed from the array length at call time, so with the constructor's seven
            // handlers method 6 maps to index 6.
            result = requestHandlers.length-1;
        }
        return result;
    }

    protected class ResetIdleRequestHandler extends AbstractObjectManagerRequestHandler {

        protected UamsGenericResponse handle(UamsObjectManager objManager,
                UamsObjectManagerRequest request) {
            Object[] params = request.getParams();

            Object id = null;
            UamsAbstractAppResponse appResponse = null;
            // resetIdleTime is reachable only through UamsSessionStorageService. The cast runs
            // before the try, so a manager of another type is not turned into a failure response.
            // params[0] is passed untyped and params[1] as a String.
            UamsSessionStorageService realObjManager =
                    (UamsSessionStorageService) objManager;
            try {
                realObjManager.resetIdleTime(params[0], (String)
                        params[1]);
            } catch (Exception uex) {
                Tracer.TRACE("Handler:Caught Uams Exception "+uex.toString()+"***");
                uex.printStackTrace();
                appResponse = new UamsObjectManagerResponse(uex);
                appResponse.setUamsFailure();
                return appResponse;
            }
            // Success carries a null payload, as with the base add and remove handlers.
            return new UamsObjectManagerResponse(id);
        }
    }
}

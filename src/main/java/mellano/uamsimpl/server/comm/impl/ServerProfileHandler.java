/*
 * Serves profile requests on the server. handle casts the request and resolves a
 * UamsProfileService from UamsSystem, by index or, when the index is negative, by name. It then
 * calls one of two getProfile overloads chosen by the method id and wraps the returned Hashtable
 * in a UamsProfileResponse. A failing call returns a UamsProfileResponse that holds the exception
 * and is flagged with setUamsFailure, while a failed lookup returns a UamsErrorResponse.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsSystem;
import mellano.uams.login.UamsProfileService;
import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.UamsProfileRequest;
import mellano.uamsimpl.shared.comm.impl.UamsProfileResponse;
import mellano.uamsimpl.shared.utils.Tracer;

import java.util.Hashtable;

public class ServerProfileHandler implements UamsRequestHandler {

    public ServerProfileHandler() {
    }

    public UamsGenericResponse handle(UamsGenericRequest genericRequest) {
        UamsGenericResponse response = null;
        UamsProfileRequest request =
                (UamsProfileRequest) genericRequest;
        int index = request.getServiceIndex();
        Tracer.TRACE(">>>>> Handler: ServiceIndex: " + index);

        UamsProfileService profileService = null;
        try {
            Tracer.TRACE("Handler: Getting the UamsObjectFactory");
            // A non-negative index picks the service by position; otherwise the request's service
            // name is used.
            if (index >= 0) {
                profileService = (UamsProfileService)
                        UamsSystem.getService(null, index);
            } else {
                profileService = (UamsProfileService)
                        UamsSystem.getService(null,
                                             request.getServiceName());
            }
        } catch (UamsNotFoundException unfe) {
            // Lookup errors stop the request here with an error response that nests the cause,
            // before the method id is read.
            Tracer.TRACE
                    ("Handler: UamsNotFoundException while creating UamsProfileService");
            response =
                    new UamsErrorResponse(UamsException.getNestedMessage
                            ("Handler: UamsNotFoundException while creating UamsProfileService",
                             unfe));
            return response;
        } catch (UamsSecurityException use) {
            Tracer.TRACE
                    ("Handler: UamsSecurityException while creating UamsProfileService");
            response =
                    new UamsErrorResponse(UamsException.getNestedMessage
                            ("Handler: UamsSecurityException while creating UamsProfileService",
                             use));
            return response;
        }

        // Method 0 takes one String argument and method 1 takes two; any other id leaves response
        // null, and null is returned.
        switch (request.getMethodId()) {
            case 0:
                Tracer.TRACE("Handler:In the GET_PROFILE_BY_TKT");
                Object[] params = request.getParams();
                Hashtable profile = null;
                UamsAbstractAppResponse appResponse = null;
                try {
                    // The cast of params[0] runs inside the try, so a wrong type or a missing
                    // element comes back as a failure response rather than an exception.
                    profile =
                            profileService.getProfile((String) params[0]);
                } catch (Exception uex) {
                    Tracer.TRACE("Handler:Caught Uams Exception");
                    appResponse = new UamsProfileResponse(uex);
                    appResponse.setUamsFailure();
                    return appResponse;
                }
                response = new UamsProfileResponse(profile);
                break;

            case 1:
                Tracer.TRACE("Handler:In the GET_PROFILE");
                Object[] paramsTC = request.getParams();
                Hashtable profileHash = null;
                // appResponse is declared in case 0 and only reassigned here, since all cases of a
                // switch share one scope.
                appResponse = null;
                try {
                    profileHash =
                            profileService.getProfile((String) paramsTC[0],
                                                      (String) paramsTC[1]);
                } catch (Exception uex) {
                    Tracer.TRACE("Handler:Caught Uams Exception");
                    appResponse = new UamsProfileResponse(uex);
                    appResponse.setUamsFailure();
                    return appResponse;
                }
                response = new UamsProfileResponse(profileHash);
                break;

        }
        return response;
    }

}

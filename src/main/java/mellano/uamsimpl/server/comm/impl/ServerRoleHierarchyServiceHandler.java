/*
 * Serves role-hierarchy queries on the server. handle resolves a UamsRoleHierarchyService from
 * UamsSystem by index or by name, then switches on the method id to call one of two getRoles or
 * two isInRole overloads. Each result, either an enumeration of roles or a boxed boolean, is
 * wrapped in a UamsRoleHierarchyServiceResponse. Every failure of a call is normalised to a
 * UamsException and returned in the same response type, flagged with setUamsFailure, while a
 * failed lookup yields a UamsErrorResponse.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRolePlayer;
import mellano.uams.UamsSystem;
import mellano.uams.role.UamsRoleHierarchyService;
import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.UamsRoleHierarchyServiceRequest;
import mellano.uamsimpl.shared.comm.impl.UamsRoleHierarchyServiceResponse;

public class ServerRoleHierarchyServiceHandler implements
        UamsRequestHandler {

    private static final String timeLable = "Sun Dec 07 17:30:26 IST 2003";

    public ServerRoleHierarchyServiceHandler() {
    }

    public UamsGenericResponse handle(UamsGenericRequest requestGeneric) {
        UamsGenericResponse response = null;
        UamsRoleHierarchyServiceRequest request = (UamsRoleHierarchyServiceRequest) requestGeneric;
        UamsRoleHierarchyService service = null;
        int index = request.getServiceIndex();
        try {
            // A non-negative index picks the service by position; a negative one picks it by name.
            if (index >= 0) {
                service = (UamsRoleHierarchyService) UamsSystem.getService(null, index);
            } else {
                service = (UamsRoleHierarchyService) UamsSystem.getService(null, request.getServiceName());
            }
        } catch (Exception e) {
            // Any exception during lookup ends the request, not only not-found or security errors;
            // the error text is just the exception's toString, with no prefix.
            response = new UamsErrorResponse(e.toString());
            return response;
        }

        int methodId = request.getMethodId();
        Object[] params = request.getParams();
        UamsAbstractAppResponse appResponse = null;
        // Ids 0 and 2 return roles and ids 1 and 3 test membership; each pair differs in whether
        // the player argument is a String or a UamsRolePlayer. Any other id leaves appResponse
        // null, so null is returned.
        switch (methodId) {
            case 0:
                try {
                    // params[0] is passed untyped and params[1] is a String; the casts run inside
                    // the try, so a type mismatch is caught like any other failure.
                    UamsEnumeration roles = service.getRoles(params[0], (String) params[1]);
                    appResponse = new UamsRoleHierarchyServiceResponse(roles);
                } catch (Throwable t) {
                    // Throwable is caught, so even errors become a response. A UamsException is
                    // kept as it is; anything else, e.g. a ClassCastException, is wrapped in a
                    // UamsOperationException with UNKNOWN_ERROR and the nested message.
                    UamsException ue;
                    if (t instanceof UamsException) {
                        ue = (UamsException) t;
                    } else {
                        ue = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(t));
                    }
                    appResponse = new UamsRoleHierarchyServiceResponse(ue);
                    appResponse.setUamsFailure();
                }
                break;

            case 1:
                try {
                    // The primitive result is boxed so it can be carried as the response's object
                    // payload.
                    Boolean inRole = new Boolean(service.isInRole(params[0], (UamsRolePlayer) params[1], (String) params[2]));
                    appResponse = new UamsRoleHierarchyServiceResponse(inRole);
                } catch (Throwable t) {
                    UamsException ue;
                    if (t instanceof UamsException) {
                        ue = (UamsException) t;
                    } else {
                        ue = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(t));
                    }
                    appResponse = new UamsRoleHierarchyServiceResponse(ue);
                    appResponse.setUamsFailure();
                }
                break;

            case 2:
                try {
                    // Same as case 0, but the player is given as a UamsRolePlayer object instead
                    // of a String.
                    UamsEnumeration roles = service.getRoles(params[0], (UamsRolePlayer) params[1]);
                    appResponse = new UamsRoleHierarchyServiceResponse(roles);
                } catch (Throwable t) {
                    UamsException ue;
                    if (t instanceof UamsException) {
                        ue = (UamsException) t;
                    } else {
                        ue = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(t));
                    }
                    appResponse = new UamsRoleHierarchyServiceResponse(ue);
                    appResponse.setUamsFailure();
                }
                break;

            case 3:
                try {
                    // Both the player and the role are Strings here, unlike case 1, where
                    // params[1] is a UamsRolePlayer.
                    Boolean inRole = new Boolean(service.isInRole(params[0], (String) params[1], (String) params[2]));
                    appResponse = new UamsRoleHierarchyServiceResponse(inRole);
                } catch (Throwable t) {
                    UamsException ue;
                    if (t instanceof UamsException) {
                        ue = (UamsException) t;
                    } else {
                        ue = new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(t));
                    }
                    appResponse = new UamsRoleHierarchyServiceResponse(ue);
                    appResponse.setUamsFailure();
                }
                break;

        }
        // Success and failure both end up in appResponse, so this one assignment covers every
        // handled id.
        response = appResponse;
        return response;
    }
}

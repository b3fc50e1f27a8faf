/*
 * Dispatches remote password-credential requests on the server to the password credential service,
 * resolved by index or, for a negative index, by name. Method ids 0 and 1 create a UamsCredential
 * from params[0] and a String, and id 1 also passes a long taken from params[2]. Ids 2 and 3
 * change a password or credentials and return an empty response. Each call runs inside its own
 * try, so any failure, including a missing or mistyped param, is returned as a response carrying
 * the exception and flagged with setUamsFailure.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.cred.UamsPasswordCredentialService;
import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.UamsPasswordCredentialServiceRequest;
import mellano.uamsimpl.shared.comm.impl.UamsPasswordCredentialServiceResponse;

public class ServerUamsPasswordCredentialServiceHandler implements UamsRequestHandler {

    private static final String timeLable= "Sun Jan 08 17:29:01 IST 2006";
    
	public UamsGenericResponse handle(UamsGenericRequest genReq) {
		// The cast is outside any try, so a request of another type throws to the caller rather
		// than becoming a response.
		UamsPasswordCredentialServiceRequest req = (UamsPasswordCredentialServiceRequest) genReq;
		
		int serviceIndex = req.getServiceIndex();
		UamsPasswordCredentialService service = null;
		try {
			if (serviceIndex >= 0) {
				service = (UamsPasswordCredentialService) UamsSystem.getService(null, serviceIndex);
			} else {
				service = (UamsPasswordCredentialService) UamsSystem.getService(null, req.getServiceName());
			}
		} catch (Exception e) {
			// A lookup failure, including a service of the wrong type, returns a generic error
			// response and no method is called.
			return new UamsErrorResponse(e.toString());
		}

		int methodId = req.getMethodId();
		Object[] params = req.getParams();


		switch (methodId) {

			case 0: {
				try {
					mellano.uams.UamsCredential result = service.createPasswordCredential((Object)params[0], (java.lang.String)params[1]);
					return new UamsPasswordCredentialServiceResponse(result);
				} catch (Throwable t) {
					// A UamsException is passed on unchanged; anything else is wrapped as
					// UNKNOWN_ERROR with its nested message.
					UamsException exception = (t instanceof UamsException) ? (UamsException) t : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(t));
					UamsAbstractAppResponse res = new UamsPasswordCredentialServiceResponse(exception);
					res.setUamsFailure();
					return res;
				}
			}

			case 1: {
				try {
					// params[2] must be a non-null Long: it is unboxed with longValue(), so a null
					// there throws a NullPointerException that the catch turns into UNKNOWN_ERROR.
					// Id 0 is the same call without that argument.
					mellano.uams.UamsCredential result = service.createPasswordCredential((Object)params[0], (java.lang.String)params[1], ((java.lang.Long)params[2]).longValue());
					return new UamsPasswordCredentialServiceResponse(result);
				} catch (Throwable t) {
					UamsException exception = (t instanceof UamsException) ? (UamsException) t : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(t));
					UamsAbstractAppResponse res = new UamsPasswordCredentialServiceResponse(exception);
					res.setUamsFailure();
					return res;
				}
			}

			case 2: {
				try {
					// Uses four params, the last three as Strings; the call returns nothing, so
					// success is an empty response.
					service.changePassword((Object)params[0], (java.lang.String)params[1], (java.lang.String)params[2], (java.lang.String)params[3]);
					return new UamsPasswordCredentialServiceResponse();
				} catch (Throwable t) {
					UamsException exception = (t instanceof UamsException) ? (UamsException) t : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(t));
					UamsAbstractAppResponse res = new UamsPasswordCredentialServiceResponse(exception);
					res.setUamsFailure();
					return res;
				}
			}

			case 3: {
				try {
					// params[2] and params[3] are both cast to UamsCredential and passed in that
					// order, so swapping them in the request swaps them in the call.
					service.changeCredentials((Object)params[0], (java.lang.String)params[1], (mellano.uams.UamsCredential)params[2], (mellano.uams.UamsCredential)params[3]);
					return new UamsPasswordCredentialServiceResponse();
				} catch (Throwable t) {
					UamsException exception = (t instanceof UamsException) ? (UamsException) t : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(t));
					UamsAbstractAppResponse res = new UamsPasswordCredentialServiceResponse(exception);
					res.setUamsFailure();
					return res;
				}
			}

		}

		// Reached only for a method id outside 0 to 3, such as 4, which yields null.
		return null;		
	}

}

/*
 * Serves one remote audit request on the server: it casts the generic request, looks up the audit
 * service by index or by name, and maps method id 0 to getAuditEvents with the request's
 * positional parameters. A failed lookup yields a generic error response, while a failure inside
 * the call comes back as an audit response that holds an exception and is flagged as a failure.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.audit.UamsAuditService;
import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.UamsAuditServiceRequest;
import mellano.uamsimpl.shared.comm.impl.UamsAuditServiceResponse;

public class ServerUamsAuditServiceHandler implements UamsRequestHandler {

    private static final String timeLable= "Thu Apr 15 14:25:11 IDT 2004";
    
	public UamsGenericResponse handle(UamsGenericRequest genReq) {
		// The cast sits outside any try, so a request of another type throws a ClassCastException
		// to the caller rather than becoming an error response.
		UamsAuditServiceRequest req = (UamsAuditServiceRequest) genReq;
		
		int serviceIndex = req.getServiceIndex();
		UamsAuditService service = null;
		try {
			// A non-negative index takes precedence; only a negative index, such as -1, makes the
			// lookup use the service name instead.
			if (serviceIndex >= 0) {
				service = (UamsAuditService) UamsSystem.getService(null, serviceIndex);
			} else {
				service = (UamsAuditService) UamsSystem.getService(null, req.getServiceName());
			}
		} catch (Exception e) {
			return new UamsErrorResponse(e.toString());
		}

		int methodId = req.getMethodId();
		Object[] params = req.getParams();


		switch (methodId) {

			case 0: {
				try {
					mellano.uams.UamsEnumeration result = service.getAuditEvents((Object)params[0], (String)params[1], (java.lang.Long)params[2]);
					return new UamsAuditServiceResponse(result);
				} catch (Throwable t) {
					// A UamsException passes through unchanged; anything else, even an Error or a
					// bad cast of params, is wrapped as UNKNOWN_ERROR with its nested message.
					UamsException exception = (t instanceof UamsException) ? (UamsException) t : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(t));
					UamsAbstractAppResponse res = new UamsAuditServiceResponse(exception);
					res.setUamsFailure();
					return res;
				}
			}

		}

		// Reached only when the method id matches no case, for example 1, so the caller gets null
		// instead of a response.
		return null;		
	}

}

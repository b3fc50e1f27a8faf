/*
 * Forwards a remote log event to the server's log service: the request is cast, the service is
 * resolved by index or by name, and method id 0 passes params[0] as a UamsLogEvent to reportEvent.
 * Success returns an empty log response; a failure returns a log response holding the exception
 * and flagged with setUamsFailure.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.log.UamsLogService;
import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.UamsLogServiceRequest;
import mellano.uamsimpl.shared.comm.impl.UamsLogServiceResponse;

public class ServerUamsLogServiceHandler implements UamsRequestHandler {

    
	public UamsGenericResponse handle(UamsGenericRequest genReq) {
		UamsLogServiceRequest req = (UamsLogServiceRequest) genReq;
		
		int serviceIndex = req.getServiceIndex();
		UamsLogService service = null;
		try {
			if (serviceIndex >= 0) {
				service = (UamsLogService) UamsSystem.getService(null, serviceIndex);
			} else {
				service = (UamsLogService) UamsSystem.getService(null, req.getServiceName());
			}
		} catch (Exception e) {
			// A lookup failure returns a generic error response carrying e.toString() rather than
			// a log response.
			return new UamsErrorResponse(e.toString());
		}

		int methodId = req.getMethodId();
		Object[] params = req.getParams();


		switch (methodId) {

			case 0: {
				try {
					// If params[0] is not a UamsLogEvent, the cast fails inside the try and the
					// caller gets a failure response with UNKNOWN_ERROR.
					service.reportEvent((mellano.uams.log.UamsLogEvent)params[0]);
					return new UamsLogServiceResponse();
				} catch (Throwable t) {
					UamsException exception = (t instanceof UamsException) ? (UamsException) t : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(t));
					UamsAbstractAppResponse res = new UamsLogServiceResponse(exception);
					res.setUamsFailure();
					return res;
				}
			}

		}

		// Any method id other than 0 falls out of the switch and yields null.
		return null;		
	}

}

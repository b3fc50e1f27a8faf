/*
 * Dispatches a remote session-attribute request to a SessionAttributesService found by the
 * request's service index, and picks the operation by method id: 0 sets a property, 1 reads one
 * with a default, and 2 reads one without a default. A successful call's return value is wrapped
 * in a SessionAttributesServiceResponse. A Throwable from the call is turned into a UamsException
 * and returned in a response marked as a UAMS failure. A failed service lookup instead yields a
 * UamsErrorResponse carrying the exception text.
 */
package mellano.uamsx.acm.server.comm.impl;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;
import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsx.acm.shared.comm.impl.SessionAttributesServiceRequest;
import mellano.uamsx.acm.shared.comm.impl.SessionAttributesServiceResponse;
import mellano.uamsx.acm.shared.services.SessionAttributesService;

public class ServerSessionAttributesServiceHandler implements UamsRequestHandler{
	public UamsGenericResponse handle(UamsGenericRequest aUamsGenericRequest){
		// The cast is to SessionAttributesServiceRequest, so any other request type throws
		// ClassCastException before the service is looked up.
		UamsAbstractRequest		req = (SessionAttributesServiceRequest) aUamsGenericRequest;
		UamsGenericResponse		res = null;
		SessionAttributesService	uamsService = null;

		int				serviceIndex = req.getServiceIndex();

		try{
			// Any exception from the lookup, whether a bad index or the wrong service type, comes
			// back as a plain UamsErrorResponse rather than a typed application response.
			uamsService = (SessionAttributesService) UamsSystem.getService(null, serviceIndex);
		}
		catch (Exception exc)	{
			return new UamsErrorResponse(exc.toString());
		}

		int			methodIndex = req.getMethodId();
		// Cases 0 and 1 read three positions and case 2 reads two; params[0] and params[1] are
		// always cast to String.
		Object[] 	params = req.getParams();

		switch (methodIndex)	{
			// set attribute
			case 0:
				try {
					// params[2] is the value to store, and whatever setProperty returns is sent
					// back to the caller.
					Object		retP0 = uamsService.setProperty((String) params[0], (String) params[1], (Object) params[2]);

					return(new SessionAttributesServiceResponse(retP0));
				}
				catch (Throwable thr) {
					// A UamsException passes through unchanged so its type and code reach the
					// client; any other Throwable, including an Error, is wrapped as UNKNOWN_ERROR
					// with its nested message.
					UamsException exception = thr instanceof UamsException? (UamsException) thr : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,UamsException.getNestedMessage(thr)) ;
					UamsAbstractAppResponse	response = new SessionAttributesServiceResponse(exception);
					// The response carries the exception and is also flagged as failed.
					response.setUamsFailure();
					return(response);
				}
			// get attribute with default value
			case 1:
				try {
					// Same shape as case 0, but here params[2] is the default value that
					// getProperty is given.
					Object		retP0 = uamsService.getProperty((String) params[0], (String) params[1], (Object) params[2]);

					return(new SessionAttributesServiceResponse(retP0));
				}
				catch (Throwable thr) {
					UamsException exception = thr instanceof UamsException? (UamsException) thr : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,UamsException.getNestedMessage(thr)) ;
					UamsAbstractAppResponse	response = new SessionAttributesServiceResponse(exception);
					response.setUamsFailure();
					return(response);
				}
			// get attribute without default value
			case 2:
				try {
					// The two-argument form reads only params[0] and params[1], so a two-element
					// array is enough here.
					Object		retP0 = uamsService.getProperty((String) params[0], (String) params[1]);

					return(new SessionAttributesServiceResponse(retP0));
				}
				catch (Throwable thr) {
					UamsException exception = thr instanceof UamsException? (UamsException) thr : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,UamsException.getNestedMessage(thr)) ;
					UamsAbstractAppResponse	response = new SessionAttributesServiceResponse(exception);
					response.setUamsFailure();
					return(response);
				}
		}
		// Every case returns from inside its own block, so this line is reached only for method
		// ids other than 0, 1 and 2, and res is still null.
		return(res);
	}
}

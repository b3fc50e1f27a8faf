/*
 * Runs remote calls against the local properties manager on the server. Each request is cast, and
 * the manager is resolved by its index or, when the index is negative, by its name. The method id
 * then picks one of six operations: get, set, putAll, getEntries, removeAll or remove. params[0]
 * is passed as an Object to every operation, and the later params are Strings or, for putAll, a
 * Hashtable. Operations that return nothing answer with an empty response, those that return a
 * value wrap it, and any failure becomes a response flagged with setUamsFailure.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.UamsLocalPropertiesManagerRequest;
import mellano.uamsimpl.shared.comm.impl.UamsLocalPropertiesManagerResponse;
import mellano.uamsimpl.shared.service.config.UamsLocalPropertiesManager;

public class ServerUamsLocalPropertiesManagerHandler implements UamsRequestHandler {

    private static final String timeLable= "Mon Aug 18 17:14:44 IDT 2003";
    
	public UamsGenericResponse handle(UamsGenericRequest genReq) {
		// The cast is outside the try, so a request of any other type throws to the caller instead
		// of producing a response.
		UamsLocalPropertiesManagerRequest req = (UamsLocalPropertiesManagerRequest) genReq;
		
		int serviceIndex = req.getServiceIndex();
		UamsLocalPropertiesManager service = null;
		try {
			if (serviceIndex >= 0) {
				service = (UamsLocalPropertiesManager) UamsSystem.getService(null, serviceIndex);
			} else {
				service = (UamsLocalPropertiesManager) UamsSystem.getService(null, req.getServiceName());
			}
		} catch (Exception e) {
			// Lookup errors, including a manager of the wrong type, end here with a generic error
			// response before the method id is read.
			return new UamsErrorResponse(e.toString());
		}

		int methodId = req.getMethodId();
		Object[] params = req.getParams();


		switch (methodId) {

			case 0: {
				try {
					// The String result of get is wrapped in the response; a null result is passed
					// along as is.
					java.lang.String result = service.get((Object)params[0], (java.lang.String)params[1], (java.lang.String)params[2]);
					return new UamsLocalPropertiesManagerResponse(result);
				} catch (Throwable t) {
					UamsException exception = (t instanceof UamsException) ? (UamsException) t : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(t));
					UamsAbstractAppResponse res = new UamsLocalPropertiesManagerResponse(exception);
					res.setUamsFailure();
					return res;
				}
			}

			case 1: {
				try {
					service.set((Object)params[0], (java.lang.String)params[1], (java.lang.String)params[2]);
					// set returns nothing, so success is signalled by a response built with no
					// arguments.
					return new UamsLocalPropertiesManagerResponse();
				} catch (Throwable t) {
					UamsException exception = (t instanceof UamsException) ? (UamsException) t : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(t));
					UamsAbstractAppResponse res = new UamsLocalPropertiesManagerResponse(exception);
					res.setUamsFailure();
					return res;
				}
			}

			case 2: {
				try {
					// The Hashtable is passed as a raw type, so its entries are not checked here;
					// only the cast to Hashtable can fail, and that failure becomes a failure
					// response.
					service.putAll((Object)params[0], (java.util.Hashtable)params[1]);
					return new UamsLocalPropertiesManagerResponse();
				} catch (Throwable t) {
					UamsException exception = (t instanceof UamsException) ? (UamsException) t : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(t));
					UamsAbstractAppResponse res = new UamsLocalPropertiesManagerResponse(exception);
					res.setUamsFailure();
					return res;
				}
			}

			case 3: {
				try {
					// Uses only params[0]; the Hashtable the manager returns is wrapped whole in
					// the response.
					java.util.Hashtable result = service.getEntries((Object)params[0]);
					return new UamsLocalPropertiesManagerResponse(result);
				} catch (Throwable t) {
					UamsException exception = (t instanceof UamsException) ? (UamsException) t : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(t));
					UamsAbstractAppResponse res = new UamsLocalPropertiesManagerResponse(exception);
					res.setUamsFailure();
					return res;
				}
			}

			case 4: {
				try {
					// Uses only params[0], unlike remove below, which also takes a String from
					// params[1].
					service.removeAll((Object)params[0]);
					return new UamsLocalPropertiesManagerResponse();
				} catch (Throwable t) {
					UamsException exception = (t instanceof UamsException) ? (UamsException) t : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(t));
					UamsAbstractAppResponse res = new UamsLocalPropertiesManagerResponse(exception);
					res.setUamsFailure();
					return res;
				}
			}

			case 5: {
				try {
					service.remove((Object)params[0], (java.lang.String)params[1]);
					return new UamsLocalPropertiesManagerResponse();
				} catch (Throwable t) {
					UamsException exception = (t instanceof UamsException) ? (UamsException) t : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(t));
					UamsAbstractAppResponse res = new UamsLocalPropertiesManagerResponse(exception);
					res.setUamsFailure();
					return res;
				}
			}

		}

		// Reached only for a method id outside 0 to 5, such as 6 or -1, which yields null.
		return null;		
	}

}

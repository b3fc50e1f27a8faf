/*
 * Maps remote object-name requests onto the server's object name helper. After the helper is
 * resolved by index, or by name when the index is negative, the method id selects one of nine
 * calls, ids 0 to 8. Each call takes at most two String params and returns a value that is wrapped
 * in an object-name response. Failures in a call, including bad casts of params, come back as a
 * response holding a UamsException and flagged with setUamsFailure. Failures in the lookup come
 * back as a generic error response instead.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.obj.UamsObjectNameHelper;
import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.UamsObjectNameHelperRequest;
import mellano.uamsimpl.shared.comm.impl.UamsObjectNameHelperResponse;

public class ServerUamsObjectNameHelperHandler implements UamsRequestHandler {

    private static final String timeLable= "Sun Jul 11 11:25:43 IDT 2004";
    
	public UamsGenericResponse handle(UamsGenericRequest genReq) {
		// This cast is not guarded, so passing any other request type throws a ClassCastException
		// to the caller.
		UamsObjectNameHelperRequest req = (UamsObjectNameHelperRequest) genReq;
		
		int serviceIndex = req.getServiceIndex();
		UamsObjectNameHelper service = null;
		try {
			// A non-negative index wins; a negative one, such as -1, switches the lookup to the
			// service name.
			if (serviceIndex >= 0) {
				service = (UamsObjectNameHelper) UamsSystem.getService(null, serviceIndex);
			} else {
				service = (UamsObjectNameHelper) UamsSystem.getService(null, req.getServiceName());
			}
		} catch (Exception e) {
			// Any Exception in the lookup, including a helper of the wrong type, stops the call
			// here with its toString() text.
			return new UamsErrorResponse(e.toString());
		}

		int methodId = req.getMethodId();
		Object[] params = req.getParams();


		switch (methodId) {

			case 0: {
				try {
					// Ids 0, 1, 2, 3 and 5 each read a single String from params[0] and return a
					// String.
					java.lang.String result = service.getObjectNamespace((java.lang.String)params[0]);
					return new UamsObjectNameHelperResponse(result);
				} catch (Throwable t) {
					UamsException exception = (t instanceof UamsException) ? (UamsException) t : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(t));
					UamsAbstractAppResponse res = new UamsObjectNameHelperResponse(exception);
					res.setUamsFailure();
					return res;
				}
			}

			case 1: {
				try {
					java.lang.String result = service.fromCanonicalForm((java.lang.String)params[0]);
					return new UamsObjectNameHelperResponse(result);
				} catch (Throwable t) {
					UamsException exception = (t instanceof UamsException) ? (UamsException) t : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(t));
					UamsAbstractAppResponse res = new UamsObjectNameHelperResponse(exception);
					res.setUamsFailure();
					return res;
				}
			}

			case 2: {
				try {
					// Id 2 is the one-argument overload of toCanonicalForm and id 7 below is the
					// two-argument overload, so the id, not the number of params, chooses which
					// one is called.
					java.lang.String result = service.toCanonicalForm((java.lang.String)params[0]);
					return new UamsObjectNameHelperResponse(result);
				} catch (Throwable t) {
					UamsException exception = (t instanceof UamsException) ? (UamsException) t : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(t));
					UamsAbstractAppResponse res = new UamsObjectNameHelperResponse(exception);
					res.setUamsFailure();
					return res;
				}
			}

			case 3: {
				try {
					java.lang.String result = service.getNamespaceNameDelimiter((java.lang.String)params[0]);
					return new UamsObjectNameHelperResponse(result);
				} catch (Throwable t) {
					UamsException exception = (t instanceof UamsException) ? (UamsException) t : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(t));
					UamsAbstractAppResponse res = new UamsObjectNameHelperResponse(exception);
					res.setUamsFailure();
					return res;
				}
			}

			case 4: {
				try {
					// Takes no params, so params is not read and its length does not matter for
					// this id.
					java.lang.String result = service.getDefaultNamespaceNameDelimiter();
					return new UamsObjectNameHelperResponse(result);
				} catch (Throwable t) {
					UamsException exception = (t instanceof UamsException) ? (UamsException) t : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(t));
					UamsAbstractAppResponse res = new UamsObjectNameHelperResponse(exception);
					res.setUamsFailure();
					return res;
				}
			}

			case 5: {
				try {
					java.lang.String result = service.getObjectName((java.lang.String)params[0]);
					return new UamsObjectNameHelperResponse(result);
				} catch (Throwable t) {
					UamsException exception = (t instanceof UamsException) ? (UamsException) t : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(t));
					UamsAbstractAppResponse res = new UamsObjectNameHelperResponse(exception);
					res.setUamsFailure();
					return res;
				}
			}

			case 6: {
				try {
					// The primitive int is boxed into an Integer because the response carries an
					// object; a result of 0, for example, arrives as Integer 0.
					int result = service.isRelatedNamespaces((java.lang.String)params[0], (java.lang.String)params[1]);
					return new UamsObjectNameHelperResponse(new Integer(result));
				} catch (Throwable t) {
					// A UamsException keeps its own type; any other Throwable becomes an
					// UNKNOWN_ERROR operation exception with the nested message.
					UamsException exception = (t instanceof UamsException) ? (UamsException) t : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(t));
					UamsAbstractAppResponse res = new UamsObjectNameHelperResponse(exception);
					res.setUamsFailure();
					return res;
				}
			}

			case 7: {
				try {
					java.lang.String result = service.toCanonicalForm((java.lang.String)params[0], (java.lang.String)params[1]);
					return new UamsObjectNameHelperResponse(result);
				} catch (Throwable t) {
					UamsException exception = (t instanceof UamsException) ? (UamsException) t : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(t));
					UamsAbstractAppResponse res = new UamsObjectNameHelperResponse(exception);
					res.setUamsFailure();
					return res;
				}
			}

			case 8: {
				try {
					// Like id 4, this call reads no params.
					java.lang.String result = service.getRootNamespace();
					return new UamsObjectNameHelperResponse(result);
				} catch (Throwable t) {
					UamsException exception = (t instanceof UamsException) ? (UamsException) t : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(t));
					UamsAbstractAppResponse res = new UamsObjectNameHelperResponse(exception);
					res.setUamsFailure();
					return res;
				}
			}

		}

		// Reached only for a method id outside 0 to 8, such as 9, which yields null.
		return null;		
	}

}

/*
 * Dispatches remote encryption-service requests on the server: after resolving the service by
 * index or by name, method id 0 calls encryptMsg and id 1 calls decryptMsg. Each call wraps its
 * result or its failure in an encryption-service response. The two ids mirror each other in their
 * types: encryption takes a byte array in params[2] and returns a String, and decryption takes a
 * String in params[2] and returns a byte array.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.crypto.UamsEncryptionService;
import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.UamsEncryptionServiceRequest;
import mellano.uamsimpl.shared.comm.impl.UamsEncryptionServiceResponse;

public class ServerUamsEncryptionServiceHandler implements UamsRequestHandler {

    private static final String timeLable= "Sun Feb 13 16:19:33 IST 2005";
    
	public UamsGenericResponse handle(UamsGenericRequest genReq) {
		UamsEncryptionServiceRequest req = (UamsEncryptionServiceRequest) genReq;
		
		int serviceIndex = req.getServiceIndex();
		UamsEncryptionService service = null;
		try {
			if (serviceIndex >= 0) {
				service = (UamsEncryptionService) UamsSystem.getService(null, serviceIndex);
			} else {
				service = (UamsEncryptionService) UamsSystem.getService(null, req.getServiceName());
			}
		} catch (Exception e) {
			// Lookup failures, including a ClassCastException when the service found has another
			// type, return a plain error response built from e.toString() rather than an
			// encryption response.
			return new UamsErrorResponse(e.toString());
		}

		int methodId = req.getMethodId();
		Object[] params = req.getParams();


		switch (methodId) {

			case 0: {
				try {
					// The casts happen inside the try, so a params array that is too short or
					// holds the wrong types becomes a failure response, not an uncaught exception.
					java.lang.String result = service.encryptMsg((Object)params[0], (java.lang.String)params[1], (byte[])params[2]);
					return new UamsEncryptionServiceResponse(result);
				} catch (Throwable t) {
					UamsException exception = (t instanceof UamsException) ? (UamsException) t : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(t));
					UamsAbstractAppResponse res = new UamsEncryptionServiceResponse(exception);
					res.setUamsFailure();
					return res;
				}
			}

			case 1: {
				try {
					// The byte array result is handed to the response constructor as is; id 0 uses
					// the String overload of the same constructor.
					byte[] result = service.decryptMsg((Object)params[0], (java.lang.String)params[1], (java.lang.String)params[2]);
					return new UamsEncryptionServiceResponse(result);
				} catch (Throwable t) {
					UamsException exception = (t instanceof UamsException) ? (UamsException) t : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(t));
					UamsAbstractAppResponse res = new UamsEncryptionServiceResponse(exception);
					res.setUamsFailure();
					return res;
				}
			}

		}

		// Reached only for a method id outside 0 and 1, such as 2, which yields null.
		return null;		
	}

}

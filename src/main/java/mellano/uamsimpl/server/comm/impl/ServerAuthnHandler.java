/*
 * Serves authentication requests on the server: locates the authentication service named in the
 * request by numeric index or by name, then runs the call selected by the request's method id.
 * Lookup failures come back as a UamsErrorResponse that carries the nested message, and a
 * successful authenticate returns its context wrapped in a UamsAuthenticationResponse.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsSystem;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uams.auth.UamsAuthenticationService;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.UamsAuthenticationRequest;
import mellano.uamsimpl.shared.comm.impl.UamsAuthenticationResponse;
import mellano.uamsimpl.shared.utils.Tracer;

/**
 * Class ServerAuthnHandler
 * 
 * @see UamsRequestHandler
 * @see mellano.uamsimpl.shared.comm.generic.UamsGenericRequest
 * @see UamsGenericResponse
 */
public class ServerAuthnHandler implements UamsRequestHandler
{
  /**
   * @see UamsRequestHandler#handle(UamsGenericRequest)
   */
  public UamsGenericResponse handle(UamsGenericRequest r)
  {

    UamsAuthenticationRequest request = (UamsAuthenticationRequest)r;
    UamsAuthenticationService service = null;
    int index = request.getServiceIndex();

    Tracer.TRACE(">>>>>Handler: ServiceIndex: " + index);

    try {
      // A non-negative index selects the service by position; any negative index, such as -1,
      // falls back to the service name.
      if (index >= 0) {
        service = (UamsAuthenticationService)UamsSystem.getService(null, index);
      }
      else {
        service = (UamsAuthenticationService)UamsSystem.getService(null, request.getServiceName());

      }
    }
    catch (UamsNotFoundException we) {
      return new UamsErrorResponse(UamsException.getNestedMessage(null, we));
    }
    catch (UamsSecurityException se) {
      return new UamsErrorResponse(UamsException.getNestedMessage(null, se));
    }

    // Method id 0 is the only call handled; any other id skips the switch and returns null.
    switch (request.getMethodId()) {
      case 0: {
        Tracer.TRACE("Handler:In the AUTHENTICATE");
        Object[] params = request.getParams();

        // Params are positional and cast in order: context, a String, credential, a String, two
        // Longs and a final untyped object; a wrong type raises ClassCastException. Nothing thrown
        // here is caught by handle.
        UamsAuthenticationContext ctx = service.authenticate((UamsAuthenticationContext)params[0], (String)
            params[1], (UamsCredential)params[2], (String)params[3], (Long)params[4], (Long)params[5], params[6]);

        return new UamsAuthenticationResponse(ctx);
      }
    }
    return null;

  }
}

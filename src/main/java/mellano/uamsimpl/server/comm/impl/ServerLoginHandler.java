/*
 * Serves login requests: finds the UamsLoginSP by index or by name, then runs login for id 0,
 * isValidTicket for id 1 or logout for id 2 with positional parameters. Each result goes back in a
 * UamsLoginResponse, with boolean results sent as Boolean.TRUE or Boolean.FALSE. Lookup failures
 * become a UamsErrorResponse with a prefixed nested message, and any other id returns null.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsSystem;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.UamsLoginRequest;
import mellano.uamsimpl.shared.comm.impl.UamsLoginResponse;

/**
 * Class ServerLoginHandler
 * 
 * @see UamsRequestHandler
 * @see UamsGenericRequest
 * @see UamsGenericResponse
 */
public class ServerLoginHandler implements UamsRequestHandler
{

  /**
   * @see mellano.uamsimpl.shared.comm.generic.UamsRequestHandler#handle(UamsGenericRequest)
   */
  public UamsGenericResponse handle(UamsGenericRequest r)
  {

    UamsLoginRequest request = (UamsLoginRequest)r;
    UamsLoginSP service = null;
    int index = -1;

    try {
      index = request.getServiceIndex();
      // A non-negative index picks the service by position; a negative index falls back to the
      // service name.
      if (index >= 0) {
        service = (UamsLoginSP)UamsSystem.getService(null, index);
      }
      else {
        service = (UamsLoginSP)UamsSystem.getService(null, request.getServiceName());
      }
    }
    catch (UamsNotFoundException we) {
      return new UamsErrorResponse(UamsException.getNestedMessage
          ("Handler: UamsNotFoundException while creating UamsLoginSP", we));
    }
    catch (UamsSecurityException se) {
      return new UamsErrorResponse(UamsException.getNestedMessage
          ("Handler: UamsSecurityException while creating UamsLoginSP", se));
    }

    switch (request.getMethodId()) {
      case 0: {

        // Params hold the login context first and the input data second; neither the casts nor the
        // login call are inside a try, so their exceptions leave handle.
        Object[] params = request.getParams();
        // ctx
        // inputData
        UamsLoginSPResponse response = service.login((UamsLoginContext)params[0], (UamsLoginInputData)params[1]);

        return new UamsLoginResponse(response);
      }
      case 1: {
        Object[] params = request.getParams();
        // ticket

        boolean response = service.isValidTicket((String)params[0]);

        // The only parameter is the ticket String, and the primitive result is mapped to a shared
        // Boolean constant for the response.
        return new UamsLoginResponse(response ? Boolean.TRUE : Boolean.FALSE);
      }
      case 2: {

        Object[] params = request.getParams();
        // ticket

        boolean response = service.logout((String)params[0]);

        // Logout takes the same single ticket parameter, and its result is boxed the same way as
        // for ticket validation.
        return new UamsLoginResponse(response ? Boolean.TRUE : Boolean.FALSE);
      }
    }
    return null;

  }
}

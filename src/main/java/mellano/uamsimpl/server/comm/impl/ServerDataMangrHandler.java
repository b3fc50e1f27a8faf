/*
 * Serves data manager requests: resolves a UamsDataManager by service index or by name, then maps
 * the request's method id, 0 to 8, onto addObject, removeObject, getObject, setObject, getObjects,
 * getNames, getTypeId, getTypeCount and newObject in that order. Parameters arrive as a positional
 * Object array and are cast to the types each call expects. Lookup failures give a
 * UamsErrorResponse with a prefixed nested message, and failures of the call itself come back
 * inside a UamsDataManagerResponse marked with setUamsFailure. Calls with no result answer with a
 * response holding null, and an unknown id yields null.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsSystem;
import mellano.uams.storage.UamsDataManager;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uams.storage.UamsObjectView;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.UamsDataManagerRequest;
import mellano.uamsimpl.shared.comm.impl.UamsDataManagerResponse;
import mellano.uamsimpl.shared.utils.Tracer;

/**
 * Class ServerDataMangrHander
 * 
 * @see UamsRequestHandler
 * @see mellano.uamsimpl.shared.comm.generic.UamsGenericRequest
 * @see UamsGenericResponse
 */
public class ServerDataMangrHandler implements UamsRequestHandler {
  /**
   * @see UamsRequestHandler#handle(UamsGenericRequest)
   */
  public UamsGenericResponse handle(UamsGenericRequest r) {
    UamsDataManagerRequest request = (UamsDataManagerRequest) r;
    UamsDataManager service = null;
    int index = request.getServiceIndex();
    Tracer.TRACE(">>>>> Handler: ServiceIndex: " + index);
    try {
      Tracer.TRACE("Handler: Getting the dataManager");
      // A non-negative index selects the service by position; a negative index falls back to the
      // service name.
      if (index >= 0) {
        service = (UamsDataManager) UamsSystem.getService(null, index);
      } else {
        service = (UamsDataManager) UamsSystem.getService(null, request
            .getServiceName());
      }
    } catch (UamsNotFoundException we) {
      // Only these two lookup exceptions are caught; a failed cast to UamsDataManager is not
      // handled here.
      Tracer
          .TRACE("Handler: UamsNotFoundException while creating dataManager");
      return new UamsErrorResponse(
          UamsException
              .getNestedMessage(
                  "Handler: UamsNotFoundException while creating dataManager",
                  we));
    } catch (UamsSecurityException se) {
      Tracer.TRACE("Handler: UamsSecurityException while creating dataManager");
      return new UamsErrorResponse(
          UamsException
              .getNestedMessage(
                  "Handler: UamsSecurityException while creating dataManager",
                  se));
    }

    switch (request.getMethodId()) {
    case 0: {
      Tracer.TRACE("Handler:In the ADD_OBJECT");
      Object[] params = request.getParams();
      UamsObject obj = null;
      try {
        // params[0] is passed through untyped, and the Integer in params[2] is passed boxed; a
        // wrong type raises ClassCastException inside the try.
        service.addObject(params[0],
            (UamsObject) params[1], (Integer) params[2]);
      } catch (Exception ue) {
        // Catching Exception covers both UAMS errors and runtime ones such as ClassCastException,
        // so a malformed parameter array still gets a failure response carrying the exception
        // itself.
        Tracer.TRACE("Handler:Caught Uams Exception " + ue.toString()
            + "***");
        UamsDataManagerResponse rs = new UamsDataManagerResponse(ue);
        rs.setUamsFailure();
        return rs;
      }
      // A null payload signals success when the call has no value to return.
      return new UamsDataManagerResponse(null);
    }

    case 1: {
      Tracer.TRACE("Handler:In the REMOVE_OBJECT");
      Object[] params = request.getParams();
      UamsObject obj = null;
      try {
        service.removeObject(params[0],
            (String) params[1], (Integer) params[2]);
      } catch (Exception ue) {
        Tracer.TRACE("Handler:Caught Uams Exception");
        UamsDataManagerResponse rs = new UamsDataManagerResponse(ue);
        rs.setUamsFailure();
        return rs;
      }
      return new UamsDataManagerResponse(null);
    }

    case 2: {
      Tracer.TRACE("Handler:In the GET_OBJECT");
      Object[] params = request.getParams();
      UamsObject obj = null;
      try {
        // params[2] is unboxed with intValue, so a null there throws NullPointerException, which
        // the catch below reports as a failure.
        obj = service.getObject(params[0],
            (String) params[1], ((Integer) params[2]).intValue(),
            (UamsObjectView) params[3]);
      } catch (Exception ue) {
        Tracer.TRACE("Handler:Caught Uams Exception");
        UamsDataManagerResponse rs = new UamsDataManagerResponse(ue);
        rs.setUamsFailure();
        return rs;
      }
      return new UamsDataManagerResponse(obj);
    }

    case 3: {
      Tracer.TRACE("Handler:In the SET_OBJECT");
      Object[] params = request.getParams();
      try {
        service.setObject(params[0],
            (UamsObject) params[1], (Integer) params[2]);
      } catch (Exception ue) {
        Tracer.TRACE("Handler:Caught Uams Exception");
        UamsDataManagerResponse rs = new UamsDataManagerResponse(ue);
        rs.setUamsFailure();
        return rs;
      }
      return new UamsDataManagerResponse(null);
    }
    case 4: {
      Tracer.TRACE("Handler:In the GET_OBJECTS");
      Object[] params = request.getParams();
      UamsObject obj = null;
      UamsEnumeration result = null;
      try {
        // Parameters are, in order: untyped first argument, String, a Long and an Integer that are
        // both unboxed, and the view.
        result = service.getObjects(params[0],
            (String) params[1], ((Long) params[2]).longValue(),
            ((Integer) params[3]).intValue(),
            (UamsObjectView) params[4]);

      } catch (Exception ue) {
        Tracer.TRACE("Handler:Caught Uams Exception");
        UamsDataManagerResponse rs = new UamsDataManagerResponse(ue);
        rs.setUamsFailure();
        return rs;
      }
      return new UamsDataManagerResponse(result);
    }
    case 5: {
      Tracer.TRACE("Handler:In the GET_NAMES");
      Object[] params = request.getParams();
      UamsObject obj = null;
      UamsEnumeration result = null;
      try {
        // Unlike GET_OBJECTS, the Long and the Integer are passed boxed, not unboxed.
        result = service.getNames(params[0], (String) params[1],
            (Long) params[2], (Integer) params[3]);

      } catch (Exception ue) {
        Tracer.TRACE("Handler:Caught Uams Exception");
        UamsDataManagerResponse rs = new UamsDataManagerResponse(ue);
        rs.setUamsFailure();
        return rs;
      }
      return new UamsDataManagerResponse(result);
    }

    case 6: {
      Tracer.TRACE("Handler:In the GET_TYPE_ID");
      Object[] params = request.getParams();
      UamsObject obj = null;
      int result = -1;
      try {

        result = service.getTypeId((String) params[0]);

      } catch (Exception ue) {
        Tracer.TRACE("Handler:Caught Uams Exception");
        UamsDataManagerResponse rs = new UamsDataManagerResponse(ue);
        rs.setUamsFailure();
        return rs;
      }
      // The int result is boxed for the response, e.g. a type id of 3 goes back as Integer 3.
      return new UamsDataManagerResponse(new Integer(result));
    }
    case 7: {
      Tracer.TRACE("Handler:In the GET_TYPE_COUNT");
      UamsObject obj = null;
      int result = -1;
      try {

        // No parameters are read here, and only UamsException is caught, so a runtime exception
        // from getTypeCount leaves handle.
        result = service.getTypeCount();

      } catch (UamsException ue) {
        Tracer.TRACE("Handler:Caught Uams Exception");
        UamsDataManagerResponse rs = new UamsDataManagerResponse(ue);
        rs.setUamsFailure();
        return rs;
      }
      return new UamsDataManagerResponse(new Integer(result));
    }
    case 8: {
      Tracer.TRACE("Handler:In the NEW_OBJECT");
      Object[] params = request.getParams();
      UamsObject obj = null;
      UamsObject result = null;
      try {

        // Five positional params: untyped first argument, String, UamsObjectSpec, an Integer
        // unboxed to int, and the view.
        result = service.newObject(params[0],
            (String) params[1], (UamsObjectSpec) params[2],
            ((Integer) params[3]).intValue(),
            (UamsObjectView) params[4]);

      } catch (Exception ue) {
        Tracer.TRACE("Handler:Caught Uams Exception");
        UamsDataManagerResponse rs = new UamsDataManagerResponse(ue);
        rs.setUamsFailure();
        return rs;
      }
      return new UamsDataManagerResponse(result);
    }
    }
    // Reached for any method id outside 0 to 8.
    return null;
  }

}

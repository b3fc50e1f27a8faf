/*
 * Passes cache-invalidation requests to a CacheObjectInvalidator service found by index or by
 * name. Method id 0 passes the first parameter to clear, and id 1 passes the first parameter and a
 * String to invalidate. Success returns an empty CacheObjectInvalidatorResponse, while a failure
 * is returned inside the response with the failure flag set.
 */
package mellano.uamsimpl.server.comm.impl;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.comm.impl.CacheObjectInvalidatorRequest;
import mellano.uamsimpl.shared.comm.impl.CacheObjectInvalidatorResponse;
import mellano.uamsimpl.shared.service.CacheObjectInvalidator;

/**
 * Class ServerCacheObjectInvalidatorHandler
 * @see UamsRequestHandler
 * @see mellano.uamsimpl.shared.comm.generic.UamsGenericRequest
 * @see UamsGenericResponse
 */
public class ServerCacheObjectInvalidatorHandler implements UamsRequestHandler{

  /**
   * @see UamsRequestHandler#handle(UamsGenericRequest)
   */
  public UamsGenericResponse handle(UamsGenericRequest r)
  {
    
    CacheObjectInvalidatorRequest request=
      (CacheObjectInvalidatorRequest)r;
    
    int index=request.getServiceIndex();

    CacheObjectInvalidator service = null;

    try{
      // Index 0 or above picks the service by position; a negative index uses the service name
      // instead.
      if(index>=0)
        service=(CacheObjectInvalidator)UamsSystem.getService(null,index);
      else
        service=(CacheObjectInvalidator)UamsSystem.getService(null,request.getServiceName());
      }
    catch(Exception u){
      // Any exception from the lookup or from the cast to CacheObjectInvalidator becomes an error
      // response holding only its toString text.
      return new UamsErrorResponse(u.toString());
    }

    
    switch(request.getMethodId()){

      case 0:
        Object[] params=request.getParams();
        try{
          service.clear(params[0]);
          return new CacheObjectInvalidatorResponse();
        }
        catch(Throwable t) {
          // Throwable is caught, so Errors also end up in the response; anything that is not a
          // UamsException is wrapped as an UNKNOWN_ERROR operation exception with its nested
          // message.
          UamsException e = 
            (t instanceof UamsException)? (UamsException)t:      
            new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,UamsException.getNestedMessage(t));
          CacheObjectInvalidatorResponse rs = new CacheObjectInvalidatorResponse(e);
          // Flags the response as a failure so the attached exception is reported rather than
          // treated as a result.
          rs.setUamsFailure();
          return rs;
        }
      case 1:
        params=request.getParams();
        try{
          // The second parameter must be a String; a ClassCastException here is caught like any
          // other failure.
          service.invalidate(params[0],(String)params[1]);
          return new CacheObjectInvalidatorResponse();
        }
        catch(Throwable t){
          UamsException e = 
            (t instanceof UamsException)? (UamsException)t:      
            new UamsOperationException(UamsOperationException.UNKNOWN_ERROR,UamsException.getNestedMessage(t));
          CacheObjectInvalidatorResponse rs = new CacheObjectInvalidatorResponse(e);
          rs.setUamsFailure();
          return rs;
        }
    }
    // Reached only for method ids other than 0 and 1.
    return null;
  }

}

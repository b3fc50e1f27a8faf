/*
 * Serves remote property-reading calls on the server by dispatching a numeric method id to a typed
 * getter on a UamsSystemPropertiesReader. The service is found by index when the request's index
 * is zero or more, otherwise by name. Each getter receives three parameters from the request: the
 * first as a plain Object, the second cast to String, and the third cast to a type that matches
 * the result. Scalar results are boxed before being wrapped in a
 * UamsSystemPropertiesReaderResponse. Any throwable from a call becomes a failure response
 * carrying a UamsException, while lookup errors become a UamsErrorResponse.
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
import mellano.uamsimpl.shared.comm.impl.UamsSystemPropertiesReaderRequest;
import mellano.uamsimpl.shared.comm.impl.UamsSystemPropertiesReaderResponse;
import mellano.uamsimpl.shared.service.UamsSystemPropertiesReader;

public class ServerUamsSystemPropertiesReaderHandler implements UamsRequestHandler
{
       
    // Constants
    private static final String timeLable = "Thu Aug 14 18:05:52 IDT 2003";

    /**
     * The request is cast outside any try block, so a wrong request type propagates as a
     * ClassCastException instead of being answered with a response.
     */
    public UamsGenericResponse handle(UamsGenericRequest genericRequest) 
    {
        // Get request
        UamsSystemPropertiesReaderRequest request = (UamsSystemPropertiesReaderRequest)genericRequest;

        // Get service from server side.
        UamsSystemPropertiesReader service = null;
        // A negative index selects lookup by service name, for example -1 uses getServiceName();
        // the pool name passed is null either way.
        int serviceIndex = request.getServiceIndex();
        String servicePoolName = null;
        // A lookup failure, or a found service that is not a UamsSystemPropertiesReader, returns
        // only the exception text in a UamsErrorResponse, not a typed failure response.
        try {
            if (serviceIndex >= 0) {
               service = (UamsSystemPropertiesReader) UamsSystem.getService(servicePoolName, serviceIndex);
            } else {
               service = (UamsSystemPropertiesReader) UamsSystem.getService(servicePoolName, request.getServiceName());
            }
        } catch (Exception exc) {
               return new UamsErrorResponse(exc.toString());
        }

        // Get data
        int     	methodId = request.getMethodId();
        Object[] 	params = request.getParams();
        // These locals serve cases 0, 2, 5 and 6; the other cases declare their result variables
        // inside their own try blocks.
        boolean [] 	boolRet;
        Object[]        ret;
        int[] 		intArrRet;
        int 		intRet;

        // Execute the method
        switch(methodId) 
	{
	   // Ids map as 0 boolean array, 1 boolean, 2 Object array, 3 String, 4 String array, 5 int
	   // array, 6 int, 7 Object, 8 float, 9 float array; senders must use this numbering.
	   case 0:
		try 
		{
		    	// params[2] must be a primitive boolean[]; a Boolean[] fails the cast, and a
		    	// params array shorter than three throws, both caught below as UNKNOWN_ERROR.
		    	boolRet = service.getBooleanArray(params[0], (String) params[1], (boolean [])params[2]);
		    	UamsSystemPropertiesReaderResponse uamsSystemPropertiesReaderResponse = new UamsSystemPropertiesReaderResponse(boolRet);
		    	return uamsSystemPropertiesReaderResponse;
		} catch (Throwable throwable) {
		    	// A UamsException keeps its own code, while other throwables are wrapped with
		    	// UNKNOWN_ERROR and their nested message before the response is flagged as failed.
		    	UamsException uamsException = throwable instanceof UamsException ? (UamsException) throwable
		    	        : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(throwable));
		    	UamsAbstractAppResponse response = new UamsSystemPropertiesReaderResponse(uamsException);
		    	response.setUamsFailure();
		    	return response;
		}
	case 1:
		try 
		{
		    	// The third value is cast to the wrapper Boolean, so a null there passes the cast
		    	// and reaches the service as null; the primitive result is boxed again for the
		    	// response.
		    	boolean boolRet1 = service.getBoolean(params[0], (String) params[1], (Boolean)params[2]);
		    	UamsSystemPropertiesReaderResponse uamsSystemPropertiesReaderResponse = new UamsSystemPropertiesReaderResponse(new Boolean(boolRet1));
		    	return uamsSystemPropertiesReaderResponse;
		} catch (Throwable throwable) {
		    	UamsException uamsException = throwable instanceof UamsException ? (UamsException) throwable
		    	        : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(throwable));
		    	UamsAbstractAppResponse response = new UamsSystemPropertiesReaderResponse(uamsException);
		    	response.setUamsFailure();
		    	return response;
		}

	case 2:
		try 
		{
		    	// Because Java arrays are covariant, a String[] or other reference array in
		    	// params[2] also passes this Object[] cast.
		    	ret = service.getObjectArray(params[0], (String) params[1], (Object[])params[2]);
		    	UamsSystemPropertiesReaderResponse uamsSystemPropertiesReaderResponse = new UamsSystemPropertiesReaderResponse(ret);
		    	return uamsSystemPropertiesReaderResponse;
		} catch (Throwable throwable) {
		    	UamsException uamsException = throwable instanceof UamsException ? (UamsException) throwable
		    	        : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(throwable));
		    	UamsAbstractAppResponse response = new UamsSystemPropertiesReaderResponse(uamsException);
		    	response.setUamsFailure();
		    	return response;
		}

	case 3:
		try 
		{
		    	// Casting null to String succeeds, so null second or third parameters reach
		    	// getString unchanged.
		    	String retVal = service.getString(params[0], (String) params[1], (String)params[2]);
		    	UamsSystemPropertiesReaderResponse uamsSystemPropertiesReaderResponse = new UamsSystemPropertiesReaderResponse(retVal);
		    	return uamsSystemPropertiesReaderResponse;
		} catch (Throwable throwable) {
		    	UamsException uamsException = throwable instanceof UamsException ? (UamsException) throwable
		    	        : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(throwable));
		    	UamsAbstractAppResponse response = new UamsSystemPropertiesReaderResponse(uamsException);
		    	response.setUamsFailure();
		    	return response;
		}

	case 4:
		try 
		{
		    	String[] retValArr = service.getStringArray(params[0], (String) params[1], (String [])params[2]);
		    	UamsSystemPropertiesReaderResponse uamsSystemPropertiesReaderResponse = new UamsSystemPropertiesReaderResponse(retValArr);
		    	return uamsSystemPropertiesReaderResponse;
		} catch (Throwable throwable) {
		    	UamsException uamsException = throwable instanceof UamsException ? (UamsException) throwable
		    	        : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(throwable));
		    	UamsAbstractAppResponse response = new UamsSystemPropertiesReaderResponse(uamsException);
		    	response.setUamsFailure();
		    	return response;
		}

	case 5:
		try 
		{
		    	// params[2] must be a primitive int[]; an Integer[] throws ClassCastException and
		    	// is reported as UNKNOWN_ERROR.
		    	intArrRet = service.getIntArray(params[0], (String) params[1], (int [])params[2]);
		    	UamsSystemPropertiesReaderResponse uamsSystemPropertiesReaderResponse = new UamsSystemPropertiesReaderResponse(intArrRet);
		    	return uamsSystemPropertiesReaderResponse;
		} catch (Throwable throwable) {
		    	UamsException uamsException = throwable instanceof UamsException ? (UamsException) throwable
		    	        : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(throwable));
		    	UamsAbstractAppResponse response = new UamsSystemPropertiesReaderResponse(uamsException);
		    	response.setUamsFailure();
		    	return response;
		}

	case 6:
		try 
		{
		    	// The Integer is passed to getInt as given, and its int result is boxed as an
		    	// Integer for the reply.
		    	intRet = service.getInt(params[0], (String) params[1], (Integer)params[2]);
		    	UamsSystemPropertiesReaderResponse uamsSystemPropertiesReaderResponse = new UamsSystemPropertiesReaderResponse(new Integer(intRet));
		    	return uamsSystemPropertiesReaderResponse;
		} catch (Throwable throwable) {
		    	UamsException uamsException = throwable instanceof UamsException ? (UamsException) throwable
		    	        : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(throwable));
		    	UamsAbstractAppResponse response = new UamsSystemPropertiesReaderResponse(uamsException);
		    	response.setUamsFailure();
		    	return response;
		}

	case 7:
		try 
		{
		    	// This is the only case that passes params[2] without a cast, so any object,
		    	// including null, is accepted.
		    	Object retVal = service.getObject(params[0], (String) params[1], params[2]);
		    	UamsSystemPropertiesReaderResponse uamsSystemPropertiesReaderResponse = new UamsSystemPropertiesReaderResponse(retVal);
		    	return uamsSystemPropertiesReaderResponse;
		} catch (Throwable throwable) {
		    	UamsException uamsException = throwable instanceof UamsException ? (UamsException) throwable
		    	        : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(throwable));
		    	UamsAbstractAppResponse response = new UamsSystemPropertiesReaderResponse(uamsException);
		    	response.setUamsFailure();
		    	return response;
		}

	case 8:
		    try 
		{
		    // The float result is boxed in a Float, because the response carries only objects.
		    float floatRet = service.getFloat(params[0], (String) params[1], (Float)params[2]);
		    UamsSystemPropertiesReaderResponse uamsSystemPropertiesReaderResponse = new UamsSystemPropertiesReaderResponse(new Float(floatRet));
		    return uamsSystemPropertiesReaderResponse;
		} catch (Throwable throwable) {
		    UamsException uamsException = throwable instanceof UamsException ? (UamsException) throwable
		            : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(throwable));
		    UamsAbstractAppResponse response = new UamsSystemPropertiesReaderResponse(uamsException);
		    response.setUamsFailure();
		    return response;
		}

	case 9:
	    try {
		 	// params[2] must be a primitive float[], and the returned array goes into the response
		 	// as it is.
		 	float[] retVal = service.getFloatArray(params[0], (String) params[1], (float[])params[2]);
		 	UamsSystemPropertiesReaderResponse uamsSystemPropertiesReaderResponse = new UamsSystemPropertiesReaderResponse(retVal);
		 	return uamsSystemPropertiesReaderResponse;
	    } catch (Throwable throwable) {
		 	UamsException uamsException = throwable instanceof UamsException ? (UamsException) throwable
		 	        : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(throwable));
		 	UamsAbstractAppResponse response = new UamsSystemPropertiesReaderResponse(uamsException);
		 	response.setUamsFailure();
		 	return response;
	    }
        } // switch (methodId)

        // Ids outside 0 to 9 match no case, and null is returned to the caller.
        return null;
    }
}

/*
 * Runs remote pool-tracing calls on the server side. The incoming request is cast to its concrete
 * type, and the target UamsPoolTraceHelper is looked up by index when the index is zero or more,
 * otherwise by name. A numeric method id then selects one of three flag setters or three flag
 * getters. Setters take a Boolean from the first parameter and return an empty response. Getters
 * return the boolean wrapped in the response. A failed lookup yields a plain UamsErrorResponse,
 * while a failure inside a call yields a typed response marked as a UAMS failure.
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
import mellano.uamsimpl.shared.comm.impl.UamsPoolTraceHelperRequest;
import mellano.uamsimpl.shared.comm.impl.UamsPoolTraceHelperResponse;
import mellano.uamsimpl.shared.utils.pool.UamsPoolTraceHelper;

public class ServerUamsPoolTraceHelperHandler implements UamsRequestHandler
{
    // Constants
	private static final String timeLable = "Tue Dec 14 10:38:20 IST 2004";

    /**
     * The cast runs before any try block, so a request of another type throws ClassCastException
     * to the caller instead of becoming an error response.
     */
    public UamsGenericResponse handle(UamsGenericRequest genericRequest) 
    {
        // Get request
        UamsPoolTraceHelperRequest request = (UamsPoolTraceHelperRequest)genericRequest;

        // Get service from server side.
        UamsPoolTraceHelper service = null;
        // A negative index switches to lookup by name, so -1 uses request.getServiceName() while 0
        // asks for the service at index 0; the pool name passed in both cases is null.
        int serviceIndex = request.getServiceIndex();
	String servicePoolName = null;
        // Lookup failures, including a ClassCastException when the found service is not a
        // UamsPoolTraceHelper, return only the exception text in a UamsErrorResponse.
        try {
            if (serviceIndex >= 0) {
               service = (UamsPoolTraceHelper) UamsSystem.getService(servicePoolName, serviceIndex);
            } else {
               service = (UamsPoolTraceHelper) UamsSystem.getService(servicePoolName, request.getServiceName());
            }
        } catch (Exception exc) {
               return new UamsErrorResponse(exc.toString());
        }

        // Get data
        int     	methodId = request.getMethodId();
        Object[] 	params = request.getParams();

	// These locals are shared by the cases, and each case assigns them before reading them.
	boolean flag;
	boolean boolRet1;

        // Execute the method
        switch(methodId) 
	{
	   // Ids map as 0 setTrackStack, 1 isTrackStack, 2 setRunQuiet, 3 setTrackResources, 4
	   // isRunQuiet, 5 isTrackResources; the sender must use the same numbering.
	   case 0:
		try 
		{
		    // params[0] must hold a Boolean; an empty array or another type throws here and the
		    // catch below reports it as UNKNOWN_ERROR.
		    flag = ((Boolean)params[0]).booleanValue();

		    service.setTrackStack(flag);
		    UamsPoolTraceHelperResponse uamsPoolTraceHelperResponse = new UamsPoolTraceHelperResponse();
		    
		    return uamsPoolTraceHelperResponse;
		} catch (Throwable throwable) {
		    // A UamsException is passed on unchanged so its own code is kept; any other throwable
		    // is wrapped with UNKNOWN_ERROR and its nested message.
		    UamsException uamsException = throwable instanceof UamsException ? (UamsException) throwable
		            : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(throwable));
		    UamsAbstractAppResponse response = new UamsPoolTraceHelperResponse(uamsException);
		    // Flags the response as a failure so the receiver reads the carried exception instead
		    // of a result.
		    response.setUamsFailure();
		    return response;
		}

	case 1:
		try 
		{
		    boolRet1 = service.isTrackStack();

		    // The primitive result is boxed because the response holds it as an object.
		    UamsPoolTraceHelperResponse uamsPoolTraceHelperResponse = new UamsPoolTraceHelperResponse(new Boolean(boolRet1));

		    return uamsPoolTraceHelperResponse;
		} catch (Throwable throwable) {
		    UamsException uamsException = throwable instanceof UamsException ? (UamsException) throwable
		            : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(throwable));
		    UamsAbstractAppResponse response = new UamsPoolTraceHelperResponse(uamsException);
		    response.setUamsFailure();
		    return response;
		}

	case 2:
		
		try 
		{
		    flag = ((Boolean)params[0]).booleanValue();

		    service.setRunQuiet(flag);
		    UamsPoolTraceHelperResponse uamsPoolTraceHelperResponse = new UamsPoolTraceHelperResponse();

		    return uamsPoolTraceHelperResponse;
		} catch (Throwable throwable) {
		    UamsException uamsException = throwable instanceof UamsException ? (UamsException) throwable
		            : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(throwable));
		    UamsAbstractAppResponse response = new UamsPoolTraceHelperResponse(uamsException);
		    response.setUamsFailure();
		    return response;
		}

	case 3:
		try 
		{
		    flag = ((Boolean)params[0]).booleanValue();

		    service.setTrackResources(flag);
		    UamsPoolTraceHelperResponse uamsPoolTraceHelperResponse = new UamsPoolTraceHelperResponse();

		    return uamsPoolTraceHelperResponse;
		} catch (Throwable throwable) {
		    UamsException uamsException = throwable instanceof UamsException ? (UamsException) throwable
		            : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(throwable));
		    UamsAbstractAppResponse response = new UamsPoolTraceHelperResponse(uamsException);
		    response.setUamsFailure();
		    return response;
		}

	case 4:
		try 
		{
		    boolRet1 = service.isRunQuiet();

		    UamsPoolTraceHelperResponse uamsPoolTraceHelperResponse = new UamsPoolTraceHelperResponse(new Boolean(boolRet1));

		    return uamsPoolTraceHelperResponse;
		} catch (Throwable throwable) {
		    UamsException uamsException = throwable instanceof UamsException ? (UamsException) throwable
		            : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(throwable));
		    UamsAbstractAppResponse response = new UamsPoolTraceHelperResponse(uamsException);
		    response.setUamsFailure();
		    return response;
		}

	case 5:
		try 
		{
		    boolRet1 = service.isTrackResources();

		    UamsPoolTraceHelperResponse uamsPoolTraceHelperResponse = new UamsPoolTraceHelperResponse(new Boolean(boolRet1));

		    return uamsPoolTraceHelperResponse;
		} catch (Throwable throwable) {
		    UamsException uamsException = throwable instanceof UamsException ? (UamsException) throwable
		            : new UamsOperationException(UamsOperationException.UNKNOWN_ERROR, UamsException.getNestedMessage(throwable));
		    UamsAbstractAppResponse response = new UamsPoolTraceHelperResponse(uamsException);
		    response.setUamsFailure();
		    return response;
		}

        } // switch (methodId)
        
        // Ids outside 0 to 5 match no case, so the handler returns null instead of an error
        // response.
        return null;
    }
}

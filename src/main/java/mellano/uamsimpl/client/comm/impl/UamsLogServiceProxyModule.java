package mellano.uamsimpl.client.comm.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.log.UamsLogEvent;
import mellano.uams.log.UamsLogService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsLogServiceRequest;
import mellano.uamsimpl.shared.comm.impl.UamsLogServiceResponse;

/**
 * This is the proxy module for the component: UamsLogService
 * 
 * @see mellano.uams.log.UamsLogService
 *
**/
public class UamsLogServiceProxyModule extends UamsAbstractModule
{
  /**
   * Both properties are required. init fails if either one is missing.
   */
  public final static String PN_INVOKER = "invoker.class";
  public final static String PN_SERVICE_NAME = "servicename";

  protected UamsRemoteTarget m_target = null;
  protected UamsRemoteServiceInvoker remoteInvoker = null;
  protected String serviceName = null;
  protected UamsService service = null;

  /**
   * Create the service object. 
   * Override this method to supply a different implementation of the service's interface. 
   *
   * @return An object implementing the service's interface. 
   */
  protected UamsService createService(){
    // Called from init, not from the constructor, so getService returns null until init has run.
    return new UamsLogServiceProxyModule_serviceImpl();
  }

   
  public UamsLogServiceProxyModule(){
  } // END constructor 
 
  /**
   * This method is invoked by the module manager only once, when the object is loaded into the module map.
   * The module manager will set the configuration properties and will try to lookup any objects that this module depends on.
   * No database operation is expected in this method.
   * By the end of the initialization phase, the dependencies that exist should be resolved.
   * The creation of the module's service is expected at the end of this method 
   * or in the activate method (do not do that in the constructor).
   * Any property value read from the configuration should be saved for later use by the module.
   *
   * @param context The module manager's context, which provides certain methods for handling dependencies of the module.
   * @param properties The configuration properties of the module.
   */
  public void init(UamsModuleManagmentContext context, UamsConfigProperties properties)
	   throws UamsOperationException
  {
    // Create the service and save it 
    service = createService();
    //get configuration parameters
    String invokerClass = properties.getString(PN_INVOKER, null);
	  if (invokerClass == null) {
		  throw new UamsConfigurationException("not configured: "+PN_INVOKER);
    }
    remoteInvoker = (UamsRemoteServiceInvoker)context.lookup(invokerClass);
	  // A name that the context cannot resolve is reported as an operation failure rather than as
	  // a configuration failure.
	  if (remoteInvoker == null) {
		  throw new UamsOperationException("invoker not found: "+invokerClass);
    }

    serviceName = properties.getString(PN_SERVICE_NAME, null);
    // The service name is passed to getRemoteTarget during activate.
    if (serviceName == null) {
      throw new UamsConfigurationException("not configured: "+PN_SERVICE_NAME);
    }

  } // END init

  /**
   * This method is invoked after all the modules are properly initialized (module.init(...) ).
   *This method is suitable for resolving intra dependencies or for conducting database operations.
   *
   */
  public void activate() throws UamsOperationException {
	  // The base activation runs first and the remote target is resolved afterwards. Events
	  // reported before this point pass a null target to the invoker. Exceptions from
	  // getRemoteTarget propagate unchanged.
	  super.activate();
    try {
        m_target = remoteInvoker.getRemoteTarget(serviceName);
    } catch (UamsConfigurationException e) {
      throw e;
    }
  }// END activate

  public UamsModuleDescriptor introduce()
  {
    // This module supplies no descriptor.
    return null;
  }// END introduce

  /**
   * This function perform service termination that prompts module termination. 
   */
  public void terminate() {
    // Only the service and the invoker are cleared, so getService returns null from now on, while
    // m_target keeps its value.
    service = null;
    remoteInvoker = null;
  }

  public UamsService getService() {
    return service;
  }
 

  /**
   * UamsLogService proxy service implementation class
   */
  protected class  UamsLogServiceProxyModule_serviceImpl implements UamsLogService , UamsService
  {
  
    /**
     * A transport error response becomes a UamsOperationException with code 3. A failed
     * application response rethrows the UamsException it carries, or wraps the text of whatever
     * else it carries. A response of any other class fails the cast with a ClassCastException.
     */
    protected Object handleRequest(UamsLogServiceRequest request)
      throws UamsException
    {
      // Invoke the remote service 
      UamsGenericResponse response = remoteInvoker.invoke(request,m_target);
        
    	// Check for communication error 
      if (response instanceof UamsErrorResponse) {
        // Convert to UamsException 
        throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR, ((UamsErrorResponse)response).getMessage());
      } 

      // Casting in order to get the reponse object and return it to the caller as a result
      UamsAbstractAppResponse realResponse = (UamsLogServiceResponse)response;
          
    	if (realResponse.UAMS_FAILURE) {
    		Object inner = realResponse.getResponse();
    		if (inner instanceof UamsException) {
    			// The carried exception keeps its own subtype, so UamsIllegalArgumentException
    			// reaches reportEvent's specific catch.
    			throw (UamsException)inner;
    		}
        // Convert to UamsException 
        throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR, inner.toString());
    	} // if UAMS_FAILURE         
          
      return realResponse.getResponse();
    }


    /**
     * Implementation of the service method "reportEvent"
     *
     * See UamsLogService.reportEvent
     */
    public void reportEvent(UamsLogEvent event)
      throws UamsIllegalArgumentException,UamsOperationException
    {
      // Building the arguments list         
      Object[] args = new Object[]{event};
      // Building the request object
      UamsLogServiceRequest request = new UamsLogServiceRequest(args);
      // Specifying the remote method
      request.setMethodId(0);        
      // Method id 0 is the only operation of this service. The remote return value is discarded,
      // so success is signalled only by the absence of an exception.
      try{
        // Invoking the request
        handleRequest(request);
        return;
      } catch (UamsIllegalArgumentException e) {
        throw e;
      } catch (UamsOperationException e) {
        throw e;
      } catch (Exception e) {
        // Any exception not declared by reportEvent becomes a RuntimeException that carries only
        // the original's toString text, with no cause attached.
        throw new RuntimeException(e.toString());
      }
      
    }
    
    
  }

}

package mellano.uamsimpl.client.comm.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectFactory;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uams.storage.UamsObjectView;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsObjectFactoryRequest;
import mellano.uamsimpl.shared.comm.impl.UamsObjectFactoryResponse;

/**
 * This is the proxy module for the component: UamsObjectFactory
 * 
 * @see mellano.uams.storage.UamsObjectFactory
 *
**/
public class UamsFactoryProxyModule extends UamsAbstractModule
{
  /**
   * Both properties have defaults, so init never fails for lack of configuration.
   */
  public final static String DEFAULT_PN_INVOKER = "comm.impl.UamsInvokerModule";
  public final static String PN_INVOKER = "invoker.class";

  public final static String DEFAULT_PN_SERVICE_NAME = "UamsObjectFactory";
  public final static String PN_SERVICE_NAME = "servicename";

  protected UamsRemoteTarget m_target = null;
  protected UamsRemoteServiceInvoker remoteInvoker = null;
  protected String serviceName = null;
  protected UamsService factory = null;

  /**
   * Create the service object. 
   * Override this method to supply a different implementation of the service's interface. 
   *
   * @return An object implementing the service's interface. 
   */
  protected UamsService createService(){
    // The declared return type is UamsService, so this only compiles because UamsObjectFactory is
    // itself a UamsService.
    return new FactoryServiceImpl();
  }
   
  public UamsFactoryProxyModule(){
       // The service is built here, so getService returns an object even before init. Its calls
       // still need init to set remoteInvoker and activate to set m_target.
       this.factory = createService();
  } // END constructor 
 
  /**
   * This method is invoked by the module manager only once, when the object is loaded into the module map.
   * The module manager will set the configuration properties and will try to lookup any objects that this module depends on.
   * No database operation is expected in this method.
   * By the end of the initialization phase, the dependencies that exist should be resolved.
   * The creation of the module's service is expected at the end of this method or in the activate method (do not do that in the constructor).
   * Any property value read from the configuration should be saved for later use by the module.
   *
   * @param context The module manager's context, which provides certain methods for handling dependencies of the module.
   * @param properties The configuration properties of the module.
   */
  public void init(UamsModuleManagmentContext context, UamsConfigProperties properties)
    throws UamsOperationException
  {
    //get configuration parameters
    String invokerClass = properties.getString(PN_INVOKER, DEFAULT_PN_INVOKER);
    // If the lookup yields null, remoteInvoker stays null and activate later fails with a
    // NullPointerException rather than a configuration error.
    if (invokerClass != null) {
      remoteInvoker = (UamsRemoteServiceInvoker)context.lookup(invokerClass);
    }

    serviceName = properties.getString(PN_SERVICE_NAME, DEFAULT_PN_SERVICE_NAME);

  } // END init

  /**
   * This method is invoked after all the modules are properly initialized (module.init(...) ).
   * This method is suitable for resolving intra dependencies or for conducting database operations.
   *
   */
  public void activate() throws UamsOperationException {
	  // The base activation runs first. A UamsConfigurationException from getRemoteTarget is
	  // rethrown unchanged, and other exceptions propagate uncaught.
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
    // Only the service reference is cleared. remoteInvoker and m_target keep their values.
    factory = null;
  }

  public UamsService getService() {
    return factory;
  }
 

  /**
	* UamsObjectFactory proxy service implementation class
	*/
  protected class  FactoryServiceImpl  implements UamsObjectFactory { 
  
    protected Object handleRequest(UamsObjectFactoryRequest request)
      throws UamsException
    {
      // Declared outside the try block so that the catch can see whether an error response came
      // back.
      UamsGenericResponse response = null;
      try{
        // Invoke the remote service 
        response = remoteInvoker.invoke(request,m_target);
            
        // Casting in order to get the reponse object and return it to the caller as a result;
        // an error response fails the cast and is reported below
    		UamsAbstractAppResponse realResponse = (UamsObjectFactoryResponse)response;
              
    		// On failure the payload must be a UamsException. Anything else, including null,
    		// raises a runtime exception that the generic catch below wraps.
    		if (realResponse.UAMS_FAILURE) {
    			throw (UamsException)realResponse.getResponse();
    		} // if UAMS_FAILURE         
              
        return realResponse.getResponse();
      } catch(UamsException e) {
        // UamsExceptions pass through unchanged, whether thrown by the invoker or carried in the
        // response.
        throw e;   
      } catch(Exception e) {
        //try to build an informative UamsException wrapping whatever we got
        if(response instanceof UamsErrorResponse) {
          // An error response reaches this point through the failed cast. Its message is combined
          // with the cast exception's message.
          String msg = ((UamsErrorResponse)response).getMessage();
          msg = UamsException.getNestedMessage(msg, e);
          throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR, msg);
        }
        // Also reached when invoke itself threw a non-Uams exception, in which case response is
        // still null.
        String msg = UamsException.getNestedMessage(e);
          throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR, msg);
      }
    }


    /**
     * Implementation of the creation method "newObject".
     * See @see mellano.uams.storage.UamsObjectFactory#newObject(Object, String, int)
     */
    public UamsObject newObject(Object caller, String objTypeName, int purposeId)
      throws UamsIllegalArgumentException, UamsException
    {
      // Every newObject overload funnels into the five-argument form with nulls for the parts it
      // omits, so all of them share method id 0. In the five-argument form the argument order is
      // caller, type name, spec, boxed purpose id, view. getTypeCount uses id 1 and getTypeId uses
      // id 2. Their Integer result is unboxed outside handleRequest, so a null payload surfaces as
      // a bare NullPointerException.
      return newObject(caller, objTypeName, null/*spec*/, purposeId, null/*view*/);
    }
    

    /**
     * Implementation of the creation method "newObject".
     * See @see mellano.uams.storage.UamsObjectFactory#newObject(Object, String, UamsObjectSpec, int)
     */
    public UamsObject newObject(Object caller, String objTypeName, UamsObjectSpec spec, int purposeId)
      throws UamsIllegalArgumentException, UamsException
    {
      return newObject(caller, objTypeName, spec, purposeId, null/*view*/);
    }

     
    /**
     * Implementation of the creation method "newObject".
     * See @see mellano.uams.storage.UamsObjectFactory#newObject(Object, String, int, UamsObjectView)
     */
    public UamsObject newObject(Object caller, String objTypeName, int purposeId, UamsObjectView javaView)
    throws UamsIllegalArgumentException, UamsException
    {
      return newObject(caller, objTypeName, null/*spec*/, purposeId, javaView);
    }

    /**
     * Implementation of the creation method "newObject".
     * See @see mellano.uams.storage.UamsObjectFactory#newObject(Object, String, UamsObjectSpec, int, UamsObjectView)
     */
    public UamsObject newObject(Object caller, String objTypeName, UamsObjectSpec spec, int purposeId, UamsObjectView javaView)
    throws UamsIllegalArgumentException, UamsException
    {
      // Building the arguments list         
      Object[] args = new Object[]{caller, objTypeName, spec, new Integer(purposeId), javaView};
      // Building the request object
      UamsObjectFactoryRequest request = new UamsObjectFactoryRequest(args);
      // Specifying the remote method
      request.setMethodId(UamsObjectFactoryRequest.NEW_OBJECT);        
      // Invoking the request and returning the return value
      return (UamsObject)handleRequest(request);
    }
    

    /**
     * Implementation of the service method "getTypeCount"
     * See @see mellano.uams.storage.UamsObjectFactory#getTypeCount()
     */
    public int getTypeCount() throws UamsException {
      // Building the arguments list         
      Object[] args = new Object[]{};
      // Building the request object
      UamsObjectFactoryRequest request = new UamsObjectFactoryRequest(args);
      // Specifying the remote method
      request.setMethodId(UamsObjectFactoryRequest.GET_TYPE_COUNT);        
      // Invoking the request and returning the return value
      return ((Integer)handleRequest(request)).intValue();
    }
    
    
    /**
     * Implementation of the service method "getTypeId"
     * See @see mellano.uams.storage.UamsObjectFactory#getTypeId(String)
     */
    public int getTypeId(String objTypeName) throws UamsException {
      // Building the arguments list         
      Object[] args = new Object[]{objTypeName};
      // Building the request object
      UamsObjectFactoryRequest request = new UamsObjectFactoryRequest(args);
      // Specifying the remote method
      request.setMethodId(UamsObjectFactoryRequest.GET_TYPE_ID);        
      // Invoking the request and returning the return value
      return ((Integer)handleRequest(request)).intValue();
    }
    
    
  }

}

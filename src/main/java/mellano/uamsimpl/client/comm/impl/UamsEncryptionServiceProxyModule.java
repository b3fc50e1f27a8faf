package mellano.uamsimpl.client.comm.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.crypto.UamsEncryptionService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsEncryptionServiceRequest;
import mellano.uamsimpl.shared.comm.impl.UamsEncryptionServiceResponse;

/**
 * This is the proxy module for the component: UamsEncryptionService
 * 
 * @see mellano.uams.crypto.UamsEncryptionService
 *
**/
public class UamsEncryptionServiceProxyModule extends UamsAbstractModule
{
  /**
   * Never read within this class.
   */
  private final static String timeLable = "Sun Feb 13 16:19:33 IST 2005";
  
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
    return new UamsEncryptionServiceProxyModule_serviceImpl();
  }

   
  public UamsEncryptionServiceProxyModule(){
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
	  // The invoker name has no default. If it is missing, init fails before any lookup is
	  // attempted.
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
    // The service name is also required, because activate passes it to getRemoteTarget.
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
	  // The base activation runs first and the remote target is resolved afterwards. Proxy calls
	  // made before this point pass a null target to the invoker.
	  super.activate();
    try {
        m_target = remoteInvoker.getRemoteTarget(serviceName);
    } catch (UamsConfigurationException e) {
      // Rethrown unchanged. Other exceptions from getRemoteTarget propagate the same way without
      // being caught.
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
   * UamsEncryptionServiceProxyModule proxy service implementation class
   */
  protected class  UamsEncryptionServiceProxyModule_serviceImpl implements UamsEncryptionService , UamsService
  {
  
    /**
     * A transport error response becomes a UamsOperationException with code 3. A failed
     * application response rethrows the UamsException it carries, or wraps the text of whatever
     * else it carries. Otherwise the payload is returned. A response of any other class fails the
     * cast with a ClassCastException.
     */
    protected Object handleRequest(UamsEncryptionServiceRequest request)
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
      UamsAbstractAppResponse realResponse = (UamsEncryptionServiceResponse)response;
          
      if (realResponse.UAMS_FAILURE) {
        Object inner = realResponse.getResponse();
        // The carried exception keeps its own subtype, so callers can still catch
        // UamsSecurityException specifically.
        if (inner instanceof UamsException) {
          throw (UamsException)inner;
        }
        // Convert to UamsException 
        throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR, inner.toString());
      } // if UAMS_FAILURE         
          
      return realResponse.getResponse();
    }


    /**
     * Implementation of the service method "encryptMsg"
     *
     * See UamsEncryptionService.encryptMsg
     */
    public String encryptMsg(Object caller, String groupName, byte[] msg)
      throws UamsSecurityException,UamsOperationException
    {
      // Building the arguments list         
      Object[] args = new Object[]{caller,groupName,msg};
      // Building the request object
      UamsEncryptionServiceRequest request = new UamsEncryptionServiceRequest(args);
      // Specifying the remote method
      request.setMethodId(0);        
      // Method id 0 selects encryptMsg and id 1 selects decryptMsg. Both declared exceptions pass
      // through unchanged. Any other exception, including a ClassCastException from the String
      // cast, becomes a RuntimeException that carries only the original's toString text, with no
      // cause attached.
      try{
        // Invoking the request and returning the return value
        return (String)handleRequest(request);
      } catch (UamsSecurityException e) {
        throw e;
      } catch (UamsOperationException e) {
        throw e;
      } catch (Exception e) {
        throw new RuntimeException(e.toString());
      }
      
    }
    
    
    /**
     * Implementation of the service method "decryptMsg"
     *
     * See UamsEncryptionService.decryptMsg
     */
    public byte[] decryptMsg(Object caller, String groupName, String encryptedString)
      throws UamsSecurityException,UamsOperationException
    {
      // Building the arguments list         
      Object[] args = new Object[]{caller,groupName,encryptedString};
      // Building the request object
      UamsEncryptionServiceRequest request = new UamsEncryptionServiceRequest(args);
      // Specifying the remote method
      request.setMethodId(1);        
      // Same mapping as encryptMsg. The payload must be a byte array, otherwise the cast fails
      // into the RuntimeException branch.
      try{
        // Invoking the request and returning the return value
        return (byte[])handleRequest(request);
      } catch (UamsSecurityException e) {
        throw e;
      } catch (UamsOperationException e) {
        throw e;
      } catch (Exception e) {
        throw new RuntimeException(e.toString());
      }
      
    }
    
    
  }

}

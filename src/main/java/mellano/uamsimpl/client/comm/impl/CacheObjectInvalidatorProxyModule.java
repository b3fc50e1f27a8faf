package mellano.uamsimpl.client.comm.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.CacheObjectInvalidatorRequest;
import mellano.uamsimpl.shared.comm.impl.CacheObjectInvalidatorResponse;
import mellano.uamsimpl.shared.service.CacheObjectInvalidator;

/**
 * CacheObjectInvalidatorProxyModule creates a Proxy object for one of the services.
 * The proxy object has access to the remote invoker, which it uses to create a request
 * that it then dispatches to the remote service.
 *
 */
public class CacheObjectInvalidatorProxyModule extends UamsAbstractModule {

  public static final String PN_INVOKER = "invoker.class";
  public static final String PN_SERVICE_NAME = "servicename";
  protected UamsRemoteTarget m_target = null;
  protected UamsRemoteServiceInvoker remoteInvoker=null;
  protected String serviceName = null;
  protected UamsService service = null;

  /**
   * Introduce the module. No descriptor is provided.
   */
  public UamsModuleDescriptor introduce() {
    return null;
  }

  /**
   * Create the service. Normally this method is overwritten by the conrete module proxy the implements a
   * service
   */
  protected UamsService createService(){
    return new CacheObjectInvalidatorProxyModule_serviceImpl();
  }

  /**
   * return the service - i.e. the proxy.
   */
  public UamsService getService() {
    return service;
  }

  /**
   * Initialize the module. Check if the invoker used to decide
   * on targets was configured, and if true, lookup this object.
   */
  public void init(UamsModuleManagmentContext context, UamsConfigProperties config) throws UamsOperationException {
    // The proxy is created before configuration is checked, so getService returns it even when
    // init then throws.
    service = createService();
    String str_remoteInvoker = config.getString(PN_INVOKER,null);
    if(str_remoteInvoker == null) {
        throw new UamsConfigurationException("not configured: " + PN_INVOKER);
    }
    // The invoker is another module's service, looked up by the configured name.
    this.remoteInvoker = (UamsRemoteServiceInvoker)context.lookup(str_remoteInvoker);

    if (remoteInvoker == null)
        throw new UamsOperationException("invoker not found: " + str_remoteInvoker);

    this.serviceName = config.getString(PN_SERVICE_NAME,null);
    if (this.serviceName == null)
        throw new UamsConfigurationException("not configured: " + PN_SERVICE_NAME);

  }

  public void activate() throws UamsOperationException{
      super.activate();
      try {
        // Targets are resolved at activation rather than in init; until this runs, m_target is
        // null and requests go out with a null target.
        m_target = this.remoteInvoker.getRemoteTarget(this.serviceName);
    } catch (UamsConfigurationException e){
        throw e;
    }
  }

  public void terminate() {
    service  = null;
    remoteInvoker = null;
  }

  protected class CacheObjectInvalidatorProxyModule_serviceImpl implements CacheObjectInvalidator,UamsService {

    /**
     * Error responses and failed application responses both become exceptions; only a successful
     * response returns its payload.
     */
    protected Object handleRequest(CacheObjectInvalidatorRequest req) throws UamsException{
      UamsGenericResponse res = remoteInvoker.invoke(req,m_target);
      UamsAbstractAppResponse outp = null;
      // error code 3 marks a failed operation
      if (res instanceof UamsErrorResponse)
                throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR,
                                         ((UamsErrorResponse)res).getMessage());

      outp = (CacheObjectInvalidatorResponse)res;
      // A UamsException carried as the payload is rethrown as is; any other payload is wrapped
      // using its toString text.
      if (outp.UAMS_FAILURE) {
        Object oo = outp.getResponse();
        if (oo instanceof UamsException) {
            throw (UamsException)oo;
        } else {
            throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR, oo.toString());
        }
      }

      return outp.getResponse();
    }

public void clear (Object arg0) throws UamsException {

            Object[] argv = new Object[1];
            argv[0] = arg0;

            // The remote side selects the method by id and reads arguments by position, so id and
            // argv order must match that side.
            CacheObjectInvalidatorRequest req = new CacheObjectInvalidatorRequest(argv);
            // method id 0 is clear
            req.setMethodId(0);
            // UamsException passes through unchanged; any other exception, for example a
            // ClassCastException on an unexpected response type, becomes a RuntimeException
            // carrying only its text.
            try{
                handleRequest(req);
            }catch (UamsException e){
                throw e;
            }catch (Exception e){
               throw new RuntimeException(e.toString());
            }
}

public void invalidate (Object arg0, String arg1) throws UamsException {

            Object[] argv = new Object[2];
            argv[0] = arg0;
            argv[1] = arg1;

            // Same protocol as clear, with id 1 and arguments in the order arg0, arg1.
            CacheObjectInvalidatorRequest req = new CacheObjectInvalidatorRequest(argv);
            // method id 1 is invalidate
            req.setMethodId(1);
            try{
                handleRequest(req);
            }catch (UamsException e){
                throw e;
            }catch (Exception e){
               throw new RuntimeException(e.toString());
            }
}

}
}

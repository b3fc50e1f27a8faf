/*
 * Client-side proxy that turns calls on the audit service interface into remote requests. init
 * builds the service object through the overridable createService hook, looks up a remote invoker
 * by the name in the invoker.class property, and reads the servicename property. activate then
 * resolves the remote target for that name. Each service call packs its arguments into an Object
 * array, tags the request with a method number, and passes it to handleRequest. handleRequest
 * sends the request through the invoker and turns error or failure replies into exceptions.
 */
package mellano.uamsimpl.client.comm.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.audit.UamsAuditService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsAuditServiceRequest;
import mellano.uamsimpl.shared.comm.impl.UamsAuditServiceResponse;

public class UamsAuditServiceProxyModule extends UamsAbstractModule{


    private static final String timeLable = "Thu Apr 15 14:25:11 IDT 2004";



    // BEAN METHODS

    // bean PNs
    public static final String PN_INVOKER = "invoker.class";  //mandatory
    /**
     * Both properties are required; init throws UamsConfigurationException when either is absent.
     */
    public static final String PN_SERVICE_NAME = "servicename";  //mandatory


    // implementation assist
    protected UamsRemoteTarget m_target = null;
    /**
     * Resolved by name from the module context in init; every request from this proxy goes through
     * it together with m_target.
     */
    protected UamsRemoteServiceInvoker remoteInvoker = null;
    protected String serviceName = null;
    protected UamsService service = null;




    /**
     * Hook for subclassing enablement.
     * Enables sub classes to implement an extended service.
     */
    protected UamsService createService(){
      return new UamsAuditServiceProxyModule_serviceImpl();
    }

    /**
     *  BEAN INIT
     */
    public void init(UamsModuleManagmentContext context, UamsConfigProperties config) throws UamsOperationException {
        // The service object is created before the checks below, so it exists even if init then
        // fails. Its calls work only after activate has set m_target.
        service = createService();
        String inv = config.getString(PN_INVOKER,(String)null);
        if (inv  == null) {
            throw new UamsConfigurationException("not configured: " + PN_INVOKER);
        }
        // A null lookup is reported as UamsOperationException; an object of another type under
        // that name fails here with ClassCastException.
        remoteInvoker = (UamsRemoteServiceInvoker)context.lookup(inv);
        if (remoteInvoker == null) {
            throw new UamsOperationException("invoker not found: "+inv);
        }
        // get the service name
        serviceName = config.getString(PN_SERVICE_NAME, null);
        if (serviceName==null) {
           throw new UamsConfigurationException("not configured: " + PN_SERVICE_NAME);
        }

   }

    /**
     *  BEAN ACTIVATE
     */
    public void activate() throws UamsOperationException {
        super.activate();
        try{
           // The target is resolved at activation, after init has found the invoker; a
           // configuration error from the invoker is passed on unchanged.
           m_target = remoteInvoker.getRemoteTarget(serviceName);
        } catch(UamsConfigurationException e){
          throw e;
        }
    }


    public void terminate(){
        // getService returns null after this; m_target is left as it was.
        service = null;
        remoteInvoker = null;

    }

    public UamsModuleDescriptor introduce(){
       return null;
    }


    /**
     * BEAN SERVICE
     */
     public UamsService getService(){
       return service;
    }




    /**
     * protected class for service
     */
     protected class UamsAuditServiceProxyModule_serviceImpl implements UamsAuditService, UamsService {

      // methods

      protected  Object handleRequest(UamsAuditServiceRequest req)throws UamsException{
        // There are three outcomes. An UamsErrorResponse becomes a COMMUNICATION_ERROR with its
        // message. A reply flagged UAMS_FAILURE rethrows its carried UamsException, or wraps any
        // other cause by its toString text. Otherwise the payload is returned for the caller to
        // cast.
        UamsGenericResponse response = remoteInvoker.invoke(req, m_target);
        if(response instanceof UamsErrorResponse){
          throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR, ((UamsErrorResponse)response).getMessage());
        }
        // A reply of any other type throws ClassCastException here.
        UamsAbstractAppResponse ri = (UamsAuditServiceResponse)response; // cast or throw CastException
        if (ri.UAMS_FAILURE) {
            Object causeO = ri.getResponse();
            if (causeO instanceof UamsException)  {
                throw  (UamsException)causeO;
            } else {
                throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR, causeO.toString());
            }
        }
        return ri.getResponse();
      }


      public UamsEnumeration getAuditEvents(Object key, String storageName, long param) throws UamsSecurityException, UamsOperationException{
          Object[] parms = new Object[3];
          parms[0] = key;
          parms[1] = storageName;
          parms[2] = new Long(param);
          UamsAuditServiceRequest request = new UamsAuditServiceRequest(parms);
          // Method number 0 marks the request as getAuditEvents; the long value travels boxed as a
          // Long in slot 2.
          request.setMethodId(0);
          try{
            return (UamsEnumeration)handleRequest(request);
          } catch(UamsSecurityException e){
            throw e;
          } catch(UamsOperationException e){
            throw e;
          } catch(Exception e){
            // Exceptions other than the two declared ones, including a wrong reply type, are
            // rethrown as RuntimeException carrying only their toString text.
            throw new RuntimeException(e.toString());
          }
      }

    } // end of serviceImpl
}

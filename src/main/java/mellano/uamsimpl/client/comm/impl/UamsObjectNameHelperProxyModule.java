package mellano.uamsimpl.client.comm.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsObjectNameHelperRequest;
import mellano.uamsimpl.shared.comm.impl.UamsObjectNameHelperResponse;
import mellano.uamsimpl.shared.obj.impl.UamsObjectNameHelperModule;

/**
 * A UAMS object naming helper factory proxy. A proxy to this module can be 
 * obtained via the module's service variable. One can obtain an instance
 * of this module using the UamsModuleManagmentContext and the module's name.
 */
public class UamsObjectNameHelperProxyModule extends UamsObjectNameHelperModule {

    /**
     * Configuration property name for invoker module to be contacted by this 
     * proxy.
     *
     * @see mellano.uams.UamsConfigurationException
     */
    public static final String PN_INVOKER = "invoker.class";


    /**
     * Configuration property name for service to be used in this 
     * proxy.
     *
     * @see mellano.uams.UamsConfigurationException
     */
    public static final String PN_SERVICE_NAME = "servicename";

    /**
     * Remote target of the service.
     */
    protected UamsRemoteTarget m_target = null;

    /**
     * Residing Invoker.
     */
    protected UamsRemoteServiceInvoker remoteInvoker = null;

    /**
     * Name of target server (e.g. ear file name, or jvm location, etc).
     */
    protected String serviceName = null;


    /**
     * create service instance.
     */
    protected UamsService createService()
    {
        // The returned inner class adds nothing to UamsObjectNameHelperImpl, so all naming logic
        // comes from that class.
        return new UamsObjectNameHelperProxyModule_serviceImpl();
    }

    /** 
     * UamsModule initialization
     *
     * @param ctx The module manager context.
     * @param conf The configuration properties.
     *
     * @throws UamsOperationException 
     */
    public void init(UamsModuleManagmentContext ctx, UamsConfigProperties conf)
       throws UamsOperationException 
    {

        String invoker;

        // A null default makes a missing key detectable, so init stops before looking anything up.
        invoker = conf.getString(PN_INVOKER, null);
        if(invoker == null)
            throw new UamsConfigurationException("not configured: "+PN_INVOKER);
        // A configured name with no matching module is reported as an operation error, not a
        // configuration error.
        remoteInvoker = (UamsRemoteServiceInvoker)ctx.lookup(invoker);
        if(remoteInvoker == null)
            throw new UamsOperationException("invoker not found: "+invoker);

        serviceName = conf.getString(PN_SERVICE_NAME,null);
        if(serviceName == null)
            throw new UamsConfigurationException("not configured: "+
                                                 PN_SERVICE_NAME);

        // The service is created only after every check passes, so a failed init never replaces
        // it.
        service = createService();
    }

    /**
     * Activates the module. this method is called after calling init() of all 
     * the specified modules.
     * @throws UamsOperationException 
     */

    public void activate() throws UamsOperationException 
    {
        super.activate();

        try {
            // The target is resolved here rather than in init because activate runs after every
            // module's init, including the invoker's.
            m_target = remoteInvoker.getRemoteTarget(serviceName);
            // Both values are fetched from the remote side once and cached. They need m_target, so
            // they must follow the line above. A remote failure makes activate throw
            // RuntimeException.
            rootnamespace = getRootNamespace();
            delimiter = getDelimiter();
        } catch (UamsConfigurationException e) {
            throw e;
        }
    }


    /**
     * Terminate the module. After this call returns the module will not 
     * be used any more by the manager. Any resources allocated by init() 
     * and activate() should be freed.
     * @throws UamsOperationException 
     */
    public void terminate() throws UamsOperationException 
    {
        // Only the invoker is dropped here; m_target keeps its last value.
        remoteInvoker = null;
        super.terminate();
    }

    /**
     * service implementation proxy.
     */
    protected class UamsObjectNameHelperProxyModule_serviceImpl 
            extends UamsObjectNameHelperImpl
    {


     }

    /**
     * handle request & remote invokation.
     */
    protected Object handleRequest(UamsObjectNameHelperRequest request)
              throws UamsException
    {
        // -- remote invocation
        UamsGenericResponse response;

        // There are two failure shapes. A UamsErrorResponse becomes UamsOperationException with
        // code 3. A response flagged UAMS_FAILURE carries its cause as the payload.
        response = remoteInvoker.invoke(request, m_target);
        if(response instanceof UamsErrorResponse) 
        {
           String emsg;

           emsg = ((UamsErrorResponse)response).getMessage();
           throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR, emsg);
        }

        UamsAbstractAppResponse wrapper;

        // Any response of another type fails this cast with ClassCastException.
        wrapper = (UamsObjectNameHelperResponse)response;
        if(wrapper.UAMS_FAILURE) 
        {
           Object ecause;

           ecause = wrapper.getResponse();

           // -- analyse type
           if(ecause instanceof UamsException)
              throw (UamsException)ecause;
           else
             throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR, ecause.toString());
        }

        return wrapper.getResponse();
    }

    /**
     * get root namespace from service.
     */
    protected String getRootNamespace()
    {
        // An empty array means the remote method takes no arguments. The method id alone selects
        // it.
        Object                       prms[] = new Object[0];
        UamsObjectNameHelperRequest req = new UamsObjectNameHelperRequest(prms);

        req.setMethodId(8);
        try {
            return (String)handleRequest(req);
        } catch (Exception e) {
            // The checked cause is replaced by a RuntimeException that carries only its toString
            // text.
            throw new RuntimeException(e.toString()); // should not happen.
        }
    }

    /**
     * get Delimiter from service.
     */
    protected String getDelimiter()
    {
        Object                       prms[] = new Object[0];
        UamsObjectNameHelperRequest req = new UamsObjectNameHelperRequest(prms);

        req.setMethodId(4);
        try {
            return (String)handleRequest(req);
        } catch (Exception e) {
            throw new RuntimeException(e.toString()); // should not happen.
        }
    }

}

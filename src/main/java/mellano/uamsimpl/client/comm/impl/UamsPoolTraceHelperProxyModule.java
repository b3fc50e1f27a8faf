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
import mellano.uamsimpl.shared.comm.impl.UamsPoolTraceHelperRequest;
import mellano.uamsimpl.shared.comm.impl.UamsPoolTraceHelperResponse;
import mellano.uamsimpl.shared.utils.pool.UamsPoolTraceHelper;

/**
 * A proxy to UamsPoolTraceHelper service that may reside
 * on a remote host. This service is a part of the UAMS server. The
 * proxy is used to communicate with the server transparently (hiding
 * the communication mechanism). Specific object are requested from the
 * manager. A proxy to this module can be obtained via the module's service
 * variable. One can obtain an instance of this module using the 
 * UamsModuleManagmentContext and the module's name.
 *
 */
public class UamsPoolTraceHelperProxyModule extends UamsAbstractModule 
{

  private final static String timeLable = "Tue Dec 14 10:38:20 IST 2004";

     /**
      * Configuration property name for invoker module to be contacted by this 
      * proxy.
      */
     public static final String PN_INVOKER = "invoker.class";

    /**
     * Configuration property name for service to be used in this proxy.
     */
    public static final String PN_SERVICE_NAME = "servicename";

    /**
     * UamsPoolTraceHelper requests gateway (running on server side).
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
     * service implementation proxy.
     */
    protected UamsService service = null;

    /**
     * create service instance.
     */
    protected UamsService createService()
    {
        return new UamsPoolTraceHelperProxyModule_serviceImpl();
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
        // The service exists before the checks below, so getService() returns a proxy even when
        // init then throws.
        service = createService();

       String invoker;

       // A null default makes a missing key detectable, so init fails at once.
       invoker = conf.getString(PN_INVOKER, null);
       if(invoker == null)
            throw new UamsConfigurationException("not configured: "+PN_INVOKER);
       remoteInvoker = (UamsRemoteServiceInvoker)ctx.lookup(invoker);
       if(remoteInvoker == null)
            throw new UamsOperationException("invoker not found: "+invoker);

       serviceName = conf.getString(PN_SERVICE_NAME,null);
       if(serviceName == null)
            throw new UamsConfigurationException("not configured: "+
                                                 PN_SERVICE_NAME);
    }

    /** 
     * Activates the module. this method is called after calling init() 
     * of all the specified modules.
     * @throws UamsOperationException 
     */

    public void activate() throws UamsOperationException 
    {
        super.activate();

        try {
            // This runs after every module's init, so the invoker found in init is ready to
            // resolve the target.
            m_target = remoteInvoker.getRemoteTarget(serviceName);
        } catch (UamsConfigurationException e) {
            throw e;
        }
    }

    /**
     * Returns the module descriptor. Method may return null, if it is not 
     * supposed to introduce any factories.
     */
    public UamsModuleDescriptor introduce()
    {
        return null;
    }

    /**
     * Terminate the module. After this call returns the module will not be 
     * used any more by the manager. Any resources allocated by init() and 
     * activate() should be freed.
     */
    public void terminate()
    {
        // After this, getService() returns null. m_target is not cleared.
        service = null;
        remoteInvoker = null;
    }

    /**
     * Following methods provided for specific service interface provided
     * by this module.
     */

    /**
     * Returns the service object (factory). Method may return null,
     * if it is not supposed to introduce any factories.
     */
    public UamsService getService()
    {
        return service;
    }

    /**
     * service implementation proxy.
     */
    protected class UamsPoolTraceHelperProxyModule_serviceImpl 
                                                implements UamsPoolTraceHelper,
                                                           UamsService
    {


        /**
         * handle request & remote invocation.
         */
        protected Object handleRequest(UamsPoolTraceHelperRequest req)
                  throws UamsException
        {
            // -- remote invocation
            UamsGenericResponse response;

            // A UamsErrorResponse becomes code 3 with its message. A UAMS_FAILURE payload is
            // rethrown if it is a UamsException, or wrapped with code 3 otherwise.
            response = remoteInvoker.invoke(req, m_target);
            if(response instanceof UamsErrorResponse) 
            {
                String emsg;

                emsg = ((UamsErrorResponse)response).getMessage();
                throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR, emsg);
            }

            UamsAbstractAppResponse wrapper;

            // Any response of another type fails this cast with ClassCastException.
            wrapper = (UamsPoolTraceHelperResponse)response;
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
         * Sets track stack mode.
         *
         * @param flag True - track stack, false otherwise.
         */
        public void setTrackStack(boolean flag)
        {
            // The flag is boxed because the request holds Objects only.
            Object prms[] = new Object[1];
            prms[0] = new Boolean(flag);

            UamsPoolTraceHelperRequest req 
                    = new UamsPoolTraceHelperRequest(prms);
            req.setMethodId(0);
            try {
                // These interface methods declare no checked exceptions, so every failure, remote
                // ones included, surfaces as RuntimeException carrying only the cause's text.
                handleRequest(req);
            } catch (Exception e) {
                throw new RuntimeException(e.toString()); // should not happen.
            }
        }

        /**
         * Gets track stack mode.
         *
         * @return Track stack mode.
         */
        public boolean isTrackStack()
        {
            Object prms[] = new Object[0];

            UamsPoolTraceHelperRequest req 
                        = new UamsPoolTraceHelperRequest(prms);
            req.setMethodId(1);
            try {
                // A null or non-Boolean result raises an exception here, which the catch turns
                // into RuntimeException.
                return ((Boolean)handleRequest(req)).booleanValue();
            } catch (Exception e) {
                throw new RuntimeException(e.toString()); // should not happen.
            }
        }
        
        /**
         * Sets run quiet mode.
         *
         * @param mode True for quiet, false for regular prints.
         */
        public void setRunQuiet(boolean mode)
        {
            Object prms[] = new Object[1];
            prms[0] = new Boolean(mode);

            UamsPoolTraceHelperRequest req 
                    = new UamsPoolTraceHelperRequest(prms);
            // Ids here do not pair setters with getters (setRunQuiet 2, isRunQuiet 4), so each
            // must be checked against the remote numbering on its own.
            req.setMethodId(2);
            try {
                handleRequest(req);
            } catch (Exception e) {
                throw new RuntimeException(e.toString()); // should not happen.
            }
        }

        /**
         * Sets track resources mode.
         *
         * @param flag True - track resource usage, false otherwise.
         */
        public void setTrackResources(boolean flag)
        {
            Object prms[] = new Object[1];
            prms[0] = new Boolean(flag);

            UamsPoolTraceHelperRequest req 
                    = new UamsPoolTraceHelperRequest(prms);
            req.setMethodId(3);
            try {
                handleRequest(req);
            } catch (Exception e) {
                throw new RuntimeException(e.toString()); // should not happen.
            }
        }

        /**
         * Gets quiet mode.
         *
         * @return Quiet mode.
         */
        public boolean isRunQuiet()
        {
            Object prms[] = new Object[0];

            UamsPoolTraceHelperRequest req 
                        = new UamsPoolTraceHelperRequest(prms);
            // Id 4, not 3: 3 is setTrackResources.
            req.setMethodId(4);
            try {
                return ((Boolean)handleRequest(req)).booleanValue();
            } catch (Exception e) {
                throw new RuntimeException(e.toString()); // should not happen.
            }
        }
        
        /**
         * Get track resources mode.
         *
         * @return <code>true</code> if object track mode is on, <code>false</code> else.
         */
        public boolean isTrackResources()
        {
            Object prms[] = new Object[0];

            UamsPoolTraceHelperRequest req 
                        = new UamsPoolTraceHelperRequest(prms);
            req.setMethodId(5);
            try {
                // Id 5 completes the set 0 to 5 used by this proxy.
                return ((Boolean)handleRequest(req)).booleanValue();
            } catch (Exception e) {
                throw new RuntimeException(e.toString()); // should not happen.
            }
        }
    }

}

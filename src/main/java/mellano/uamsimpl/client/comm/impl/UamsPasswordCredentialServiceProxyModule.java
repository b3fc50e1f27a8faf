package mellano.uamsimpl.client.comm.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.cred.UamsPasswordCredentialService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsPasswordCredentialServiceRequest;
import mellano.uamsimpl.shared.comm.impl.UamsPasswordCredentialServiceResponse;

/**
 * A proxy to UamsPasswordCredentialService service that may reside
 * on a remote host. This service is a part of the UAMS server. The
 * proxy is used to communicate with the server transparently (hiding
 * the communication mechanism). Specific object are requested from the
 * manager. A proxy to this module can be obtained via the module's service
 * variable. One can obtain an instance of this module using the 
 * UamsModuleManagmentContext and the module's name.
 *
 */
public class UamsPasswordCredentialServiceProxyModule 
    extends UamsAbstractModule 
{

     private final static String timeLable = "Thu Nov 20 18:22:38 IST 2003";

     /**
      * Configuration property name for invoker module to be contacted by this 
      * proxy.
      */
     public static final String PN_INVOKER = "invoker.class";

    /**
     * Configuration property name for service to be used in this 
     * proxy.
     */
    public static final String PN_SERVICE_NAME = "servicename";

    /**
     * UamsPasswordCredentialService requests gateway (running on server side).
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
        // This is called from init before any configuration check.
        return new UamsPasswordCredentialServiceProxyModule_serviceImpl();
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
       // A configured name with no matching module is an operation error, not a configuration
       // error.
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
        // This module registers no factories. Callers reach it only through getService().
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
    protected class UamsPasswordCredentialServiceProxyModule_serviceImpl 
            implements UamsPasswordCredentialService, UamsService
    {


        /**
         * handle request & remote invocation.
         */
        protected Object handleRequest(UamsPasswordCredentialServiceRequest req)
                  throws UamsException
        {
            // -- remote invocation
            UamsGenericResponse response;

            // This is a synchronous remote call. Its result is classified below before the payload
            // is returned.
            response = remoteInvoker.invoke(req, m_target);
            if(response instanceof UamsErrorResponse) 
            {
                String emsg;

                emsg = ((UamsErrorResponse)response).getMessage();
                // This is a transport or dispatch error with no application cause: the message is
                // kept and code 3 is used.
                throw new UamsOperationException(UamsOperationException.COMMUNICATION_ERROR, emsg);
            }

            UamsAbstractAppResponse wrapper;

            // Any response of another type fails this cast with ClassCastException.
            wrapper = (UamsPasswordCredentialServiceResponse)response;
            if(wrapper.UAMS_FAILURE) 
            {
                Object ecause;

                // This is an application failure. A UamsException is rethrown unchanged so its
                // subtype reaches the caller, and any other cause is wrapped with code 3.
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
         * Creates password credential.
         */
        public UamsCredential createPasswordCredential(Object user, 
                                                       String password) 
            throws      UamsSecurityException,
                        UamsVerificationException,
                        UamsOperationException
        {
            // Parameters are sent by position only, so this order and the method id must stay in
            // step with the remote side.
            Object prms[] = new Object[2];
            prms[0] = user;
            prms[1] = password;

            UamsPasswordCredentialServiceRequest req 
                  = new UamsPasswordCredentialServiceRequest(prms);
            req.setMethodId(0);
            try {
                // The declared exception types are rethrown unchanged. Any other exception,
                // including other UamsException subtypes and a failed result cast, becomes a
                // RuntimeException with only its text.
                return (UamsCredential)handleRequest(req);
            } catch (UamsSecurityException e) {
                throw e;
            } catch (UamsVerificationException e) {
                throw e;
            } catch (UamsOperationException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e.toString()); // should not happen.
            }
        }

        /**
         * Creates password credential.
         */
        public UamsCredential createPasswordCredential(Object user, 
                                                       String password,
                                                       long lifeTime)
            throws      UamsSecurityException,
                        UamsVerificationException,
                        UamsOperationException
        {
            Object prms[] = new Object[3];
            prms[0] = user;
            prms[1] = password;
            // The lifetime is boxed because the request holds Objects. Id 1 tells this overload
            // apart from the two-argument one.
            prms[2] = new Long(lifeTime);

            UamsPasswordCredentialServiceRequest req 
                  = new UamsPasswordCredentialServiceRequest(prms);
            req.setMethodId(1);
            try {
                return (UamsCredential)handleRequest(req);
            } catch (UamsSecurityException e) {
                throw e;
            } catch (UamsVerificationException e) {
                throw e;
            } catch (UamsOperationException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e.toString()); // should not happen.
            }
        }

        /**
         * Changes password.
         */
        public void changePassword(Object oldName, 
                                   String newPassword,
                                   String oldPassword,
                                   String requestorName) 
            throws      UamsSecurityException,
                        UamsNotFoundException,
                        UamsVerificationException,
                        UamsOperationException
        {
            // The array follows the parameter list exactly, with the new password before the old
            // one.
            Object prms[] = new Object[4];
            prms[0] = oldName;
            prms[1] = newPassword;
            prms[2] = oldPassword;
            prms[3] = requestorName;

            UamsPasswordCredentialServiceRequest req 
                  = new UamsPasswordCredentialServiceRequest(prms);
            req.setMethodId(2);
            try {
                // The result is ignored; only exceptions signal an outcome.
                handleRequest(req);
            } catch (UamsSecurityException e) {
                throw e;
            } catch (UamsNotFoundException e) {
                throw e;
            } catch (UamsVerificationException e) {
                throw e;
            } catch (UamsOperationException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e.toString()); // should not happen.
            }
        }

        /**
         * Changes credentials.
         */
        public void changeCredentials(Object oldName, 
                                      String newName, 
                                      UamsCredential oldCredential, 
                                      UamsCredential newCredential)
            throws      UamsSecurityException,
                        UamsNotFoundException,
                        UamsVerificationException,
                        UamsOperationException
        {
            Object prms[] = new Object[4];
            prms[0] = oldName;
            prms[1] = newName;
            prms[2] = oldCredential;
            prms[3] = newCredential;

            UamsPasswordCredentialServiceRequest req 
                  = new UamsPasswordCredentialServiceRequest(prms);
            // This is the same four-slot layout as changePassword but a different id, so the id
            // alone decides which operation runs.
            req.setMethodId(3);
            try {
                handleRequest(req);
            } catch (UamsSecurityException e) {
                throw e;
            } catch (UamsNotFoundException e) {
                throw e;
            } catch (UamsVerificationException e) {
                throw e;
            } catch (UamsOperationException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e.toString()); // should not happen.
            }
        }
    }

}

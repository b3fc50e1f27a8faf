/*
 * Client-side module that exposes a profile service whose calls are carried out by a remote
 * server. The constructor builds the service object through createService. init reads the invoker
 * module name and the remote service name from configuration, falling back to the DEFAULT_
 * constants, and looks the invoker up in the management context. activate asks that invoker for
 * the remote target. The inner service packs each call's arguments into a UamsProfileRequest
 * tagged with a method id and sends it through handleRequest, which uses the module's invoker and
 * target, so init and activate must both run before any profile call.
 */
package mellano.uamsimpl.client.comm.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsProfileService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsProfileRequest;
import mellano.uamsimpl.shared.comm.impl.UamsProfileResponse;
import mellano.uamsimpl.shared.utils.Tracer;

import java.util.Hashtable;

public class UamsProxyProfileModule extends UamsAbstractModule {

    /**
     * Default for the PN_INVOKER property, used as the name passed to the context lookup in init.
     */
    public static final String DEFAULT_PN_INVOKER = "comm.impl.UamsInvokerModule";
    public static final String PN_INVOKER = "invoker.class";

    public static final String DEFAULT_PN_SERVICE_NAME = "UamsProfile";
    public static final String PN_SERVICE_NAME = "servicename";

    /**
     * Remote target resolved in activate; it stays null until then, and every request passes it to
     * the invoker.
     */
    protected UamsRemoteTarget m_target = null;

    protected UamsRemoteServiceInvoker remoteInvoker = null;
    protected String serviceName = null;
    protected UamsService profile = null;

    public UamsProxyProfileModule() {
        // Built in the constructor rather than in init, so getService returns non-null from
        // construction until terminate.
        profile = createService();
    }

    /**
     * Factory hook that subclasses override to supply a different service implementation. It runs
     * from this class's constructor, so an override must not rely on subclass fields, which are
     * not yet initialised at that point.
     */
    protected UamsService createService() {
        return new ProfileServiceImpl();
    }

    public void init(
        UamsModuleManagmentContext ctx,
        UamsConfigProperties config)
        throws UamsOperationException {

        String invokerName =
            config.getString(
                PN_INVOKER,
                DEFAULT_PN_INVOKER);

        if (invokerName != null) {
            // The looked-up module is cast to UamsRemoteServiceInvoker; a module of any other type
            // makes this throw ClassCastException.
            remoteInvoker = (UamsRemoteServiceInvoker)ctx.lookup(invokerName);
        }

        serviceName =
            config.getString(
                PN_SERVICE_NAME,
                DEFAULT_PN_SERVICE_NAME);
    }

    public void activate () throws UamsOperationException {

        super.activate();
        try {
            m_target =
                remoteInvoker.getRemoteTarget(serviceName);
        } catch ( UamsConfigurationException e ) {
            throw e;
        }
    }

    public UamsModuleDescriptor introduce() {
        return null;
    }

    public void terminate() {
        // Only the service reference is dropped, so getService returns null from here on; the
        // invoker and target stay set.
        profile = null;
    }

    public UamsService getService()
        {return profile;}

    protected class ProfileServiceImpl implements UamsProfileService {

        /**
         * Do the actual remote invoke and handle internal exceptions
         * @throws UamsException
         */
        protected Object handleRequest(UamsProfileRequest request)
        throws UamsException {

            // Declared outside the try so the catch block can inspect what the invoker returned
            // when the later cast or payload handling fails.
            UamsGenericResponse response = null;

            Object result = null;
            try {
                // if no exception raised then handle user-level errors
                // and then return results to the caller
				Tracer.TRACE(getClass().getName(),"handleRequest","Request id "+request.getServiceIndex());
                response =
                    remoteInvoker.invoke(
                        request,
                        m_target);

                // Casting to UamsProfileResponse throws ClassCastException for any other response
                // type, including an error response; the generic catch below then reports it as a
                // communication error.
                UamsAbstractAppResponse appResponse =
                    (UamsProfileResponse)response;

                // On failure the payload is expected to be the server-side exception. If it is
                // some other object, the cast throws ClassCastException and the caller gets a
                // COMMUNICATION_ERROR instead.
                if (appResponse.UAMS_FAILURE) {
                    throw (UamsException)appResponse.getResponse();
                } else {
                    result = appResponse.getResponse();
                }

            } catch ( UamsException e ) {
                // Rethrown as is, so application exceptions returned by the server bypass the
                // wrapping in the next catch.
                throw e;
            }
            catch (Exception e){
                // remote error
                if (response instanceof UamsErrorResponse) {
                    // Example: the invoker returns a UamsErrorResponse, so the cast above throws
                    // and the reported message is the error response's text nested with that cast
                    // exception.
                    String exMessage =
                    UamsException.getNestedMessage
                    (((UamsErrorResponse)response).getMessage(), e);

                    throw new UamsOperationException(
                        UamsOperationException.COMMUNICATION_ERROR,
                        exMessage);
                } else {
                    UamsException.getNestedMessage(e);
                    throw new UamsOperationException(
                        UamsOperationException.COMMUNICATION_ERROR,
                        UamsException.getNestedMessage(e));
                }
            }
            return result;

        }

        public Hashtable getProfile (String arg0)
        throws
            UamsNotFoundException,
            UamsNotActiveException,
            UamsException {

            Object[] args =
                new Object[] {
                    arg0
            };

            UamsProfileRequest request =
                new UamsProfileRequest(args);
            // set request type
            request.setMethodId(UamsProfileRequest.GET_PROFILE_BY_TKT);
            // The cast assumes the server answers this method id with a Hashtable; a null result
            // passes through unchanged.
            return (Hashtable)handleRequest(request);

        }

        public Hashtable getProfile (String arg0, String arg1)
        throws
            UamsNotFoundException,
            UamsNotActiveException,
            UamsException {

            Object[] args =
                new Object[] {
                    arg0, arg1
            };

            UamsProfileRequest request =
                new UamsProfileRequest(args);
            // set request type
            request.setMethodId(UamsProfileRequest.GET_PROFILE);
            // Same path as the single-argument overload; only the argument array and the method id
            // differ.
            return (Hashtable)handleRequest(request);

        }

    }
}

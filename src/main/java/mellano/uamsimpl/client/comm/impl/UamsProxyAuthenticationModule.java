package mellano.uamsimpl.client.comm.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsAuthenticationContext;
import mellano.uams.auth.UamsAuthenticationService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.impl.UamsAuthenticationRequest;
import mellano.uamsimpl.shared.comm.impl.UamsAuthenticationResponse;
import mellano.uamsimpl.shared.utils.Tracer;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

/**
 * A proxy to UamsAuthenticationService service that may reside
 * on a remote host. This service is a part of the UAMS server. The
 * proxy is used to communicate with the server transparently (hiding
 * the communication mechanism). Specific object are requested from the
 * manager.
 */
public class UamsProxyAuthenticationModule extends UamsAbstractModule 
{
    /**
     * Path to invoker instance.
     */
    public static final String DEFAULT_PN_INVOKER 
            = "comm.impl.UamsInvokerModule";
    /**
     * When this key is absent, DEFAULT_PN_INVOKER is used instead.
     */
    public static final String PN_INVOKER = "invoker.class";

    /**
     * Service name to be contacted with the Invoker.
     */
    public static final String DEFAULT_PN_SERVICE_NAME = "UamsAuthN";
    /**
     * When this key is absent, DEFAULT_PN_SERVICE_NAME is used instead.
     */
    public static final String PN_SERVICE_NAME = "servicename";

    /**
     * Local instance of service implementation.
     */
    private AuthenticationServiceImpl authn = null;

    /**
     * UamsAuthenticationService requests gateway (running on server side).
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
     * Init the module object.
     * 
     * @throws UamsOperationException 
     */
    public void init(UamsModuleManagmentContext ctx, UamsConfigProperties conf)
       throws UamsOperationException 
    {
        Tracer.TRACE("In the Proxy init");

        // Created first, so getService() returns the same instance whether or not the rest of init
        // completes.
        authn = new AuthenticationServiceImpl();
        
        String invoker;

        // Unlike the other proxies, a missing key falls back to a default instead of failing init.
        invoker = conf.getString(PN_INVOKER, DEFAULT_PN_INVOKER);
        if(invoker != null)
        {
            // Init fails if no invoker is registered under this name.
            remoteInvoker = (UamsRemoteServiceInvoker)ctx.lookup(invoker);
            if(remoteInvoker == null)
            {
                throw new UamsConfigurationException("Invoker not found: " + invoker);
            }
        }

        serviceName = conf.getString(PN_SERVICE_NAME,DEFAULT_PN_SERVICE_NAME);
    }

    public void activate() throws UamsOperationException
    {
        super.activate();

        Tracer.TRACE("service name in proxy: " + serviceName);
        try { 
            // This needs the invoker from init, and so runs only after every module's init has
            // completed.
            m_target = remoteInvoker.getRemoteTarget(serviceName);
        } catch (UamsConfigurationException e) {
            throw e;
        }
    }
    
    public UamsModuleDescriptor introduce()
    {
        return null;
    }
    
    /**
     * Nothing is released here. The service and invoker stay set after termination.
     */
    public void terminate()
    {
    }
    
    public UamsService getService()
    {
        // Null until init has run.
        return authn;
    }
    
    private class AuthenticationServiceImpl implements UamsAuthenticationService,
            UamsService
    {

        public AuthenticationServiceImpl()
        {
            
        }

        public UamsAuthenticationContext authenticate(
            UamsAuthenticationContext authCtx,
            String clientModuleName,
            UamsCredential credential,
            String clientLogonSession,
            long waitLingerTime,
            long authenticationDuration,
            Object criticalSection)
        {
            try {
            
                // The seven parameters are sent by position, and the two durations are boxed as
                // Long. The order must match what the remote side reads.
                Object[] parameters = new Object[7];
                parameters[0] = authCtx;
                parameters[1] = clientModuleName;
                parameters[2] = credential;
                parameters[3] = clientLogonSession;
                parameters[4] = new Long(waitLingerTime);
                parameters[5] = new Long(authenticationDuration);
                parameters[6] = criticalSection;
                UamsAbstractRequest req 
                    = new UamsAuthenticationRequest(parameters);
                req.setMethodId(UamsAuthenticationRequest.AUTHENTICATE);
                
                // There is no separate error-response check. Any other response type fails this
                // cast and falls into the catch.
                UamsAuthenticationResponse resp
                    = (UamsAuthenticationResponse)remoteInvoker.invoke
                        (req, m_target);
                
                return (UamsAuthenticationContext)resp.getResponse();
                    
            } catch (Exception e) {
                // Every failure is logged under the client module name and turned into null, so a
                // null return is the caller's only failure signal.
                DebugLog.log(clientModuleName, this, "authenticate()",
                    " Exception: " + UamsException.getNestedMessage(e));
                return null;
            }
        }
    }
}

/*
 * Exposes a login service provider whose login, ticket check and logout calls are each sent as a
 * UamsLoginRequest through a remote invoker module. init finds the invoker and reads the service
 * name, and activate resolves the remote target, so both must run before the service is used. The
 * service methods never throw: login turns failures into a failure response, while isValidTicket
 * and logout log the failure and return false.
 */
package mellano.uamsimpl.client.comm.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.comm.generic.UamsRemoteServiceInvoker;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsLoginRequest;
import mellano.uamsimpl.shared.comm.impl.UamsLoginResponse;
import mellano.uamsimpl.shared.login.LoginContext;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

public class UamsProxyLoginModule extends UamsAbstractModule {

	public static final String DEFAULT_PN_INVOKER = "comm.impl.UamsInvokerModule";
	public static final String PN_INVOKER = "invoker.class";

	public static final String DEFAULT_PN_SERVICE_NAME = "UamsSignOn";
	public static final String PN_SERVICE_NAME = "servicename";

    protected UamsRemoteTarget	m_target 				= null;
    protected UamsRemoteServiceInvoker remoteInvoker	= null;
    protected String serviceName				 		= null;
	/**
	 * Initialised during construction through the overridable createService, so a subclass
	 * override runs before that subclass's own field initialisers.
	 */
	protected UamsService login = createService();

	protected UamsService createService() {
        return new LoginServiceImpl();
    }

    public void init( UamsModuleManagmentContext ctx, UamsConfigProperties config )
    throws UamsOperationException {
		// An invoker.class entry replaces the default module name; the module found is cast to
		// UamsRemoteServiceInvoker.
		String moduleName = config.getString(PN_INVOKER, DEFAULT_PN_INVOKER);
		if ( moduleName != null )
			remoteInvoker = (UamsRemoteServiceInvoker) ctx.lookup(moduleName);

		serviceName = config.getString(PN_SERVICE_NAME, DEFAULT_PN_SERVICE_NAME);

    }

    public void activate()
    throws UamsOperationException
    {
        super.activate();
        try {
		    // Resolved once here and reused by every request the login service sends.
		    m_target = remoteInvoker.getRemoteTarget(serviceName);
		} catch (UamsConfigurationException ue){
		    throw ue;
		}
    }

    public UamsModuleDescriptor introduce()
    {
        return null;
    }

    public void terminate() {
        // After terminate, getService returns null.
        login = null;
    }

    public UamsService getService() {
        return login;
    }

 protected class LoginServiceImpl implements UamsLoginSP,UamsService
   { // implements the UamsLoginSP interface with the remote invoker
	 public LoginServiceImpl() {}

	 /**
	  * On a reply of the expected type, returns its payload cast to UamsLoginSPResponse. If the
	  * invoker returned a UamsErrorResponse, the cast fails and the response is built from its
	  * message; if invoke itself threw, resp is still null and the message comes from the nested
	  * exception. Both failure paths give an SPResponse with LoginContext.FAILURE_CTX.
	  */
	 public  UamsLoginSPResponse login(UamsLoginContext context, UamsLoginInputData inputData){
		UamsLoginSPResponse ul = null;
		UamsGenericResponse resp = null;
		try{
			UamsLoginRequest req = new UamsLoginRequest
					(new Object[]{context,inputData});
			req.setMethodId(UamsLoginRequest.LOGIN);
			resp = remoteInvoker.invoke(req,m_target);
			ul = (UamsLoginSPResponse)((UamsLoginResponse)resp).getResponse();
		}catch(Exception uex){
		    if ( resp instanceof UamsErrorResponse) {
		        String errMsg = ((UamsErrorResponse)resp).getMessage();
		        ul = new SPResponse(LoginContext.FAILURE_CTX,
	                new UamsOperationException(errMsg));
		    }
		    else {
	            String msg = UamsException.getNestedMessage(
	                "Problem From login: ", uex);

	            // to do check if we need to create the right response
		        ul = new SPResponse(LoginContext.FAILURE_CTX,
	                new UamsOperationException(msg));
		    }
		}
		return ul;
	  }

	/**
	 * Returns the Boolean payload of the reply; any failure is logged with the ticket and yields
	 * false, the same value as a rejected ticket, so callers cannot tell the two apart.
	 */
	public  boolean isValidTicket(String ticket){
		boolean bRet=false;
		UamsGenericResponse resp = null;
		try{
			UamsLoginRequest req = new UamsLoginRequest(new Object[]{ ticket });
			req.setMethodId(UamsLoginRequest.IS_VALID_TICKET);
			resp = remoteInvoker.
			    invoke(req,m_target);
			bRet = ((Boolean)((UamsLoginResponse)
			    resp).getResponse()).booleanValue();
		}catch(Exception uex){
		    if ( resp instanceof UamsErrorResponse) {
		        String errMsg = ((UamsErrorResponse)resp).getMessage();
		        DebugLog.log(ticket,
		            getClass().getName(),
		            "isValidTicket()",
		            " UamsErrorResponse >> FAILURE : "+errMsg);
		    }
		    else {
                String msg = UamsException.getNestedMessage(
                    "Problem From isValidTicket: ", uex);

		        DebugLog.log(ticket,
		            getClass().getName(),
		            "isValidTicket()",
		            " Exception >> FAILURE : "+msg);
		    }
		}
		return bRet;
	 }

	/**
	 * The error response is not inspected here; any exception, including a failed cast of an error
	 * reply, is logged and false is returned.
	 */
	public  boolean logout(String ticket){
		boolean bRet=false;
		try{
			UamsLoginRequest req = new UamsLoginRequest(new Object[]{ ticket });
			req.setMethodId(UamsLoginRequest.LOGOUT);
			Object oResp = remoteInvoker.
			    invoke(req,m_target);
			bRet = ((Boolean)((UamsLoginResponse)oResp).getResponse()).
			    booleanValue();
		}catch(Exception uex){
		    DebugLog.log(ticket,getClass().getName(),"logout()",uex);
		}
		return bRet;
	  }
   } // end of LoginServiceImpl
}

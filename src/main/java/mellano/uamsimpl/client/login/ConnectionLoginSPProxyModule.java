/*
 * Client-side LoginSP that forwards login, ticket validation and logout over the connection
 * handled by ConnectionProxyModule. Each call packs its arguments into a UamsLoginRequest, tags it
 * with a method id and the configured service name, sends it through the inherited sendRequest and
 * unwraps the UamsLoginResponse. Failures are not thrown to the caller: login returns a failure
 * response, and the two boolean calls return false.
 */
package mellano.uamsimpl.client.login;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.comm.impl.ConnectionProxyModule;
import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsLoginRequest;
import mellano.uamsimpl.shared.comm.impl.UamsLoginResponse;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.util.Hashtable;

public class ConnectionLoginSPProxyModule extends ConnectionProxyModule
{
	public static final String DEFAULT_PN_SERVICE_NAME = "UamsLoginSP";
	public static final String PN_SERVICE_NAME = "servicename";
	
	protected String servicename = null;
	
	/**
	 * One shared, stateless context for every failed login: FAILURE status, level and user status
	 * zero, no ticket and no profile.
	 */
	protected static final UamsLoginContext failureCtx = new UamsLoginContext()
	{
		public int getStatus() { return UamsLoginContext.FAILURE; }
		public int getAuthLevel() { return 0; }
		public long getUserStatus() { return 0; }
		public String getTicket() { return null; }
		public Hashtable getProfile() { return null; }
	};
	
	
	public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props) throws UamsOperationException
	{
		// The parent module is initialized first; servicename stays null until this runs, and the
		// proxy reads it from this module on every call, so requests sent before init carry a null
		// service name.
		super.init(ctx, props);
		servicename = props.getString(PN_SERVICE_NAME, DEFAULT_PN_SERVICE_NAME);
	}

	public UamsService createService()
	{
		return new ConnectionLoginSPProxy();
	}
	
	
	
	protected class ConnectionLoginSPProxy extends ConnectionProxyModule.ConnectionProxy implements UamsLoginSP
	{
		protected ConnectionLoginSPProxy()
		{
			super();
		}
		
		/**
		 * Login/Authentication  with this LoginSP
		 * @param oldLoginCtx the context returned by last call. <b>null</b> for a new
		 * login process.
		 * @param dataObject data for this login/authentication
		 * @return The result of the authentication process.
		 */
		public UamsLoginSPResponse login(UamsLoginContext oldLoginCtx,
										 UamsLoginInputData dataObject)
		{
			// The previous context (null for a new login) and the input data travel together as a
			// two-element argument array.
			UamsAbstractRequest req = new UamsLoginRequest(new Object[]{oldLoginCtx, dataObject});
			req.setMethodId(UamsLoginRequest.LOGIN);
			req.setServiceName(servicename);
			
			UamsGenericResponse resp = null;
			UamsLoginSPResponse out = null;
			
			try
			{
				resp = sendRequest(req);
				out = (UamsLoginSPResponse)((UamsLoginResponse)resp).getResponse();
			}
			catch (Exception e)
			{
				// resp is set only when sendRequest returned; if that was an error response its
				// own message becomes the failure reason, otherwise the exception is logged and
				// its message wrapped, and either way the caller gets a response holding the
				// shared failure context.
				if (resp instanceof UamsErrorResponse)
				{
					UamsErrorResponse err_resp = (UamsErrorResponse)resp;
					out = new SPResponse(failureCtx, new UamsOperationException(err_resp.getMessage()));
				}
				else
				{
					DebugLog.log("N/A", e);
					out = new SPResponse(failureCtx, new UamsOperationException(e.getMessage()));
				}
			}
			
			return out;
		
		}
		
		/**
		 * Check session validation
		 * @param ticket ticket of the session
		 * @return <b>false</b> in case of invalid or expired ticket. otherwise -  <b>true</b>
		 */
		public boolean isValidTicket(String ticket)
		{
			UamsAbstractRequest req = new UamsLoginRequest(new Object[]{ticket});
			req.setMethodId(UamsLoginRequest.IS_VALID_TICKET);
			req.setServiceName(servicename);
			
			UamsGenericResponse resp;
			Boolean out = null;
			
			try
			{
				resp = sendRequest(req);
				out = (Boolean)((UamsLoginResponse)resp).getResponse();
			}
			catch (Exception e)
			{
				// Any exception, including a response that is not a UamsLoginResponse, is logged
				// and reported as an invalid ticket.
				DebugLog.log("N/A", e);
				return false;
			}
			
			return out.booleanValue();
				
		}


		/**
		 * Perform logout
		 * @param ticket ticket of the session
		 * @return True if success
		 */
		public boolean logout(String ticket)
		{
			UamsAbstractRequest req = new UamsLoginRequest(new Object[]{ticket});
			req.setMethodId(UamsLoginRequest.LOGOUT);
			req.setServiceName(servicename);
			
			UamsGenericResponse resp;
			Boolean out = null;
			
			try
			{
				resp = sendRequest(req);
				out = (Boolean)((UamsLoginResponse)resp).getResponse();
			}
			catch (Exception e)
			{
				// Likewise any failed request counts as an unsuccessful logout.
				DebugLog.log("N/A", e);
				return false;
			}
			
			return out.booleanValue();
				
		}


	}
}

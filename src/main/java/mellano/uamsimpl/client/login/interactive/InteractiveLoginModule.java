/*
 * Connects an interactive data collector and a login service provider into one login service that
 * alternates between them. Both are looked up by configured name. login asks the collector for
 * input and passes it to the provider. While the status says more input is needed, it keeps
 * handing each provider response back to the collector. Rejected or failed outcomes are reported
 * through the collector before the final context is returned, and any exception becomes a fixed
 * failure context. init must run before the service is used, because the collector and provider
 * fields start null and terminate clears them again.
 */
package mellano.uamsimpl.client.login.interactive;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.login.interactive.InteractiveLoginService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.login.RejectReason;

import java.util.Hashtable;
import java.util.Locale;

public class InteractiveLoginModule extends UamsAbstractModule
{
	protected InteractiveDataCollector dataCollector = null;
	protected UamsLoginSP loginSP = null;
	/**
	 * Built when the instance is constructed, before init runs, so this service only works once
	 * init has filled the collector and provider fields it reads.
	 */
	protected InteractiveLoginService service = createService();
	protected Locale locale = null;

	/**
	 * Shared stateless context returned when the collector gives no input partway through an
	 * exchange; it reports REJECTED with no ticket, no profile and auth level 0.
	 */
	static UamsLoginContext ctxREJECT = new UamsLoginContext()
		{
			public int getStatus(){return UamsLoginContext.REJECTED;}
			public int getAuthLevel(){return 0;}
			public long getUserStatus(){return 0; }
			public String getTicket(){return null;}
			public Hashtable getProfile(){return null;}
		};

	/**
	 * Shared context returned when any exception escapes a login attempt; it has the same empty
	 * values as ctxREJECT but FAILURE status.
	 */
	protected static UamsLoginContext failureCtx = new UamsLoginContext()
		{
			public int getStatus(){return UamsLoginContext.FAILURE;}
			public int getAuthLevel(){return 0;}
			public long getUserStatus(){return 0; }
			public String getTicket(){return null;}
			public Hashtable getProfile(){return null;}
		};

	
	public UamsModuleDescriptor introduce()
		{ return null; }


	/**
	 * Both lookups are required: a missing property name raises a configuration error, and a name
	 * that resolves to nothing raises an operation error. The results are cast, so a service of
	 * the wrong type fails here with a ClassCastException.
	 */
	public void init(UamsModuleManagmentContext mgmtCtx, UamsConfigProperties props) throws UamsOperationException
	{
		String dataCollectorName = props.getString(InteractiveDataCollector.PN_DATACOLLECTOR_SERVICE, null);
		if (dataCollectorName == null) throw new UamsConfigurationException("not configured: " + InteractiveDataCollector.PN_DATACOLLECTOR_SERVICE);
		dataCollector = (InteractiveDataCollector)mgmtCtx.lookup( dataCollectorName );
		if (dataCollector == null) throw new UamsOperationException("DataCollector service not found: " +dataCollectorName);

		String loginSPName = props.getString("loginsp.service", null );
		if (loginSPName == null) throw new UamsConfigurationException("not configured: loginsp.service");
		loginSP = (UamsLoginSP)mgmtCtx.lookup( loginSPName );
		if (loginSP == null) throw new UamsOperationException("LoginSP service not found: " +loginSPName);

		// Reject messages are localised with the JVM default locale as it was when init ran.
		locale = Locale.getDefault();
	}

	public void terminate() throws UamsOperationException
	{
		dataCollector = null;
		loginSP = null;
	}

	public UamsService getService()
		{ return service; }
		

	protected InteractiveLoginService createService()
		{ return new LoginService(); }

	protected class LoginService implements InteractiveLoginService
	{
		public UamsLoginContext login()
			{
				try
				{
					// first call to data collector
					UamsLoginInputData data = dataCollector.collectLoginData();
					// On the very first step an empty answer returns null, not a reject context;
					// only empty answers inside the loop yield ctxREJECT.
					if (data == null) return null;

					// first call to LoginSP
					UamsLoginSPResponse resp = loginSP.login(null, data);

					// interactive loop
					while (resp.getLoginCtx().getStatus() == UamsLoginContext.CONTINUE_NEEDED)
					{
						// Each round hands the latest provider response to the collector, then
						// sends the new input together with the context the provider returned, so
						// the provider continues the same exchange; the loop ends on any status
						// other than CONTINUE_NEEDED.
						data = dataCollector.collectLoginData(resp);
						if (data == null) return ctxREJECT;
						resp = loginSP.login(resp.getLoginCtx(), data);
					}
					
					// On REJECTED the interaction data is cast to RejectReason, and on FAILURE it
					// is cast to UamsException; any other type throws a ClassCastException, which
					// the catch below turns into failureCtx.
					if (resp.getLoginCtx().getStatus() == UamsLoginContext.REJECTED)
					{
						RejectReason rejectReason = (RejectReason)resp.getInteractionData();
						String msg = rejectReason.getMessage(locale);
						dataCollector.sendErrorMessage( msg );
					}
					else if (resp.getLoginCtx().getStatus() == UamsLoginContext.FAILURE)
					{
						String msg = ((UamsException)resp.getInteractionData()).toString();
						dataCollector.sendErrorMessage( msg );
					}
					 //final result					
					return resp.getLoginCtx();
			
				}
				catch (Exception e)
				{
					// The error is printed to standard output and not rethrown, so callers only
					// ever see failureCtx.
					String errMsg = UamsException.getNestedMessage("failed: ", e);
					System.out.println(errMsg);
					return failureCtx;
				}
			}
		
		/**
		 * Same flow as login(), except that the collector and the first provider call both receive
		 * prevCtx, and an empty first answer yields ctxREJECT instead of null.
		 */
		public UamsLoginContext login(UamsLoginContext prevCtx)
			{
				try
				{	
					// first call to data collector
					UamsLoginInputData data = dataCollector.collectLoginData(prevCtx);
					if (data == null) return ctxREJECT;

					// first call to LoginSP
					UamsLoginSPResponse resp = loginSP.login(prevCtx, data);

					// interactive loop
					while (resp.getLoginCtx().getStatus() == UamsLoginContext.CONTINUE_NEEDED)
					{
						data = dataCollector.collectLoginData(resp);
						if (data == null) return ctxREJECT;
						resp = loginSP.login(resp.getLoginCtx(), data);
					}
					
					if (resp.getLoginCtx().getStatus() == UamsLoginContext.REJECTED)
					{
						RejectReason rejectReason = (RejectReason)resp.getInteractionData();
						String msg = rejectReason.getMessage(locale);
						dataCollector.sendErrorMessage( msg );
					}
					else if (resp.getLoginCtx().getStatus() == UamsLoginContext.FAILURE)
					{
						String msg = ((UamsException)resp.getInteractionData()).toString();
						dataCollector.sendErrorMessage( msg );
					}

					 //final result
					return resp.getLoginCtx();
				}
				catch (Exception e)
				{
					String errMsg = UamsException.getNestedMessage("failed: ", e);
					System.out.println(errMsg);
					return failureCtx;
				}	
			}

		/**
		 * Both ticket operations delegate straight to the provider and need init to have run.
		 */
		public boolean isValidTicket(String ticket)
			{
				return loginSP.isValidTicket(ticket);
			}
			
		public boolean logout(String ticket)
			{
				return loginSP.logout(ticket);
			}


	} // LoginService
	

}

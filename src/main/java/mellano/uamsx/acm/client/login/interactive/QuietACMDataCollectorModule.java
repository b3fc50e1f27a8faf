package mellano.uamsx.acm.client.login.interactive;

import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.client.login.interactive.QuietDataCollectorModule;
import mellano.uamsimpl.shared.login.EnvironmentAdditionalData;
import mellano.uamsx.acm.shared.login.EnvironmentsAdditionalData;

import java.util.Hashtable;

/**
 * Data collector that returns the data received in its properties (the properties
 * do not have to be received in init()). It adds the configured application id to
 * the login input data and selects the configured login environment.
 */
public class QuietACMDataCollectorModule extends QuietDataCollectorModule {

	public static final String PN_ENVIRONMENT = "environment";
	public static final String PN_APPLICATION_ID = "application.id";

	protected String applicationId = null;
	protected String m_env = null;

	public void init( UamsModuleManagmentContext moduleFactoryContext, UamsConfigProperties properties ) throws UamsOperationException {
		super.init( moduleFactoryContext, properties );
		
		// Both values are optional and stay null when not configured.
		this.applicationId = properties.getString( PN_APPLICATION_ID, null );
		this.m_env = properties.getString( PN_ENVIRONMENT, null );
	}
	
	/* (non-Javadoc)
	 * @see mellano.uamsimpl.client.login.interactive.QuietDataCollectorModule#createService()
	 */
	protected UamsService createService() {
		return new QuietACMDataCollector();
	}

	/* ***** ***** ***** Operation Implementation ***** ***** ***** */
	/* ***** ***** * Sub-Class * ***** ***** */
	protected class QuietACMDataCollector extends QuietCollector {
		protected QuietACMDataCollector() {}
		
		/**
		 * The base types are not consulted, so only environment-list responses count as known and
		 * every other response is rejected before the base collector sees it.
		 */
		protected boolean checkKnownResponseTypes(UamsLoginSPResponse response) {
			Object interactionData = response.getInteractionData();

			return (interactionData instanceof EnvironmentsAdditionalData);
		}

		public UamsLoginInputData collectLoginData() throws UamsOperationException {
			UamsLoginInputData loginInputData = super.collectLoginData();

			if(applicationId == null) {
				return loginInputData;
			}
			
			// The result is always a new LoginInputData whose table, existing or new, holds
			// "appId".
			Hashtable inData = loginInputData.getIndata();
			
			if(inData == null)
				inData = new Hashtable();
			
			// write the application id into indata Hashtable
			inData.put("appId", applicationId);

			return new LoginInputData(
					loginInputData.getName(), loginInputData.getCredential(), loginInputData.getTarget(), loginInputData.getRequestedFlags(), 
					loginInputData.getClientHost(), loginInputData.getAccessPointHost(), 
					inData);
		}

		public UamsLoginInputData collectLoginData( UamsLoginSPResponse response) throws UamsOperationException {
			if(! this.checkKnownResponseTypes(response)) {
				throw new UamsOperationException("Unknown LoginSP response type");
			}

			UamsLoginInputData inputData = super.collectLoginData( response );
			
			if(inputData != null) {
				//if application Id is not null then we will add it to the Hashtable.
				if(applicationId != null && (inputData.getIndata() != null)) {
					inputData.getIndata().put("appId", applicationId);
				}

				return inputData;
			}

			// This cast holds because the type check at the top of the method already passed.
			EnvironmentsAdditionalData envData = (EnvironmentsAdditionalData)response.getInteractionData();

			/*
			 * we are not asking the client, but get it from the configured property
			 */
			String selectedEnvironment = null;
			try {
				// A missing environment is reported as UamsOperationException.
				selectedEnvironment = getEnvironment();
			} catch( UamsNotFoundException ex) {
				throw new UamsOperationException( UamsException.getNestedMessage( (String)null, ex) );
			}

			String[] envs = envData.getEnvironments();
			
			//if the selected environment is not part of the available environment list then we throw an exception.
			boolean illegalEnv = true;
			// The match is exact and case-sensitive, and the loop stops at the first hit. With
			// envs {"A","B"}, configured "b" fails, and an empty list always fails.
			for(int i=0; (i < envs.length) && (illegalEnv);i++) {
				illegalEnv = !(selectedEnvironment.equals(envs[i]));
			}
			if(illegalEnv) throw new UamsOperationException("Illegal configured environment " + selectedEnvironment);
			
			Hashtable additionalData = new Hashtable(1);
			additionalData.put(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY, selectedEnvironment);
			
			//send the received input with selected environment data
			return new LoginInputData(null, null, null, 0L, localHost, localHost, additionalData);
		}
		
		/* ***** ***** * Private * ***** ***** */
		private String getEnvironment() throws UamsNotFoundException {
			// Looks up PN_ENVIRONMENT, passing along the value read in init.
			return getProperty(PN_ENVIRONMENT, m_env);
		}
	}
}

package mellano.uamsx.acm.client.login.interactive;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.client.login.interactive.PromptDataCollectorModule;
import mellano.uamsimpl.shared.login.EnvironmentAdditionalData;
import mellano.uamsx.acm.shared.login.EnvironmentsAdditionalData;

import java.util.Hashtable;

/**
 * Data collector that prompts the user for the values using the terminal.
 * Besides the data collected by the base collector, it adds the configured
 * application id to the login input data and lets the user choose one of the
 * available login environments.
 */
public class PromptACMDataCollectorModule extends PromptDataCollectorModule {

	public static final String PN_APPLICATION_ID = "application.id";

	protected String applicationId = null;

	/**
	 * Reads the optional application id; when the property is absent it stays null and no "appId"
	 * entry is added.
	 */
	public void init( UamsModuleManagmentContext moduleFactoryContext, UamsConfigProperties properties ) throws UamsOperationException {
		super.init( moduleFactoryContext, properties );
		
		this.applicationId = properties.getString( PN_APPLICATION_ID, null );
	}
	
	/* (non-Javadoc)
	 * @see mellano.uamsimpl.client.login.interactive.PromptDataCollectorModule#createService()
	 */
	protected UamsService createService() {
		return new PromptACMDataCollector();
	}

	/* ***** ***** ***** Operation Implementation ***** ***** ***** */
	/* ***** ***** * Sub-Class * ***** ***** */
	protected class PromptACMDataCollector extends PromptCollector {
		protected PromptACMDataCollector() {}

		/**
		 * Environment lists are accepted in addition to the response types the base collector
		 * knows.
		 */
		protected boolean checkKnownResponseTypes(UamsLoginSPResponse response) {
			Object interactionData = response.getInteractionData();

			return super.checkKnownResponseTypes(response)
					|| (interactionData instanceof EnvironmentsAdditionalData);
			
		}

		public UamsLoginInputData collectLoginData() throws UamsOperationException {
			UamsLoginInputData inputData = super.collectLoginData();

			// inspect if application id should be inserted here
			if(applicationId == null) {
				return inputData;
			}

			// With no indata table from the base collector, a new LoginInputData with an empty
			// table is built so the "appId" put below has a table in the returned object; all
			// other fields are copied.
			if(inputData.getIndata() == null) {
				Hashtable indata = new Hashtable();
				
				inputData = new LoginInputData(
						inputData.getName(), inputData.getCredential(), inputData.getTarget(), inputData.getRequestedFlags(), 
						inputData.getClientHost(), inputData.getAccessPointHost(), 
						indata);
			}
			
			inputData.getIndata().put("appId", applicationId);

			return inputData;
		}

		public UamsLoginInputData collectLoginData(UamsLoginSPResponse response) throws UamsOperationException {
			UamsLoginInputData inputData = super.collectLoginData( response );
			if(inputData != null) {
				//if application Id is not null then we will add it to the Hashtable.
				if(applicationId != null && (inputData.getIndata() != null)) {
					inputData.getIndata().put("appId", applicationId);
				}

				return inputData;
			} 
			
			
			// Reached only when the base collector produced no data for this response.
			Object interactionData = response.getInteractionData();

			if(interactionData instanceof EnvironmentsAdditionalData) {
				String[] envs = ((EnvironmentsAdditionalData)interactionData).getEnvironments();
				/*
				 * we print the environments and ask for
				 * the index of the requested environment
				 */
				System.out.println("Avalable environments: ");
				for (int i = 0; i < envs.length; i++) {
					System.out.println("\t" + i + ") " + envs[i]);
				}

				String selectedEnvironment = null;
				try {
					selectedEnvironment = askQuestion("Select login environment", true, envs);
				} catch(Exception ex) {
					// Any failure while asking is printed and rethrown as UamsOperationException
					// carrying the nested message.
					final String msg = UamsException.getNestedMessage("failed: ", ex);
					System.out.println(msg);
					throw new UamsOperationException(msg);
				}
				
				// The reply holds only the chosen environment under SELECTED_USER_ENV_KEY; name,
				// credential and target are null and flags 0.
				Hashtable inData = new Hashtable(1);
				inData.put(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY, selectedEnvironment);
				
				// Send the received input with selected environment data
				return new LoginInputData(null, null, null, 0L, localHost, localHost, inData);
			}
		
			// Interaction data of any other type yields null.
			return null;
		}
	}
}

package mellano.uamsx.acm.client.login.servlet;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.client.login.servlet.DataCollectorModule;
import mellano.uamsimpl.shared.login.EnvironmentAdditionalData;
import mellano.uamsx.acm.shared.login.EnvironmentsAdditionalData;

import java.util.Hashtable;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet based data collector. It adds the application id of the request to the
 * login input data and, when the client has to choose a login environment,
 * redirects it to an HTML form listing the available environments.
 */
public class EnvDataCollectorModule extends DataCollectorModule {
	
	/** delimiter between the environments listed in the request
	 */
	public static char ENVS_DELIMITER = '$';
	
	/** request parameters holding the list of environments and the selected environment.
	 */
	public static final String ENVS_TAG = "envs";
	public static final String CHOOSEN_ENV_TAG = "env";
	
	public static final String PN_APPLICATION_ID = "APP_ID";

	/**
	 * Appended to the forms URL to reach the environment choice page.
	 */
	public static final String PN_UAMS_CHOOSE_ENV_FORM = "/ChooseEnvForm.jsp";

	protected String chooseEnvForm = null;
	protected String applicationId = null;
		
	public void init( UamsModuleManagmentContext moduleFactoryContext, UamsConfigProperties properties ) throws UamsOperationException {
		super.init( moduleFactoryContext, properties );
	}
	
	protected UamsService createService() {
		return new EnvDataCollector();
	}

	/* ***** ***** ***** Operation Implementation ***** ***** ***** */
	/* ***** ***** * Sub-Class * ***** ***** */
	protected class EnvDataCollector extends DataCollector {
		/**
		 * Environment lists are known in addition to the base types.
		 */
		protected boolean checkKnownResponseTypes(Object interactionData) {
			return super.checkKnownResponseTypes(interactionData)
				|| interactionData instanceof EnvironmentsAdditionalData;
		}

		public UamsLoginInputData collectLoginData(ServletRequest request, ServletResponse response) throws UamsOperationException {
			UamsLoginInputData loginInputData = super.collectLoginData( request, response );
			
			//Get the application id first from the request parameter, after that from the session
			String applicationId = request.getParameter(PN_APPLICATION_ID);
			// An empty parameter counts as missing, so the session "app_id" is used.
			if(applicationId == null || applicationId.equals("")) applicationId = (String)((HttpServletRequest)request).getSession().getAttribute("app_id");
            
			if(loginInputData != null && applicationId != null) {
				Hashtable inData = loginInputData.getIndata();
			
				// The new table is wrapped in a new LoginInputData so that the put below reaches
				// the returned object; the other fields are copied.
				if(inData == null) {
					inData = new Hashtable();
					
					loginInputData = new LoginInputData(
							loginInputData.getName(), loginInputData.getCredential(), loginInputData.getTarget(), loginInputData.getRequestedFlags(), 
							loginInputData.getClientHost(), loginInputData.getAccessPointHost(), 
							inData);
				}

				inData.put("appId", applicationId);
			}
			
			return loginInputData;
		}

		public UamsLoginInputData collectLoginData( UamsLoginContext loginContext, ServletRequest request, ServletResponse response) throws UamsOperationException {
			// If the base returned data, or the stored interaction data is a type it handles, that
			// result is returned with only "appId" added, taken from the request parameter alone.
			UamsLoginInputData loginInputData = super.collectLoginData( loginContext, request, response );

			// return the collected data unless there is none and the stored
			// interaction data is not known to the base collector
			if(loginInputData != null || super.checkKnownResponseTypes(super.getStoredInteractionData(loginContext)) ) {
				//inspect if application Id is not null then we will add it to the Hashtable.
				String applicationId = request.getParameter(PN_APPLICATION_ID);

				// "appId" is put only when an indata table already exists.
				if(applicationId != null && (loginInputData != null) && (loginInputData.getIndata() != null)) 
					loginInputData.getIndata().put("appId", applicationId);

				return loginInputData;
			}

			// Reached only when the base produced nothing and did not know the stored interaction
			// data.
			Object interactionData = getStoredInteractionData(loginContext);

			if(interactionData instanceof EnvironmentsAdditionalData) {
				// inspect that this request is with selected environment inside.
				String selectedEnvName = request.getParameter(CHOOSEN_ENV_TAG);

				// inspect that we have the name of the environemt from the request.
				if(selectedEnvName != null) {
					// A request carrying "env" is the answer from the form; its value is passed on
					// as is under SELECTED_USER_ENV_KEY.
					Hashtable inData = new Hashtable(1);
					inData.put(EnvironmentAdditionalData.SELECTED_USER_ENV_KEY, selectedEnvName);

					return new LoginInputData(null, null, null, 0L, localHost, localHost,  inData);
				}

				// otherwise -> this is the first time we are here -> we need to retrieve the environments from the interactionData
				String[] envs = ((EnvironmentsAdditionalData)interactionData).getEnvironments();
				// Each name is followed by the delimiter, so {"A","B"} becomes "A$B$".
				StringBuffer allEnvs = new StringBuffer();
				for(int i=0; i < envs.length; i++) {
					allEnvs.append(envs[i]);
					allEnvs.append(ENVS_DELIMITER);
				}

				try {
					// The URL is the forms base, then "/ChooseEnvForm.jsp", then the forward URL,
					// then "&envs=A$B$".
					String uamsFormsUrl = infoCollector.getUamsFormsUrl( request) + PN_UAMS_CHOOSE_ENV_FORM;

					uamsFormsUrl += prepareForwardURL( request) + '&' + ENVS_TAG  + '=' + allEnvs.toString() ;

					((HttpServletResponse)response).sendRedirect(uamsFormsUrl);
					// Null after the redirect means no login data yet; the following request is
					// expected to carry "env".
					return null;
				} catch(Throwable t) {
					// Any failure while building the URL or redirecting is raised to the caller.
					throw new UamsOperationException(UamsException.getNestedMessage(
							"failed to redirect to choose environment form", t));
				}
			} else {
				return null;
			}
		}
	}
}

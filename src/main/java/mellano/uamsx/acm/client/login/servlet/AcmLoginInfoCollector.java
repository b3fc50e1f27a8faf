package mellano.uamsx.acm.client.login.servlet;

import mellano.uams.UamsOperationException;
import mellano.uamsimpl.client.login.servlet.BaseLoginInfoCollector;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * A default implementation of Acm LoginInfoCollector service
 * This impl extend the BaseLoginInfoCollector and it override method that retrieve
 * the url to the forms
 * Also this class uses the Application ID
 */
public class AcmLoginInfoCollector extends BaseLoginInfoCollector {
	
	/**
	 * Tries a per-application key first, then the plain key. APP_ID "crm" looks up
	 * "servlet.login.url.crm", then "servlet.login.url"; if neither is set, UamsOperationException
	 * is thrown.
	 */
	public String getUamsFormsUrl(ServletRequest request) throws UamsOperationException {
		init();
		//Get the application id first from the request parameter, after that from the session
		String applicationId = request.getParameter("APP_ID");
		// An empty parameter counts as missing and the session "app_id" is used instead. The
		// request must be an HttpServletRequest, and getSession() creates a session when none
		// exists.
		if(applicationId == null || applicationId.equals("")) applicationId = (String)((HttpServletRequest)request).getSession().getAttribute("app_id");

		String url = null;

		if( applicationId != null ) {
			String pn_key = new StringBuffer(128)
				.append("servlet.login.url")
				.append('.')
				.append(applicationId)
				.toString();

			url = propsReaderService.getString( null, pn_key, null);
		}

		if(url != null) {
			return url;
		} else {
			// The url not found, so we will be able to get the default url without the application ID
			url = propsReaderService.getString(null, "servlet.login.url", null);
		}

		if( url == null) {
			throw new UamsOperationException("Url to Uams Forms is not configured " );
		}
		
		return url;
	}
}

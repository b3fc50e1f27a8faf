package mellano.uamsimpl.client.login.servlet;

import mellano.uams.UamsOperationException;

import javax.servlet.ServletRequest;

/**
	*
	*This interface is used by the login filter to collect information about
	* pages managed and deployed by UAMS.
*/
public interface LoginInfoCollector {
	/**
		* Returns the base url of the UAMS forms, to which page names are appended.
	*/
	String getUamsFormsUrl(ServletRequest request)
	                                             throws UamsOperationException;

}

/*
 * Contract for gathering login input step by step: a first request with no prior state, follow-ups
 * shaped by a provider response or an earlier login context, and a way to report an error message.
 */
package mellano.uamsimpl.client.login.interactive;

import mellano.uams.UamsOperationException;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uamsimpl.client.login.LoginDataCollector;

public interface InteractiveDataCollector	extends LoginDataCollector
{
	public static final String PN_DATACOLLECTOR_SERVICE = "login.datacollector.interactive.service";
	
	public UamsLoginInputData collectLoginData() throws UamsOperationException;
	public UamsLoginInputData collectLoginData(UamsLoginSPResponse prevResp) throws UamsOperationException;
	public UamsLoginInputData collectLoginData(UamsLoginContext prevCtx) throws UamsOperationException;
	public void sendErrorMessage(String value) throws UamsOperationException;
}

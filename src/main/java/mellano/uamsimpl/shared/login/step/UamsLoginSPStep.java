package mellano.uamsimpl.shared.login.step;

import mellano.uams.UamsException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;

import java.util.Map;

/**
 * A step that takes part of a login process.
 */
public interface UamsLoginSPStep extends UamsService {

	/**
	 * Performs this step of the login.
	 */
	public UamsLoginSPResponse login(StepLoginContext prevLoginCtx, UamsLoginInputData indata);

	/**
	 * 
	 * Logs out the user for the given ticket
	 * 
	 * @param ticket Ticket to logout
	 */
	public boolean logout(String ticket, Map sharedState);

	/**
	 * 
	 * Commits the login if it was detected that changes should be committed
	 * 
	 * @param prevLoginCtx Current login context
	 */
	public boolean commit(StepLoginContext prevLoginCtx) throws UamsException;

	/**
	 * 
	 * Rollsback the login if it was detected that changes should be rollbacked
	 * 
	 * @param prevLoginCtx Current login context
	 */
	public boolean rollback(StepLoginContext prevLoginCtx) throws UamsException;
}

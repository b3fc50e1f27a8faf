package mellano.uamsimpl.server.sum.storage;

import mellano.uams.UamsException;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;

import bea.jolt.JoltRemoteService;

/**
 * The UamsUserUpdate interface defines the behavior of user updating prior to SUM updating.
 * You could specify your own implementation by setting the "sum.user.update.class" property into your implemenetation class.
 * <BR>
 * Your implementation must have a default public constructor, in order to be instantiated by the system.
 * <br>
 * See also: mellano.uamsimpl.server.sum.storage.UamsUserUpdateFactory
 */

public interface UamsUserUpdate {


	/**
	 * Initialize or update the given UAMS user object before updating in the SUM.
	 */
	public abstract void updateUser(UamsUser user, String sid, String env, JoltRemoteService ors) 
		throws UamsVerificationException, UamsException;

}

/*
 * Fallback user-update hook that leaves the user untouched; UamsUserUpdateFactory loads it by
 * reflection through its implicit no-argument constructor when sum.user.update.class is unset.
 */
package mellano.uamsimpl.server.sum.storage;

import mellano.uams.UamsException;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;

import bea.jolt.JoltRemoteService;

/**
 * The default UamsUserUpdate implementation; it does nothing.
 */
class DefaultUamsUserUpdate implements UamsUserUpdate {


	/**
	 * Ignores every argument and never throws, so the SUM update goes ahead with the user object
	 * unchanged.
	 */
	public void updateUser(UamsUser user, String sid, String pass, JoltRemoteService service) 
		throws UamsVerificationException, UamsException
	{
	}
}

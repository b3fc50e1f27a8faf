/*
 * Adds user identity data to the profile table. The session's user name always goes under
 * "userId", while "OperatorID" and "appId" are put only when the session property or the passed id
 * is non-null, so absent values leave no key at all.
 */
package mellano.uamsx.acm.server.profile;

import mellano.uams.UamsException;
import mellano.uams.UamsService;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uamsimpl.server.profile.AbstractProfileCreHandlerModule;
import mellano.uamsimpl.server.profile.ProfileCreHandler;

import java.util.Hashtable;

/**
 * The UserRelatedDataProfileCreHandler class is a profile creator,
 * which adds user name, application ID and OperatorID into profile.
 */
public class UserRelatedDataProfileCreHandler extends AbstractProfileCreHandlerModule
{
	public UserRelatedDataProfileCreHandler()
	{
	}

	protected UamsService createService()
	{
		// Each call builds a new handler, which holds no state of its own.
		return new UProfHndl();
	}

	/**
	 * User profile handler.
	 */
	protected class UProfHndl implements ProfileCreHandler
	{
		public void handle(Hashtable props, UamsSession session, String appId) throws UamsException
		{
			props.put("userId", session.getUserName());
			Object operDerivative = session.getProperty("OperatorID");
			if (operDerivative!=null)
			{
				props.put("OperatorID", operDerivative);
			}
			if (appId!=null)
			{
				props.put("appId", appId);
			}
		}
	}

}

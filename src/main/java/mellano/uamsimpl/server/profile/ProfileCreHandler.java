/*
 * Contract that lets each profile handler add its entries to a shared profile table for a session
 * and application id.
 */
package mellano.uamsimpl.server.profile;

import mellano.uams.UamsException;
import mellano.uams.UamsService;
import mellano.uams.sessionctrl.UamsSession;

import java.util.Hashtable;

public interface ProfileCreHandler extends UamsService 
{
	void handle(Hashtable prof, UamsSession session, String appId) throws UamsException;
}

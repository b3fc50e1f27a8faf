/*
 * Profile handler module that copies every session property into the profile table. Its init and
 * terminate add nothing to the base class, so only the handled.scopes configuration applies, and
 * the handler itself uses neither appId nor the scopes.
 */
package mellano.uamsimpl.server.profile;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;

import java.util.Hashtable;

public class SessPropProfileCreHandler 
	extends AbstractProfileCreHandlerModule 
{
	protected Object m_secret = null;
	
	/* (non-Javadoc)
	 * @see mellano.uamsimpl.server.profile.AbstractProfileCreHandlerModule#createService()
	 */
	protected UamsService createService() 
	{
		return new SPropProfileCreHandler();
	}

	/* (non-Javadoc)
	 * @see mellano.uamsimpl.server.profile.AbstractProfileCreHandlerModule#init(mellano.uams.module.UamsModuleManagmentContext, mellano.uams.module.UamsConfigProperties)
	 */
	public void init(UamsModuleManagmentContext ctx, 
			UamsConfigProperties properties) throws UamsOperationException 
	{
		super.init(ctx, properties);
	}

	/* (non-Javadoc)
	 * @see mellano.uamsimpl.server.profile.AbstractProfileCreHandlerModule#terminate()
	 */
	public void terminate() throws UamsOperationException { super.terminate();}

	protected class SPropProfileCreHandler implements ProfileCreHandler 
	{
		public void handle(Hashtable profile, UamsSession session, String appId) 
			throws UamsException 
		{
			// Existing keys with the same name are overwritten; because a Hashtable rejects null
			// keys and values, a property map holding a null throws NullPointerException.
			profile.putAll(session.getProperties());
		}
	}
}//end of SessPropProfileCreHandler

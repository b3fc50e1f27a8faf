/*
 * Profile handler module that stores the session's roles under "roleList". On top of the base
 * scope setup, init requires the role.hierarchy.service property and looks that service up,
 * failing when the property is absent or the service is not found. The inner handler queries the
 * service once for each profile that is built.
 */
package mellano.uamsimpl.server.profile;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.role.UamsRoleHierarchyService;
import mellano.uams.sessionctrl.UamsSession;

import java.util.Hashtable;

public class RoleProfileCreHandler 
	extends AbstractProfileCreHandlerModule 
{
	protected Object m_secret = null;
	
	public static final String	PN_ROLE_HIERARCHY	= "role.hierarchy.service";
	
	protected UamsRoleHierarchyService roleHierarchy;

	/* (non-Javadoc)
	 * @see mellano.uamsimpl.server.profile.AbstractProfileCreHandlerModule#createService()
	 */
	protected UamsService createService() {return new RoleLstProfileCreHandler();}

	/* (non-Javadoc)
	 * @see mellano.uamsimpl.server.profile.AbstractProfileCreHandlerModule#init(mellano.uams.module.UamsModuleManagmentContext, mellano.uams.module.UamsConfigProperties)
	 */
	public void init(UamsModuleManagmentContext ctx, 
			UamsConfigProperties properties) throws UamsOperationException 
	{
		// super.init has already created the handler and read the scopes, so those stay set even
		// when the role service check below throws.
		super.init(ctx, properties);
		
		String serviceName = 
			properties.getString(PN_ROLE_HIERARCHY,null);
		
		if(serviceName == null)
		{
			throw new UamsConfigurationException(
					"Role Hierararchy service not configured.");
		}
		
		roleHierarchy = 
			(UamsRoleHierarchyService)ctx.lookup(serviceName);
		
		if(roleHierarchy == null)
		{
			throw new UamsConfigurationException(
					"Role Hieararchy service "+serviceName+" not found.");
		}
	}

	/* (non-Javadoc)
	 * @see mellano.uamsimpl.server.profile.AbstractProfileCreHandlerModule#terminate()
	 */
	public void terminate() throws UamsOperationException { super.terminate();}

	protected class RoleLstProfileCreHandler implements ProfileCreHandler 
	{
		public void handle(Hashtable profile, UamsSession session, String appId) 
			throws UamsException 
		{
			// appId and the configured scopes are not consulted, and the session is passed as both
			// arguments; the result replaces any earlier "roleList" entry.
			profile.put("roleList", roleHierarchy.getRoles(session, session));
		}
	}
}//end of RoleProfileCreHandler

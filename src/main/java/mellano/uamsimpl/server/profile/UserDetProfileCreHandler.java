/*
 * Profile handler module that adds a user's account details and roles. init requires the
 * user.manager property and looks up the object manager it names, failing when either is missing.
 * The inner handler fetches the session's user from that manager and stores login dates,
 * expiration, effective date, status flags and a role array under fixed keys.
 */
package mellano.uamsimpl.server.profile;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.storage.UamsObjectManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class UserDetProfileCreHandler 
	extends AbstractProfileCreHandlerModule 
{
	public static final String	PN_USER_MANAGER		= "user.manager";
	
	protected UamsObjectManager manager = null;
	protected Object m_secret = null;
	
	public void init(UamsModuleManagmentContext ctx, 
			UamsConfigProperties properties) throws UamsOperationException 
	{
		super.init(ctx, properties);
		
		String managerName = 
			properties.getString(PN_USER_MANAGER,null);
		
		if(managerName == null)
		{
			throw new UamsConfigurationException(
					"Service "+PN_USER_MANAGER+" was not configured.");
		}
		
		manager = (UamsObjectManager)ctx.lookup(managerName);
		
		if(manager == null)
		{
			throw new UamsConfigurationException(
					"Service "+managerName+" was not found.");
		}
		
	}

	public void terminate() throws UamsOperationException 
	{ 
		// The base class clears the handler and scopes first; the manager is released after that.
		super.terminate();
		manager = null;
	}
	
	
	/**
	 * Creates the service implementation
	 * @return the UamsService instance 
	 */
	protected UamsService createService() { return new UserDetailsProfile();} 

	protected class UserDetailsProfile implements ProfileCreHandler
	{
		/* (non-Javadoc)
		 * @see mellano.uamsimpl.server.profile.ProfileCreHandler#handle(java.util.Hashtable, mellano.uams.sessionctrl.UamsSession, java.lang.String)
		 */
		public void handle(Hashtable prof, UamsSession session, String appId) throws UamsException 
		{
			String username = session.getUserName();
			// m_secret is passed as the first argument; it starts null and nothing in this class
			// assigns it. If getObject returns null, the next call throws NullPointerException.
			UamsUser user = (UamsUser)manager.getObject(m_secret, username);
			
			// getLoginDate(true) feeds the last-login key and getLoginDate(false) the
			// last-bad-login key; each value is boxed into a Long.
			prof.put("LastLoginDate", 
					new Long(user.getLoginDate(true)));
			prof.put("LastBadLoginDate", 
					new Long(user.getLoginDate(false)));
			prof.put("ExpirationDate", 
					new Long(user.getExpiration()));
			prof.put("EffectiveDate", 
					new Long(user.getEffectiveDate()));
			prof.put("UserStatus", 
					new Long( user.flagsToLong()));
			
			// The role enumeration is copied into a Vector and stored as an Object array, so the
			// profile holds the roles as they stood when the profile was built.
			Enumeration roles = user.getRoles();
			Vector rList = new Vector();
			while(roles.hasMoreElements())
			{
				rList.add(roles.nextElement());
			}
			
			prof.put("userRoles", rList.toArray());
		}
	}
}

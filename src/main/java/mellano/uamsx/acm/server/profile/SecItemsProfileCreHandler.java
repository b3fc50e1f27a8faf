package mellano.uamsx.acm.server.profile;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRole;
import mellano.uams.UamsService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.profile.AbstractProfileCreHandlerModule;
import mellano.uamsimpl.server.profile.ProfileCreHandler;
import mellano.uamsx.acm.shared.obj.ACMRole;
import mellano.uamsx.acm.shared.obj.ACMRoleNameMangler;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Profile creator which collects "security items" encoded into given role
 * and adds these items into profile.
 * <p>
 * Supports scopes for restricting role chains<p>
 * Supports role names mangling
 */
public class SecItemsProfileCreHandler extends AbstractProfileCreHandlerModule
{
	public static final String PN_ROLE_MGR         = "role.manager";
	public static final String PN_ROLENAME_MANGLER = "rolename.mangler";

	protected UamsObjectManager roleManager = null;
	protected ACMRoleNameMangler roleNameMangler = null;

	public SecItemsProfileCreHandler()
	{
	}

	protected UamsService createService()
	{
		return new SIProfileHandler();
	}

	public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props) throws UamsOperationException
	{
		super.init(ctx, props);

		// The key falls back to SECURITY_ITEMS only when the base class init left it unset.
		if (profileKey==null)
		{
			profileKey = "SECURITY_ITEMS";	// default
		}

		// A role manager is mandatory: a missing setting fails with a configuration error, and a
		// failed lookup fails with an operation error.
		String lkup = props.getString(PN_ROLE_MGR, null);
		if (lkup==null)
		{
			throw new UamsConfigurationException("not configured: "+PN_ROLE_MGR);
		}
		roleManager = (UamsObjectManager)ctx.lookup(lkup);
		if (roleManager==null)
		{
			throw new UamsOperationException("RoleManager not found: "+lkup);
		}

		// The mangler is optional, but once it is named the lookup must succeed or init fails.
		lkup = props.getString(PN_ROLENAME_MANGLER, null);					// optional
		if (lkup!=null)
		{
			roleNameMangler = (ACMRoleNameMangler)ctx.lookup(lkup);
			if (roleNameMangler==null)
			{
				throw new UamsOperationException("mangler not found: "+lkup);
			}
		}
	}

	public void terminate() throws UamsOperationException
	{
		super.terminate();
		roleManager = null;
		roleNameMangler = null;
	}

	/**
	 * "Security items" profile handler.
	 */
	protected class SIProfileHandler implements ProfileCreHandler
	{
		public void handle(Hashtable props, UamsSession session, String scope) throws UamsException
		{
			// Out of scope, an empty table is still stored, so callers always find the profile
			// key.
			if (!SecItemsProfileCreHandler.super.isInScope(scope))
			{
				props.put(profileKey, new Hashtable());
				return;
			}
			// The visited set is shared by all session roles, so a role reachable from several of
			// them is processed once and cycles end.
			HashSet visited = new HashSet();
			Hashtable secitems = new Hashtable();
			String schemeName = session.getName();
			Enumeration roles = session.getRoles();
			while (roles.hasMoreElements())
			{
				collectSecItems(schemeName, (String)roles.nextElement(), scope, visited, secitems);
			}
			props.put(profileKey, secitems);
		}

		/**
		 * Checks by recursive iteration over role chain and collects "security items"
		 * from all accessible ACM roles in the chain.
		 * 
		 * @param schemeName Name of used scheme ("internal" scheme)
		 * @param roleName Name of the role to be checked now
		 * @param scope Scope to select only roles having same scope
		 * @param visited Set of already checked roles
		 * @param secitems Collected "security items" collection
		 * @exception UamsException Thrown in case of configuration problem.
		 */
		protected void collectSecItems(String schemeName, String roleName, String scope,
			Set visited, Hashtable secitems) throws UamsException
		{
			if (visited.contains(roleName))
			{
				return;	// duplicate or circular role checked already
			}
			// A role is marked before the scope and type checks, so a role rejected here is not
			// tried again on another path.
			visited.add(roleName);
			int type = 255;
			String roleScope = null;
			UamsRole role = null;
			// With a mangler, type and scope come from the name alone, and the role object is
			// loaded only when items or subroles are needed.
			if (roleNameMangler!=null)
			{
				type = roleNameMangler.getType(roleName);
				roleScope = roleNameMangler.getScope(roleName);
			}
			else
			{
				try
				{
					role = (UamsRole)roleManager.getObject(schemeName, roleName);
				}
				catch (UamsNotFoundException e)
				{
					return;	// not found => nothing to do now
				}
				if(!(role instanceof ACMRole))
				{
					System.out.println("<< UAMS >> Warning : NON-ACM role class :" + role.getClass().getName());
					return;
				}
				ACMRole acmrole = (ACMRole)role;
				roleScope = acmrole.getScope();
				type = acmrole.getType();
			}

			// anyway, check role scope is same as scope given
			// (taking into account explicit null scopes - for non-scoped roles)
			if ((roleScope!=null && !"".equals(roleScope)) &&
				(!roleScope.equals(scope)))
			{
				// A null or empty role scope matches any scope. A scoped role that does not match
				// adds nothing, and its subroles are not followed.
				return;
			}

			// Type 0 adds no items but follows subroles. Type 1 adds items and follows subroles.
			// Type 2 stops this branch. Any other value aborts the whole profile build.
			switch (type)
			{
			case ACMRole.BUSINESS_ROLE_TYPE:
				break;
			case ACMRole.PUBLIC_APP_ROLE_TYPE:
				if (role==null)
				{
					try
					{
						role = (UamsRole)roleManager.getObject(schemeName, roleName);
					}
					catch (UamsNotFoundException e)
					{
						return;	// not found => nothing to do now
					}
				}
				Hashtable itemsToAdd = (Hashtable)(role.getProperty("SECURITY_ITEMS"));
				if (itemsToAdd!=null) // otherwise there are NOTHING to ADD now
				{
					for (Iterator it = itemsToAdd.entrySet().iterator(); it.hasNext(); )
					{
						Map.Entry entry = (Map.Entry)(it.next());
						Object key = entry.getKey();
						Object value = entry.getValue();
						// Each key maps to an array of every value found, in visit order, with
						// duplicates kept. For example, two roles giving key K the values a and b
						// yield [a, b].
						Object[] curr1 = (Object[])secitems.get(key);
						int sz1 = (curr1==null)?0:(curr1.length);
						Object[] curr2 = new Object[sz1 + 1];
						if (curr1!=null)
						{
							System.arraycopy(curr1, 0, curr2, 0, sz1);
						}
						curr2[sz1] = value;
						secitems.put(key, curr2);	// put single item into 
							// 1-sized set OR extend existing set of appropriate items
					}
				}
				break;
			case ACMRole.PRIVATE_APP_ROLE_TYPE:
				return;
			default:
				throw new UamsOperationException("Unknown role type value: "+type);
			}

			// The role is fetched here only if no earlier step loaded it. A role that cannot be
			// found ends this branch silently.
			if (role==null)
			{
				try
				{
					role = (UamsRole)roleManager.getObject(schemeName, roleName);
				}
				catch (UamsNotFoundException e)
				{
					return;	// not found => nothing to do now
				}
			}
			Enumeration subroles = role.getRoles();
			while (subroles.hasMoreElements())
			{
				collectSecItems(schemeName, (String)subroles.nextElement(),
					scope, visited, secitems);
			}
		}
	}
}

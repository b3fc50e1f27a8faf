package mellano.uamsx.acm.server.policy;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.obj.storage.policy.InitializableObjectPolicy;
import mellano.uamsx.acm.shared.obj.ACMRole;
import mellano.uamsx.acm.shared.obj.ACMRoleNameMangler;

import java.util.Enumeration;

/**
 * Object policy that checks an ACM role's type and scope against the name mangler, and which inner
 * roles the role may contain.
 */
public class ACMRoleNamePolicy implements InitializableObjectPolicy
{
	/* Configuration properties : */
    public static final String PN_ROLE_NAME_MANGLER  = "rolename.mangler";
	
	/* Module Members: */
    protected ACMRoleNameMangler nameMangler;
	
	//
	// InitializableObjectPolicy implementation
	//

	/**
	 * Verifies that a given object complies with the policy.
	 *
	 * @param session the session that attempts the operation.
	 * @param data    the object to be checked.
	 * @param oldData Used in case of set/actualize opertion - the same
	 *                object prior to modification.
	 * @param mode    ADD/SET/ACTLZE operation mode flag.
	 *
	 * @return always null.
	 *
	 * @throws mellano.uams.UamsVerificationException in case the object
	 *                                violates the policy.
	 * @throws mellano.uams.UamsOperationException    in case the operation fails
	 *                                due to system problems.
	 */
	public UamsObject verify(Object  session, 
							 UamsObject data,
                             UamsObject oldData,
                             int        mode)
		throws UamsVerificationException, UamsOperationException
	{
		ACMRole newRole = (ACMRole)data;
		String name = newRole.getName();
		// If the name mangler has not been configured, do not perform name convention verification
		if (nameMangler != null)
		{
			// The type encoded in the name must equal the role's own type, so a name the mangler
			// reads as type 1 cannot be stored as a type 2 role.
			if (nameMangler.getType(name) != newRole.getType())
			{
				throw new UamsVerificationException("Role type does not apply " +
                                                    "to the name convention.");
			}
			// Type 0 roles skip the scope check. Only typed roles must carry the scope encoded in
			// their name.
			if (newRole.getType() != ACMRole.BUSINESS_ROLE_TYPE)
			{
				if (!newRole.getScope().equals(nameMangler.getScope(name)))
				{
					throw new UamsVerificationException("Role scope does not apply " +
                                                        "to the name convention.");
				}
			}
		}
		this.verifyInnerRoles(newRole);
		return null;
	}
		
	protected void verifyInnerRoles(ACMRole parent) 
		throws UamsVerificationException
	{
		// verify the legality of the inner roles
		for (Enumeration enum_parentRoles = parent.getRoles(); enum_parentRoles.hasMoreElements();)
		{
			String parentRole = (String)enum_parentRoles.nextElement();
			int parentRoleType  = nameMangler.getType(parentRole);
			String parentRoleScope = nameMangler.getScope(parentRole);
			// A null scope from the mangler becomes "", so it matches only a parent whose scope is
			// "".
			if (parentRoleScope == null)
				parentRoleScope = "";
			// A type 1 role holds type 1 or type 2 roles of the same scope. A type 2 role holds
			// only type 2 roles of the same scope. Any other type holds anything except type 2.
			switch (parent.getType())
			{
				case ACMRole.PUBLIC_APP_ROLE_TYPE:
				{
					// type 1 roles can contain type 1 and type 2 roles of the same scope
					if ( (parentRoleType != ACMRole.PUBLIC_APP_ROLE_TYPE && parentRoleType != ACMRole.PRIVATE_APP_ROLE_TYPE) || 
						!parentRoleScope.equals(parent.getScope()) )
					{
						throw new UamsVerificationException("Illegal inner role " + parentRole);
					}
					break;
				}
				case ACMRole.PRIVATE_APP_ROLE_TYPE:
				{
					// type 2 roles can contain only type 2 roles of the same scope
					if ( (parentRoleType == ACMRole.PRIVATE_APP_ROLE_TYPE) 
							&& (parentRoleScope.equals(parent.getScope())) )
					{
						// The legal case leaves the switch here. The else branch throws, so type 2
						// never falls into default.
						break;
					}
					else
					{
						throw new UamsVerificationException("Illegal inner role " + parentRole);
					}
				}
				default:
				{
					if (parentRoleType == ACMRole.PRIVATE_APP_ROLE_TYPE) // other roles cannot contain a type 2 role
					{
						throw new UamsVerificationException("Illegal inner role " + parentRole);
					}
				}
			}
		}
	}

	/**
	 * Retrieves the set of operations being restricted by this policy.
	 *
	 * @return a bitwise mask of the restricted operations.
	 */
	public int getPolicyEvents()
	{
		return 6;
	}

	//
	// UamsServiceModule implementation
	//
	
	/**
	 * Initializes the service.
	 *
	 * @param mgmtContext   the properties context (container/factory callback)
	 * @param configuration the config properties
	 *
	 * @throws UamsOperationException in case the initialization fails.
	 */
	public void init(UamsModuleManagmentContext mgmtContext, 
                     UamsConfigProperties    configuration)
		throws UamsOperationException
	{
		// read the name mangler
		String mangler = configuration.getString(PN_ROLE_NAME_MANGLER, null);
		if (mangler == null)
		{
			throw new UamsConfigurationException("ACM Role Name mangler not configured.");
		}
		
		// look up for the handler
		nameMangler= (ACMRoleNameMangler)mgmtContext.lookup(mangler);
		if (nameMangler== null)
		{
			throw new UamsOperationException(
                    "ACM Role Name mangler "+ mangler+" not found.");
		}
	}
}

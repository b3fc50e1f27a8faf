package mellano.uamsx.acm.shared.obj;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectConstructor;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.utils.UamsInitializable;

import java.util.Iterator;

/**
 * This constructurs can be used to read role's data from 
 * <code>UamsObjectSpec</code> object. The constructed role 
 * optionaly can be classified by scope and type. The classification can be done either by
 * a configured role name mangler or directly, by UamsObjectSpec's properties.
 *
 * This contructor is configurable through several properties.
 * It allows to use a custom role name mangler, default scope or type.
 *
 * @see ACMRoleNameMangler 
 * @see ACMUamsRoleImpl 
 */
public class ACMUamsDefRoleConstructor implements UamsObjectConstructor, UamsInitializable {
	/**
	 * Optional reference to configured "ACMRoleNameMangler" object.
	 *
	 * It is used to derive type and scope from the role name
	 * and to build the final role name.
	 *
	 * @see ACMRoleNameMangler
	 */
	public static final String PN_ROLENAME_MANGLER = "rolename.mangler";
	/**
	 * Default type.
	 *
	 * If "rolename.mangler" property is not set created role
	 * will be assigned this type
	 */
	public static final String PN_DEFAULT_ROLE_TYPE = "default.role.type";
	/**
	 * Default scope.
	 * 
	 * If "rolename.mangler" property is not set created role
	 * will be assigned this scope
	 */
	public static final String PN_DEFAULT_ROLE_SCOPE = "default.role.scope";

	/**
	 * Fallback type used when no mangler is configured and the spec is not an ACMRoleSpec.
	 */
	protected int DEFAULT_DEFAULT_ROLE_TYPE = 0;
	protected String DEFAULT_DEFAULT_SCOPE = "";
	protected boolean DEFAULT_NAME_CONVENTIONS = true;
	/**
	 * Static, so the mangler set by init on any instance applies to every instance; an init
	 * without the property keeps the previous one.
	 */
	protected static ACMRoleNameMangler nameMangler = null;
	protected static Object m_secret = null;
	protected int defaultRoleType;
	protected String defaultRoleScope;
	
	public static final String PROPERTIES_KEY = "properties";
	public static final String ROLE_KEY = "role";
	public static final String ROLES_KEY = "roles";


	/**
	 * Scope and type are resolved in order: configured defaults, then values derived by the
	 * mangler from the name, then explicit values from an ACMRoleSpec. The mangler then rebuilds
	 * the name from the final type and scope.
	 */
	public UamsObject newObject(String uamsName, UamsObjectSpec spec) throws UamsIllegalArgumentException, UamsException {

		if (uamsName == null || uamsName.trim().equals("")) throw new UamsIllegalArgumentException("Illegal BusinessEntity name.");

		String scope = defaultRoleScope;
		int type = defaultRoleType;

		//let the name mangler derive scope and type from the name
		if(nameMangler != null) {
			type = nameMangler.getType(uamsName);
			scope = nameMangler.getScope(uamsName);
		}

		// Spec values win even when null; a null scope becomes "" in the role constructor.
		if(spec instanceof ACMRoleSpec) {//set scope and type from spec
			ACMRoleSpec roleSpec = (ACMRoleSpec) spec;
			scope = roleSpec.getScope();
			if(scope != null)
				scope = scope.trim();
			type  = roleSpec.getType();
		}

		//let the name mangler build the role name from type and scope
		if(nameMangler != null) {
			// Runs after the spec override so the built name reflects any explicit scope and type.
			uamsName = nameMangler.createName(uamsName, type, scope);
		}

		//create role
		ACMUamsRoleImpl newRole = new ACMUamsRoleImpl(uamsName, type, scope);

		// Each recognised key is removed from the spec after use, so the caller's spec is changed
		// and only unrecognised entries reach the loop below.
		if (spec instanceof UamsObjectHashtableSpec) {
			UamsObjectHashtableSpec hashSpec = (UamsObjectHashtableSpec) spec;
			UamsProperties props = null;

			{//roles
				String []rolesList = (String []) hashSpec.get(ROLES_KEY);
				if(rolesList != null) {
					for(int i = 0; i < rolesList.length;i++)
						newRole.addRole(rolesList[i]);
					hashSpec.remove(ROLES_KEY);
				}
				String roleTmp = (String) hashSpec.get(ROLE_KEY);
				if(roleTmp != null) {
					newRole.addRole(roleTmp);
					hashSpec.remove(ROLE_KEY);
				}
			}

			{//security items
				UamsProperties securityItems = (UamsProperties) hashSpec.get("SECURITY_ITEMS");
				if(securityItems != null) {
					newRole.setProperty("SECURITY_ITEMS", securityItems);
					hashSpec.remove("SECURITY_ITEMS");
				}
			}

			{//set explicit properties
				props = (UamsProperties)hashSpec.get(PROPERTIES_KEY);
				if(props != null) {
					newRole.setProperties(props);
					hashSpec.remove(PROPERTIES_KEY);
				}
			}

			// Leftover entries are merged into the explicit properties map, or a new one, which
			// then replaces the role's properties. Each leftover value must be a String or the
			// cast throws ClassCastException.
			if(hashSpec.size() > 0) {//new properies were defined
				if(props == null) 
					props = new UamsProperties();

				Iterator props_iter = hashSpec.keySet().iterator();
				Iterator values_iter = hashSpec.values().iterator();
				String key;
				// Pairs keys and values by walking two views of the same map, which relies on both
				// views visiting entries in the same order.
				while(props_iter.hasNext() && values_iter.hasNext()) {
					key = (String) props_iter.next();
					props.put(key, (String) values_iter.next());
				}
				newRole.setProperties(props);
			}
		}

		return newRole;
	}

	/**
	 * Looks the mangler up by its configured name and fails if nothing is registered under it.
	 * Type defaults to 0 and scope to "".
	 */
	public void init(UamsModuleManagmentContext uamsManagmentContext, UamsConfigProperties props) throws UamsOperationException {
		String managerName = props.getString(PN_ROLENAME_MANGLER, null);
		if (managerName != null) {
			// Throws ClassCastException if the registered object is not an ACMRoleNameMangler.
			nameMangler = (ACMRoleNameMangler)uamsManagmentContext.lookup(managerName);
			if (nameMangler == null) {
				throw new UamsOperationException("ACM Role Name mangler " + managerName + " not found.");
			}
		}
		defaultRoleType = props.getInt(PN_DEFAULT_ROLE_TYPE,DEFAULT_DEFAULT_ROLE_TYPE);
		defaultRoleScope = props.getString(PN_DEFAULT_ROLE_SCOPE,DEFAULT_DEFAULT_SCOPE);
	}
}

package mellano.uamsx.acm.tools.storage;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsRole;
import mellano.uams.UamsSystem;
import mellano.uams.storage.UamsObjectFactory;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.utils.UamsVectorEnumeration;
import mellano.uamsx.acm.shared.obj.ACMRole;
import mellano.uamsx.acm.shared.obj.ACMRoleNameMangler;
import mellano.uamsx.acm.shared.obj.ACMRoleSpecImpl;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Imports the roles of the role input repository into the role output repository as ACM roles.
 * <p><b>Usage:</b>java RoleImporter [&lt;scope_id&gt; &lt;prefix&gt;]</p>
 */

public class RoleImporter {
	/** Local name of the service which is used to get the role input manager */
	public static final String LN_ROLE_INPUT_MANAGER = "RoleInputManager";
	/** Local name of the service which is used to get the role output manager */
	public static final String LN_ROLE_OUTPUT_MANAGER = "RoleOutputManager";
	/** Local name of the service which is used to get the ACMRole factory */
	public static final String LN_ROLE_FACTORY= "ACMRoleFactory";
	/** Local name of the service which is used to get the role name mangler */
	public static final String LN_ROLENAME_MANGLER= "ACMRoleNameMangler";
	public static final String DEFAULT_PREFIX = "gen.";

	/**
	 * Imports all roles of the input repository into the output repository.
	 * 
	 * @param scopeId scope of the imported roles, or null
	 * @param prefix prefix to remove from the role names, or null
	 * @throws UamsException 
	 */
	public static void importRoles(String scopeId, String prefix) throws UamsException {
		Object tmpCtx = null;
		UamsRole uamsRole = null;
		UamsObjectManager uamsInManager;
		UamsObjectManager uamsOutManager;
		UamsObjectFactory rolesFactory;
		int roleType;
		ACMRoleNameMangler rolenameMangler;
		String itterRolename= null;
		UamsEnumeration existUamsRoleNames, uamsRolesEnumeration;
		ArrayList uamsUpdatedRoleNames;
		ACMRoleSpecImpl spec;
		
		// A blank scope counts as "no scope" only for renaming. The filter and the spec below test
		// for null alone.
		boolean doReplaceScope = (scopeId != null && !scopeId.trim().equals(""));

		uamsInManager = (UamsObjectManager)UamsSystem.getService(tmpCtx, LN_ROLE_INPUT_MANAGER);
		uamsOutManager = (UamsObjectManager)UamsSystem.getService(tmpCtx, LN_ROLE_OUTPUT_MANAGER);
		rolesFactory= (UamsObjectFactory)UamsSystem.getService(tmpCtx, LN_ROLE_FACTORY);
		roleType= rolesFactory.getTypeId(ACMRole.class.getName());
		rolenameMangler= (ACMRoleNameMangler)UamsSystem.getService(tmpCtx, LN_ROLENAME_MANGLER);

		System.out.println("Start import.");
		System.out.println("Prefix to be removed : "+prefix);
		
		String strFilter = null;
		// Example: scope " 17 " gives "(SCOPE_ID=17)".
		if (scopeId != null) {
			strFilter = "(SCOPE_ID="+scopeId.trim()+")";
		}

		//Retrieves from the output manager the list of names registered under the scope.
		if (scopeId == null) {
			// With no scope, the removal list stays empty, so the final loop deletes nothing.
			existUamsRoleNames = new UamsVectorEnumeration(new Vector());
		} else {
			existUamsRoleNames = uamsOutManager.getNames(tmpCtx, strFilter, Long.MAX_VALUE);
		}

		//Create Names list for comparison later on
		uamsUpdatedRoleNames = new ArrayList();
		// These names are removal candidates. Each one that this run updates is taken off the
		// list.
		while (existUamsRoleNames.hasMore()) {
			uamsUpdatedRoleNames.add(existUamsRoleNames.next());
		}

		//Retrieves from the input manager the list of role objects registered there.
		uamsRolesEnumeration = uamsInManager.getObjects(tmpCtx, null, Long.MAX_VALUE);

		//Handling of roles - Creating ACMRole objects from the Import repository Roles.
		while (uamsRolesEnumeration.hasMore()){
			ACMRole newRole;

			uamsRole = (UamsRole)uamsRolesEnumeration.next();
			itterRolename = importedName(uamsRole.getName(), prefix, doReplaceScope ? scopeId : null, rolenameMangler);
			// Drop non existent roles from new roles references
			Enumeration e = uamsRole.getRoles();
			ArrayList uamsMatchRoleRefArrList = new ArrayList();
			
			// References are looked up in the input repository under their original names, without
			// prefix removal or mangling (they are stored under the names their roles get, below).
			// Only a not-found reference is dropped; any other UamsException aborts the import.
			while (e.hasMoreElements()) {
				String refName = null;
				try {
					refName = (String)e.nextElement();
					// Check if referenced role exists in the input repository
					uamsInManager.getObject(tmpCtx, refName);
					uamsMatchRoleRefArrList.add(refName);
				} catch (UamsNotFoundException unfe) {
					System.out.println("Illegal reference to "+refName+" was cleaned from "+itterRolename);
				}
			}

			spec= null;
			if (scopeId != null) {
				spec = new ACMRoleSpecImpl(ACMRole.PRIVATE_APP_ROLE_TYPE, scopeId);
			}

			// Import the role
			newRole = (ACMRole)rolesFactory.newObject(tmpCtx, itterRolename, spec, roleType);

			// add new role references, each under the name its role gets
			Iterator refIter = uamsMatchRoleRefArrList.iterator();

			while (refIter.hasNext()) {
				newRole.addRole(importedName((String)refIter.next(), prefix, doReplaceScope ? scopeId : null, rolenameMangler));
			}

			// copy properties
			Hashtable props = uamsRole.getProperties();

			if (props != null) {
				// The clone keeps the new role from sharing the input role's table. The cast
				// requires the table to be a UamsProperties.
				newRole.setProperties((UamsProperties)props.clone());
			}

			// Import Role -> addObject or SetObject if already defined
			// Update names list as part of import
			try {
				// Roles are added first. On a duplicate the role is overwritten instead, and its
				// name leaves the removal list.
				uamsOutManager.addObject(tmpCtx, newRole);
				System.out.println("Added new role : "+itterRolename);
			} catch (UamsDuplicationException l_uamsDuplicationException) {
				uamsUpdatedRoleNames.remove(itterRolename);
				uamsOutManager.setObject(tmpCtx, newRole);
				System.out.println("Updated role : "+itterRolename);
			}
		}

		// Removing existing roles of the scope that were not updated by this import
		Iterator idter= uamsUpdatedRoleNames.iterator();
		ACMRole removedUamsRole;

		// What is left existed in the scope but was not updated by this import. Only entries of
		// type 2 are removed.
		while (idter.hasNext()){
			String roleName= (String)idter.next();

			removedUamsRole = (ACMRole)uamsOutManager.getObject(tmpCtx, roleName);

			if ((removedUamsRole).getType() == ACMRole.PRIVATE_APP_ROLE_TYPE) {
				uamsOutManager.removeObject(tmpCtx, roleName);
				System.out.println("Removed role : "+roleName);
			}
		}
		System.out.println("End import.");
	}

	/**
	 * The name an imported role, or a reference to one, gets in the output repository. The name is
	 * trimmed before the prefix test. Example: "gen.admin" with prefix "gen." becomes "admin".
	 * @param name the name in the input repository
	 * @param prefix prefix to remove, or null to keep every name as it is
	 * @param scopeId scope of the imported roles, or null: a name whose mangler type is already 2
	 * is kept as is, any other name is rebuilt with type 2 and the scope
	 */
	private static String importedName(String name, String prefix, String scopeId, ACMRoleNameMangler rolenameMangler) {
		name = name.trim();
		if (prefix != null && name.startsWith(prefix)) {
			name = name.substring(prefix.length());
		}
		if (scopeId != null && rolenameMangler.getType(name) != ACMRole.PRIVATE_APP_ROLE_TYPE) {
			name = rolenameMangler.createName(name, ACMRole.PRIVATE_APP_ROLE_TYPE, scopeId);
		}
		return name;
	}
	
	public static void main(String [] args) throws UamsException{

		switch(args.length) {
		case 0:
			importRoles(null, null);
			break;
		case 1:
			// The literal "\?" (backslash and question mark) is also accepted as a help flag.
			if (args[0].equalsIgnoreCase("-help") ||
				    args[0].equalsIgnoreCase("-h") ||
					args[0].equals("\\?")){
					System.out.
					println("Usage: " +
							RoleImporter.class.getName() +
							" [<scope_id> <prefixToChange>]");
			}
			else {
				importRoles(args[0], null);		
			}
			break;
		case 2:
			importRoles(args[0], args[1]);
			break;
		default:
			System.out.println("Usage: " +
			RoleImporter.class.getName() +
			" [<scope_id> <prefixToChange>]");
		}
	}
}

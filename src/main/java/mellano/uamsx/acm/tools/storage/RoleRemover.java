package mellano.uamsx.acm.tools.storage;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsSystem;
import mellano.uams.storage.UamsObjectManager;

/**The class RoleRemover removes roles according to the filter defined */
public class RoleRemover {
	/** Local name of the service which is used to get the role output manager */
	public static final String LN_ROLE_OUTPUT_MANAGER = "RoleOutputManager";

	/**
	 * Deletes all roles which where defined with the scope provided. In case scope is null all roles
	 * are deleted!
	 * 
	 * @param scope                  the scope of the roles to be deleted
	 * @throws UamsException
	 */
	public static void deleteRoles(String scope) throws UamsException {
		Object ctx= null;
		UamsObjectManager uamsOutManager;
		UamsEnumeration uamsRoleNames;
		String uamsRoleName;
		
		uamsOutManager = (UamsObjectManager)UamsSystem.getService(ctx, LN_ROLE_OUTPUT_MANAGER);

		System.out.println("Start delete.");
		
		// Example: scope " 17 " gives "(SCOPE_ID=17)". A null scope means no filter, so every role
		// is listed.
		String strFilter = null;
		if (scope != null) {
			strFilter = "(SCOPE_ID="+scope.trim()+")";
		}

		uamsRoleNames = uamsOutManager.getNames(ctx, strFilter, Long.MAX_VALUE);
		while(uamsRoleNames.hasMore()) {
			uamsRoleName = (String)uamsRoleNames.next();
			// Each role is removed while the enumeration is still being read.
			uamsOutManager.removeObject(ctx, uamsRoleName);
			System.out.println("Role " + uamsRoleName + " deleted.");
		}

		System.out.println("End delete.");
	}
	
	public static void main(String [] args) throws UamsException {
		// Requires one argument. A scope from the command line is never null, so main cannot
		// delete every role.
		deleteRoles(args[0]);
	}
}

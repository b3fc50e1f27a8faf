/*
 * Command-line tool that copies user and role objects between file-backed and database-backed UAMS
 * object managers. main reads the options, picks source and target managers per object kind, and
 * calls writeInfo, which enumerates the source's names, loads each object and adds it to the
 * target. An object that already exists is overwritten unless ADD was given. A static counter
 * numbers the added objects across calls.
 */
package mellano.uamsx.acm.tools.storage;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsSystem;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

class Migrate {

	/**
	 * Options are matched case-insensitively; unknown arguments are ignored.
	 */
	private static final String OPTIONS_USERS = "USERS";
	private static final String OPTIONS_ROLES = "ROLES";
	private static final String OPTIONS_ADD = "ADD";
	private static final String OPTIONS_FILE = "FILE";
	private static final String OPTIONS_DB = "DB";

	// when set, entries that already exist in the target are not updated
	private static boolean addNewOnly = false;

	/**
	 * Number printed with each added object; only added objects increment it, updates do not.
	 */
	private static int counter = 0;
	public static void main(String[] args) {

		UamsObjectManager from = null;
		UamsObjectManager to = null;

		int i;
		Object ctx = null;


		if (args.length == 0) {
			System.out.println("Migrate copies Users/Roles from DB/FILE to FILE/DB\n");
			System.out.println("Usage: java Migrate [ADD] {USERS | ROLES} {FILE | DB }\n");
			System.out.println("Options:\n");
			System.out.println("ADD\t\t\tCopies only new entries; Default also updates existing entries\n");
			System.out.println("USERS\t\tCopies only users.\n");
			System.out.println("ROLES\t\tCopies only roles.\n");
			System.out.println("FILE\t\tCopies from FILE to DataBase\n");
			System.out.println("DB\t\t\tCopies from DataBase to FILE\n");

			return;
		}

		boolean users = false;
		boolean roles = false;
		boolean toFile = false;
		boolean toDataBase = false;

		for (i =0; i < args.length; i++) {
			if (args[i].equalsIgnoreCase(OPTIONS_ADD)) {
				addNewOnly = true;
			} else if (args[i].equalsIgnoreCase(OPTIONS_USERS)) {
				users = true;
			} else if (args[i].equalsIgnoreCase(OPTIONS_ROLES)) {
				roles = true;
			} else if (args[i].equalsIgnoreCase(OPTIONS_FILE)) {
				toFile = true;
			} else if (args[i].equalsIgnoreCase(OPTIONS_DB)) {
				toDataBase = true;
			} 
		}

		// Only a message: processing continues, and the DB branch wins because it is tested first.
		if (toFile && toDataBase) {
			System.out.println("You should chose either Db or File, not both.");
		} 

		// With neither kind chosen, both blocks below are skipped and the tool ends normally.
		if (!(roles || users)) {
			System.out.println("You have entered neither USER nor ROLE, nothing to do.");
		}
		
		try {

			if (roles) {
				// Both directions use the file manager; only the database side and the argument
				// order change.
				to = (UamsObjectManager)UamsSystem.getService(ctx, "RoleFileManager");
				if (toDataBase) {
					from = (UamsObjectManager)UamsSystem.getService(ctx, "RoleDBReadManager");
					writeInfo(from,to);
				}
				else if (toFile) {
					// In FILE mode the file manager is passed as writeInfo's source and the
					// database write manager as its target. The counter restarts only here.
					from = (UamsObjectManager)UamsSystem.getService(ctx, "RoleDBWriteManager");
					counter = 0;
					writeInfo(to,from);
					
				} else {
					System.out.println("No source repository was chosen, please chose DB or FILE");
					System.exit(-1);
				}
			} 


			// Users are handled after roles with the same scheme, so with DB both kinds share one
			// running counter.
			if (users) {
				to = (UamsObjectManager)UamsSystem.getService(ctx, "UserFileManager");
				if (toDataBase) {
					from = (UamsObjectManager)UamsSystem.getService(ctx, "UserDBReadManager");
 					writeInfo(from,to);
				}
				else if (toFile) {
					from = (UamsObjectManager)UamsSystem.getService(ctx, "UserDBWriteManager");
					counter = 0;
					writeInfo(to,from);
					
				} else {
					System.out.println("No source repository was chosen, please chose DB or FILE");
					System.exit(-1);
				}
			}

		} catch (UamsException ue) {
			ue.printStackTrace();
			System.exit(-1);

		}
	}
	
	/**
	 * Copies every named object of the source into the target. Any UamsException from enumeration,
	 * loading or setObject stops the JVM with status -1, leaving objects copied so far in place.
	 */
	private static void writeInfo(UamsObjectManager from, UamsObjectManager to){ 
		UamsObject object = null;
		Object ctx = null;
	    	
		try {
			UamsEnumeration names = from.getNames(ctx, null, 1000L);
	    	
			while (names.hasMore()) {
				String uamsObjectName = (String)names.next();
				object = from.getObject(ctx, uamsObjectName);
				if (object != null) {
					try {
						to.addObject(ctx, object);
						System.out.println("Added object[" + counter+ "] id:" + uamsObjectName);
						counter++;
					} catch (UamsDuplicationException dup) {
						// With ADD the existing entry is kept and only logged. Otherwise setObject
						// replaces it with the source's version.
						if (addNewOnly) {
							DebugLog.log("N/A", new Migrate(), "main", "Informational: User:" + uamsObjectName + " already exists in new backend and will not be updated "+
							"(option ALL not used in execution).");
						} else {
							to.setObject(ctx, object);
						}
					} catch (Exception e) {
						DebugLog.log("N/A", new Migrate(), "main", "Error: uamsObject:" + uamsObjectName + " could not be copied due to an error:" + e.toString());
						e.printStackTrace();
						System.exit(-1);
					}
				} else {
					// An object the source cannot load is logged and skipped; the loop continues.
					DebugLog.log("N/A", new Migrate(), "main", "Error: User:" + uamsObjectName + " was not loaded from the DB." 
					+   " Please check the getObject method in the SchemaLink implementation.");
				}
			} 
		} catch (UamsException e) {
			e.printStackTrace();
			System.exit(-1);
		}
	}
}

/*
 * Module that, once init has run, exposes a stateless service that encodes a role's base name,
 * type and application id into one string and decodes them again. Public application roles get
 * '+', private ones '-', then the application id and '~' before the base name; business roles keep
 * only the trimmed base name. getService returns null before init and after terminate.
 */
package mellano.uamsx.acm.shared.obj;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

/**
 * an utility module that converts name of role (base or application bounded) to unique canonical
 * representation and vice versa
 */
public class ACMOldRoleNameManglerModule extends UamsAbstractModule {
	public static final String PUBLIC_APP_PREFIX = "+";
	public static final String PRIVATE_APP_PREFIX = "-";
	public static final String DELIMITER = "~";

	protected UamsService service = null;

	public UamsModuleDescriptor introduce() {
		return null;
	}

	public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props) throws UamsOperationException {
		service = createService();
	}

	public void terminate() throws UamsOperationException {
		service = null;
	}

	public UamsService getService() {
		return service;
	}

	protected UamsService createService() {
		return new RoleNameMangler();
	}

	protected class RoleNameMangler implements ACMRoleNameMangler {
		/**
		 * Example: base 'Admin', public type and app 'A1' give '+A1~Admin'. A name that already
		 * starts with '+A1~' is returned unchanged. A null appID counts as empty, giving
		 * '+~Admin', and an unknown type returns the base name untrimmed.
		 */
		public String createName(String baseRoleName, int type, String appID) {
			String result = baseRoleName;
			if (appID == null)
				appID = "";
			switch (type) {
			case ACMRole.BUSINESS_ROLE_TYPE:
				result = baseRoleName.trim();
				break;
			case ACMRole.PUBLIC_APP_ROLE_TYPE:
				if (!baseRoleName.startsWith(PUBLIC_APP_PREFIX + appID + DELIMITER)) {
					result = PUBLIC_APP_PREFIX + appID + DELIMITER + baseRoleName;
				}
				break;
			case ACMRole.PRIVATE_APP_ROLE_TYPE:
				if (!baseRoleName.startsWith(PRIVATE_APP_PREFIX + appID + DELIMITER)) {
					result = PRIVATE_APP_PREFIX + appID + DELIMITER + baseRoleName;
				}
				break;
			}
			return result;
		}

		/**
		 * Only the first character decides: '-' means private, '+' means public, and anything else
		 * means business.
		 */
		public int getType(String absoluteRoleName) {
			int result = ACMRole.BUSINESS_ROLE_TYPE;
			if (absoluteRoleName.startsWith(PRIVATE_APP_PREFIX)) {
				result = ACMRole.PRIVATE_APP_ROLE_TYPE;
			} else if (absoluteRoleName.startsWith(PUBLIC_APP_PREFIX)) {
				result = ACMRole.PUBLIC_APP_ROLE_TYPE;
			}
			return result;
		}

		/**
		 * Takes the text between the one-character prefix and the first '~', e.g. 'A1' from
		 * '+A1~Admin'; business names and names without '~' yield null.
		 */
		public String getScope(String absoluteRoleName) {
			String result = null;
			int type = getType(absoluteRoleName);
			if (type != ACMRole.BUSINESS_ROLE_TYPE && absoluteRoleName.indexOf(DELIMITER) >= 0) {
				result = absoluteRoleName.substring(1, absoluteRoleName.indexOf(DELIMITER));
			}
			return result;
		}

		/**
		 * For application roles this drops everything up to and including the first '~'; with no
		 * '~', indexOf gives -1 and the whole name is returned.
		 */
		public String getBaseName(String absoluteRoleName) {
			String result = absoluteRoleName;
			if (getType(absoluteRoleName) != ACMRole.BUSINESS_ROLE_TYPE) {
				result = absoluteRoleName.substring(absoluteRoleName.indexOf(DELIMITER) + 1);
			}
			return result;
		}
	}
}
// eof

/*
 * Service contract for building a canonical role name from base name, type and application id, and
 * for reading those parts back.
 */
package mellano.uamsx.acm.shared.obj;

import mellano.uams.UamsService;

public interface ACMRoleNameMangler extends UamsService {
	String createName(String baseRoleName, int type, String appID);

	int getType(String absoluteRoleName);

	String getScope(String absoluteRoleName);

	String getBaseName(String absoluteRoleName);
}
// eof

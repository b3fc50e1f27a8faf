/*
 * Role extended with a displayable name, an application scope and a type code: 0 for business, 1
 * for public application and 2 for private application roles.
 */
package mellano.uamsx.acm.shared.obj;

import mellano.uams.UamsRole;

public interface ACMRole extends UamsRole {
	public static final int BUSINESS_ROLE_TYPE = 0;
	public static final int PUBLIC_APP_ROLE_TYPE = 1;
	public static final int PRIVATE_APP_ROLE_TYPE = 2;

	String getDisplayableName();

	String getScope();

	String setScope(String appID);

	int getType();

	int setType(int roleType);
}
// eof

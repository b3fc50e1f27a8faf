/*
 * Holds a role type code and scope that getSpec in ACMRoleView fills through the two-argument
 * constructor. The no-argument constructor leaves scope null and type 0, which is the business
 * code.
 */
package mellano.uamsx.acm.shared.obj;

import mellano.uamscore.io.UamsSerializable;

import java.io.Serializable;

public class ACMRoleSpecImpl implements ACMRoleSpec, UamsSerializable, Serializable {
	static final long serialVersionUID = 386278365360864727L;

	private String scope;
	private int type;

	public ACMRoleSpecImpl() {
	}

	public ACMRoleSpecImpl(int roleType, String roleScope) {
		scope = roleScope;
		type = roleType;
	}

	public String getScope() {
		return scope;
	}

	public int getType() {
		return type;
	}
}
// eof

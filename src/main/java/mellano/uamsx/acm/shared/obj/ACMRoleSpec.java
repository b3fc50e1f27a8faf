/*
 * Storage spec that selects roles by application scope and type code.
 */
package mellano.uamsx.acm.shared.obj;

import mellano.uams.storage.UamsObjectSpec;

public interface ACMRoleSpec extends UamsObjectSpec {
	String getScope();

	int getType();
}
// eof

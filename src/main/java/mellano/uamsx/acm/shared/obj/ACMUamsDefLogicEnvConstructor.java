/*
 * Creates a logic environment with the caller's name; blank names throw. Given a hashtable spec,
 * it sets the business entity from key 'BE' and the environment from key 'Env'. A missing key
 * leaves that field null, which the object's verify rejects.
 */
package mellano.uamsx.acm.shared.obj;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.storage.UamsObjectConstructor;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;

public class ACMUamsDefLogicEnvConstructor implements UamsObjectConstructor {
	public UamsObject newObject(String name, UamsObjectSpec spec) throws UamsIllegalArgumentException,
			UamsException {
		if ((name == null) || (name.trim().equals("")))
			throw new UamsIllegalArgumentException("Illegal logic environment name.");
		ACMLogicEnvironment env = new ACMLogicEnvironmentImpl(name);

		if (spec instanceof UamsObjectHashtableSpec) {
			UamsObjectHashtableSpec hspec = (UamsObjectHashtableSpec) spec;

			env.setBusinessEntity((String) hspec.get("BE"));
			env.setEnvironment((String) hspec.get("Env"));
		}

		return env;
	}
}
// eof

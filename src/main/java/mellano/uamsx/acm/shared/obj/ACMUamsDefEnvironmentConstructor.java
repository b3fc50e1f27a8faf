/*
 * Builds an environment object with the caller's name. When the spec is a hashtable spec, it
 * copies optional description, multi-session and time-restriction strings into the properties and
 * adds numbered environment items. Any other spec, including null, yields an environment that
 * carries only its name.
 */
package mellano.uamsx.acm.shared.obj;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.UamsProperties;
import mellano.uams.storage.UamsObjectConstructor;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;

public class ACMUamsDefEnvironmentConstructor implements UamsObjectConstructor {
	public static String ENVIRONMET_ITEM_PREFIX = "EnvItem";
	public static String DESCRIPTION_KEY = "Description";
	public static String MULTI_SESSION_KEY = "MultiSession";
	public static String TIME_RESTRICTION_KEY = "TimeRestriction";

	public UamsObject newObject(String name, UamsObjectSpec spec) throws UamsIllegalArgumentException,
			UamsException {
		// Null, empty or whitespace-only names are rejected before any object is made.
		if ((name == null) || (name.trim().equals("")))
			throw new UamsIllegalArgumentException("Illegal environment name.");
		ACMEnvironmentImpl env = new ACMEnvironmentImpl(name);

		if (spec instanceof UamsObjectHashtableSpec) {
			UamsObjectHashtableSpec hspec = (UamsObjectHashtableSpec) spec;
			UamsProperties props = env.getProperties();

			// The property map is created and attached if the new environment has none, so the
			// puts below reach the environment.
			if (props == null) {
				props = new UamsProperties();
				env.setProperties(props);
			}

			String descr = (String) hspec.get(DESCRIPTION_KEY);
			if (descr != null) {
				props.put("Description", descr);
			}

			String multiSession = (String) hspec.get(MULTI_SESSION_KEY);
			if (multiSession != null) {
				props.put("MultiSession", multiSession);
			}

			// Stored under 'TimeRestricted', a different key from the one read from the spec.
			String timeRestriction = (String) hspec.get(TIME_RESTRICTION_KEY);
			if (timeRestriction != null) {
				props.put("TimeRestricted", timeRestriction);
			}

			// Items are read as EnvItem1, EnvItem2 and so on, stopping at the first missing
			// number; given EnvItem1 and EnvItem3, only the first is added.
			int i = 1;
			String envName = (String) hspec.get(ENVIRONMET_ITEM_PREFIX + i);
			while (envName != null) {
				env.addEnvItem(envName);
				i++;
				envName = (String) hspec.get(ENVIRONMET_ITEM_PREFIX + i);
			}
		}

		return env;
	}
}
// eof

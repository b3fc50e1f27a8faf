/*
 * Builds a new environment item from a name and an optional spec. The name must be non-blank. When
 * the spec is a UamsObjectHashtableSpec, its optional entries are copied onto the item's
 * properties, scope and type; any other spec leaves the item with only its name.
 */
package mellano.uamsx.acm.shared.obj;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.UamsProperties;
import mellano.uams.storage.UamsObjectConstructor;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;

public class ACMDefEnvItemConstructor implements UamsObjectConstructor {

	/**
	 * @see UamsObjectConstructor#newObject(String, UamsObjectSpec)
	 */
	public UamsObject newObject(String name, UamsObjectSpec spec) throws UamsIllegalArgumentException, UamsException {
		// A null name, or one of only whitespace such as "  ", is rejected before any object is
		// created.
		if ((name == null) || (name.trim().equals(""))) {
			throw new UamsIllegalArgumentException("Illegal environment item name.");
		}
		if ((name == null) || (name.trim().equals(""))) {
			throw new UamsIllegalArgumentException("Illegal user name.");
		}
		// init UamsObject
		ACMEnvironmentItemImpl envItem = new ACMEnvironmentItemImpl(name);
		if (spec instanceof UamsObjectHashtableSpec) {
			UamsObjectHashtableSpec hashh = (UamsObjectHashtableSpec) spec;
			UamsProperties properties = envItem.getProperties();

			// Creates and attaches a property set if the new item has none, so the puts below have
			// a target.
			if (properties == null) {
				properties = new UamsProperties();
				envItem.setProperties(properties);
			}

			// put properties into envItem
			String desc = (String)hashh.get(DESCRIPTION_KEY);
			if (desc != null) {
				properties.put(ACMEnvironmentItem.DESCRIPTION, desc);
			}

			// Spec key and stored key differ: a ConnectionName entry is stored under the item's
			// CONNECTION_NAME key "key", and Host and Port go under "host" and "port".
			String connName = (String)hashh.get(CONNECTION_NAME_KEY);
			if (connName != null) {
				properties.put(ACMEnvironmentItem.CONNECTION_NAME, connName);
			}

			String host = (String)hashh.get(HOST_KEY);
			if (host != null) {
				properties.put(ACMEnvironmentItem.HOST, host);
			}

			String port = (String)hashh.get(PORT_KEY);
			if (port != null) {
				properties.put(ACMEnvironmentItem.PORT, port);
			}
			// put scope into envItem
			String scope = (String)hashh.get(APPLICATION_KEY);
			// The Application entry becomes the item's scope rather than a property.
			if (scope != null) {
				envItem.setScope(scope);
			}
			// put type into envItem
			String type = (String)hashh.get(TYPE_KEY);
			if (type != null) {
				envItem.setType(type);
			}
		}
		return  envItem;
	}
    public static final String DESCRIPTION_KEY = "Description";
    public static final String APPLICATION_KEY = "Application";
    public static final String TYPE_KEY        = "Type";
    public static final String CONNECTION_NAME_KEY = "ConnectionName";
    public static final String HOST_KEY = "Host";
    public static final String PORT_KEY = "Port";
}

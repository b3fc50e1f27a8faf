/*
 * Defines an environment item with properties plus a scope and a type. The constants are the
 * property keys for its description, connection name, host and port.
 */
package mellano.uamsx.acm.shared.obj;

import mellano.uams.UamsObject;
import mellano.uams.UamsPropertiesOwner;

public interface ACMEnvironmentItem extends UamsObject, UamsPropertiesOwner
{
    public static final String DESCRIPTION = "Description";
    public static final String CONNECTION_NAME = "key";
	public static final String HOST = "host";
	public static final String PORT = "port";

    public String getScope ();
    public void setScope (String m_scope);
    public String getType ();
    public void setType (String type);
}

/*
 * Defines an environment object that carries properties and a list of environment item names.
 * MULTI_SESSION, TIME_RESTRICTED and DESCRIPTION are the property keys its views read and write.
 */
package mellano.uamsx.acm.shared.obj;

import mellano.uams.UamsObject;
import mellano.uams.UamsPropertiesOwner;

public interface ACMEnvironment extends UamsObject, UamsPropertiesOwner
{
	public static final String MULTI_SESSION = "MultiSession";
	public static final String TIME_RESTRICTED = "TimeRestricted";
    public static final String DESCRIPTION = "Description";
    /********************************************************************************
     * List's methods
     */
	public void addEnvItem(String envItem);
	public void removeEnvItem(String envItem);
	public boolean containsEnvItem(String envItem);
	public String[] getEnvItems();
	public void setEnvItems(String[] envItems);
}

package mellano.uams;

/**
 * This common interface is meant to get properties.
 * Usualy UamsPropertiesReader use for property reading.
 * Even if it needs to get a properties there are no 
 * needs for getting and getProperty méthods.   
 */
public interface UamsPropertiesReader
{

	/**
	 * Get specific property by key.
	 * If there are no properties cast a null.
	 * @param in_property_key key of specific property.
	 * @returns property by key.
	 */
	public Object getProperty(String in_property_key);

	/**
	 * Get specific property by key.
	 * If there are no properties cast a in_default.
	 * @param in_property_key key of specific property.
	 * @param in_default default property for the casting if there are no any properties.
	 * @returns property by key.
	 */
	public Object getProperty(String in_property_key, Object in_default);
}

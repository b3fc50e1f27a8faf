package mellano.uams;

/**
 * This common interface is mean to set and get properties, which is defined by this object.
 */
public interface UamsPropertiesOwner
{
	/**
	 * Get the properties stored by this owner.
	 * @return properties of this object.
	 */
	public UamsProperties getProperties();

	/**
	 * Set new properties to object.
	 * Null-value of parameter means clearing properties.
	 * @param in_properties - new properties of the object.
	 * TO CHECK. Should the properties be totally rewritten, or only be added to old properties.
	 * I think that reloading should be done before updating to be informed about old properties values.
	 * @see mellano.uams.UamsProperties
	 */
	public void setProperties(UamsProperties in_properties);

	/**
	 * Get specific property by key.
	 * If there are no properties cast a null.
	 * @param in_property_key - key of specific property.
	 * @returns property by key.
	 */
	public Object getProperty(String in_property_key);

	/**
	 * Get specific property by key.
	 * If there are no properties cast a in_default.
	 * @param in_property_key - key of specific property.
	 * @param in_default - default property for the casting if there are no any properties.
	 * @returns property by key.
	 */
	public Object getProperty(String in_property_key, Object in_default);

	/**
	 * Set new property by key.
	 * @param in_property_key - key of specific property.
	 * @param in_property - new property of the object.
	 * @returns <code>true if there was property is rewrote.
	 */
	public boolean setProperty(String in_property_key, Object in_property);
}

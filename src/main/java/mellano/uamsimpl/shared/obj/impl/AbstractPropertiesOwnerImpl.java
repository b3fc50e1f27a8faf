package mellano.uamsimpl.shared.obj.impl;

import mellano.uams.UamsObject;
import mellano.uams.UamsPrincipalImpl;
import mellano.uams.UamsProperties;
import mellano.uams.UamsPropertiesOwner;
import mellano.uams.UamsVerificationException;

/**
 * Base for named objects that carry an optional property table. The table is created on the first
 * setProperty, and a null table means no properties.
 */
public abstract class AbstractPropertiesOwnerImpl extends UamsPrincipalImpl
    implements UamsPropertiesOwner, UamsObject {

  static final long serialVersionUID = 4023545262405787982L;

  /**
   * dynamic properties of the object
   */
  protected UamsProperties m_properties = null;

  /**
   * constructor
   */
  public AbstractPropertiesOwnerImpl() {
    super();
  }

  /**
   * constructor
   */
  public AbstractPropertiesOwnerImpl(String name) {
    super(name);
  }

  /**
   * Writes the name field without any check; verify() rejects a blank name later.
   */
  public void setName(String name) {
    m_name = name;
  }

  /**
   * A name that is null, empty or only whitespace fails. Properties are checked only when present.
   */
  public void verify() throws UamsVerificationException {

    // verify name
    if (m_name == null || m_name.trim().equals(""))
      throw new UamsVerificationException("Illegal object name");

    if (m_properties != null)
      m_properties.verify();
  }

  public String toString() {

    StringBuffer result = new StringBuffer();

    result.append(super.toString())
        .append("properties = ")
        .append(m_properties != null ? m_properties.toString() : "null")
        .append("\n");

    return result.toString();
  }

  /**
   * clones the object together with its properties
   */
  public Object clone() throws CloneNotSupportedException {

    // The copy gets its own clone of the property table rather than sharing this object's table.
    AbstractPropertiesOwnerImpl clone = (AbstractPropertiesOwnerImpl)super.
        clone();

    // set inner structures
    clone.setProperties(m_properties != null ?
                        (UamsProperties)m_properties.clone() : null);

    return clone;
  }

  /**
   * return some dynamic properties for the object. value of null means
   * undefined property.
   */
  public UamsProperties getProperties() {
    return m_properties;
  }

  /**
   * set the new dynamic properties for the object. value of null means
   * undefined property.
   */
  public void setProperties(UamsProperties properties) {

    m_properties = properties;
  }

  /**
   * get an attribute
   * @param key key for attribute to be fetched
   * @return Object attribute value, or null if absent
   */
  public Object getProperty(String key) {

    return m_properties != null ? m_properties.get(key) : null;
  }

  /**
   * get an attribute
   * @param key key for attribute to be fetched
   * @param defaultValue value to return if attribute is absent
   * @return Object attribute value
   */
  public Object getProperty(String key, Object defaultValue) {

    Object attr = getProperty(key);
    // A stored value always wins, so the default is returned only for absent keys.
    return attr != null ? attr : defaultValue;
  }

  /**
   * set some additional data
   * @param key property key
   * @param value property value
   * @return always true
   */
  public boolean setProperty(String key, Object value) {

    // create map if not exists
    if (m_properties == null)
      m_properties = new UamsProperties();

    // put an object into hashtable
    m_properties.put(key, value);

    return true;
  }
}

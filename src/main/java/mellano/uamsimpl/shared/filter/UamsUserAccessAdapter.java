package mellano.uamsimpl.shared.filter;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsUser;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A sample implementation of the <code>UamsObjectAccessAdapter</code>.<br>
 * The purpose of this class is to serve as a pattern for another, most likely
 * user defined, implementations of the <code>UamsObjectAccessAdapter
 * </code> interface.
 * <p>
 * As the example, this class performs the fundamental data retrieving from
 * the <code>UamsUser</code> interface.
 */
public class UamsUserAccessAdapter implements UamsObjectAccessAdapter
{
  /**
   * Retrieve the role names.
   */
  public static final String ROLES_PROPERTY_NAME = "role";
  /**
   * Access user object property. The property names prefixed by this string
   * can be used in order to retrieve user properties.
   */
  public static final String PROPERTIES_PROPERTY_NAME = "property";
  /**
   * Retrieve the user name.
   */
  public static final String USER_PROPERTY_NAME = "name";
  /**
   * Retrieve the expiration property.
   */
  public static final String EXPIRATION_PROPERTY_NAME = "expiration";


  /**
   * Performs the attribute retrieving in accord to the predefined name.
   *
   * @param user The <code>UamsUser</code> we're accessing.
   * @param name The required role/property name.
   *
   * @return The value of the property. The <code>name</code> property
   * returns the user's name.<br>
   * To retrieve the list of the user's roles on should use the <code>role</code>
   * specification.<br>
   * The user property can be retrieved by prefixing its name by the
   * phrase <code>property.</code>. For ldap guys the user attribute named
   * <code>phone</code> can be accessed by specifying the string <code>
   * property.phone</code>.
   *
   * @throw UamsException The standard server exceptions.
   * @throw UamsOperationException The property name is not supported by the
   * user's class.
   */
  public Enumeration getAttributeByName(UamsObject user, String name)
    throws UamsException
  {
    Enumeration result=null;
    Object value=null;
    // Any object that is not a UamsUser fails this cast with ClassCastException.
    UamsUser us=(UamsUser)user;

    // Names are case-sensitive. "name" here plays the part that "user" plays in
    // UamsObjectAccessAdapterImpl.
    if(name.equals(USER_PROPERTY_NAME))
      {
	Vector v=new Vector(1,1);
	v.addElement(us.getName());
	result=v.elements();
      }
    else if(name.equals(ROLES_PROPERTY_NAME))
     result=us.getRoles();
    else if(name.equals(EXPIRATION_PROPERTY_NAME))
      {
	// Expiration is returned as a single Long element.
	Object exp=new Long(us.getExpiration());
	Vector v=new Vector(1,1);
	v.addElement(exp);
	result=v.elements();
      }
    else if(name.startsWith(PROPERTIES_PROPERTY_NAME))
      {
	Vector v=new Vector(1,1);
	// Skips the prefix and one separator, so "property.phone" looks up "phone". At least one
	// character must follow the prefix, since the substring starts one past it.
	value=us.getProperty(name.substring(1+PROPERTIES_PROPERTY_NAME.length()));
	// An absent property gives an empty enumeration, not null.
	if(value!=null)
	  v.addElement(value);
	result=v.elements();
      }
    else
      {
	// Unknown properties..
	throw new UamsOperationException("Irrelevant query :: " + name + ":: for adapted class " +
					  us.getClass().getName());
      }

    return result;
  }




}

package mellano.uamsimpl.shared.filter;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRole;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A sample implementation of the <code>UamsObjectAccessAdapter</code>.<br>
 * The purpose of this class is to serve as a pattern for another, most likely
 * user defined, implementations of the
 * <code>UamsObjectAccessAdapter</code> interface.
 * <p>
 * As the example, this class performs the fundamental data retrieving from
 * the <code>UamsRole</code> class.
 */
public class UamsRoleAccessAdapter implements UamsObjectAccessAdapter
{
  /**
   * Access the object's name.
   */
  public static final String ROLE_PROPERTY_NAME = "name";
  /**
   * Retrieve the list of roles that have been granted by this role.
   */
  public static final String ROLES_PROPERTY_NAME = "role";
  /**
   * Access a custom property. The property names prefixed by this string
   * can be used in order to retrieve role's properties.
   */
  public static final String PROPERTIES_PROPERTY_NAME = "property";


  /**
   * Performs the attribute retrieving in accord to the predefined name.
   *
   * @param role The <code>UamsRole</code> we're accessing.
   * @param name The required role/property name.
   *
   * @return The value of the property. <br> The granted role names followed
   * by the role's own name can be accessed by the <code>ROLES_PROPERTY_NAME</code>
   * property. <br> The role's name is returned for the
   * <code>ROLE_PROPERTY_NAME</code> property. <br> The custom property can be
   * retrieved by prefixing its name with the <code>PROPERTIES_PROPERTY_NAME</code> prefix.
   *
   * @throw UamsException The standard server exceptions.
   * @throw UamsOperationException The property name is not supported by the
   * role's class.
   */
  public Enumeration getAttributeByName(UamsObject role, String name)
    throws UamsException
  {
    Enumeration result=null;
    Object value=null;
    // Any object that is not a UamsRole fails this cast with ClassCastException before the name is
    // examined.
    UamsRole roleObj = (UamsRole) role;
    // Checked in this order. "name" does not start with "property", so the branches never overlap.
    if(name.equals(ROLES_PROPERTY_NAME))
      {
        // Copies the granted roles into a new list so the role's own name can be appended as the
        // last element.
        Enumeration e = roleObj.getRoles();
        Vector v = new Vector();
        while(e.hasMoreElements()) v.addElement(e.nextElement());
        v.addElement(((UamsRole) role).getName());

        result=v.elements();
      }
      else if(name.startsWith(PROPERTIES_PROPERTY_NAME))
	{
	  Vector v=new Vector(1,1);

	  // Only the prefix is cut, so the separator stays and "property.phone" looks up ".phone". Any
	  // name starting with "property" lands here, including "property" itself.
	  value=roleObj.getProperty(name.substring(PROPERTIES_PROPERTY_NAME.length(),
                                                      name.length()));
	  // An absent property gives an empty enumeration, not null.
	  if(value!=null)
	    v.addElement(value);
	  result=v.elements();
	}
      else if(name.equals(ROLE_PROPERTY_NAME))
	{
	  Vector v=new Vector(1,1);
	  v.addElement(roleObj.getName());
	  result=v.elements();
	}
      else
	{
	  // Unknown properties..
	  throw new UamsOperationException("Irrelevant query :: " + name + ":: for adapted class " +
                                            role.getClass().getName());
	}

    return result;
  }




}

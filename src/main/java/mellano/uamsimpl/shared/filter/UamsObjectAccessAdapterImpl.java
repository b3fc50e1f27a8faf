package mellano.uamsimpl.shared.filter;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRole;
import mellano.uams.UamsUser;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Default implementation of the <code>UamsObjectAccessAdapter</code>.
 */
public class UamsObjectAccessAdapterImpl implements java.lang.Cloneable,UamsObjectAccessAdapter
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
  public static final String USER_PROPERTY_NAME = "user";
  /**
   * Retrieve the expiration property.
   */
  public static final String EXPIRATION_PROPERTY_NAME = "expiration";


  /**
   * For each the specialized method <code>getAttributeByName</code>
   * method is called depending on the type of the parameter <code>session</code>.
   *
   * @param session The <code>UamsObject</code> which property to retreive.
   * @param name The property name to retrieve.
   *
   * @return An <code>Enumeration</code> with one or more objects as the member elements.
   *
   * @throw UamsException The standard server exceptions.
   * @throw UamsOperationException Operation is not permitted.
   */
  public Enumeration getAttributeByName(UamsObject session, String name)
    throws UamsException {
    // Dispatch by runtime type. A UamsUser is tested first, so an object that is both a user and a
    // role gets the user handling. A null session fails both tests and reaches the else branch,
    // where getClass throws NullPointerException.
    if (session instanceof UamsUser) {
      return getAttributeByName((UamsUser) session, name);
    } else if (session instanceof UamsRole) {
      return getAttributeByName((UamsRole) session, name);
    } else
      throw new UamsOperationException ("UamsObject class " +
        session.getClass().getName() + " is not supported by adaptor " +
        getClass().getName());
  }

  /**
   * Performs the attribute retrieving in accord to the predefined name.
   *
   * @param session The <code>UamsUser</code> we're accessing.
   * @param name The required role/property name.
   *
   * @return The value of the property. The <code>user</code> property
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
  protected Enumeration getAttributeByName (UamsUser session, String name)
    throws UamsException {
    Enumeration result = null;
    Object value = null;
    // Names are matched case-sensitively. Here the user name is asked for as "user", not "name" as
    // in UamsUserAccessAdapter.
    if (name.equals(USER_PROPERTY_NAME)) {
      Vector v = new Vector(1,1);
      v.addElement(session.getName());
      result = v.elements();
    } else if (name.equals(ROLES_PROPERTY_NAME)) {
     // Passes the enumeration from getRoles straight through, unlike the role branch, which builds
     // a new list.
     result = session.getRoles();
    } else if (name.equals(EXPIRATION_PROPERTY_NAME)) {
      // Boxed so it fits the Enumeration; the single element is a Long.
      Object exp = new Long (session.getExpiration());
      Vector v = new Vector(1,1);
      v.addElement(exp);
      result = v.elements();
    }else if (name.startsWith(PROPERTIES_PROPERTY_NAME)) {
      Vector v = new Vector(1,1);
      // Skips the prefix and one separator character, so "property.phone" looks up "phone". At
      // least one character must follow the prefix.
      value = session.getProperty(name.substring(PROPERTIES_PROPERTY_NAME.length() + 1));
      // A missing property yields an empty enumeration rather than null.
      if (value != null) v.addElement(value);
      result = v.elements();
    } else {
      // Unknown properties..
      throw new UamsOperationException ("Irrelevant query :: " + name +
                                         ":: for adapted class " +
                                         session.getClass().getName());
    }
    return result;
  }

  /**
   * Performs the attribute retrieving in accord to the predefined name.
   *
   * @param session The <code>UamsRole</code> we're accessing.
   * @param name The required role/property name.
   *
   * @return The value of the property.<br>
   * The <code>role</code> specification returns the granted roles followed
   * by the role's own name.<br>
   * The role property can be retrieved by prefixing its name with the
   * <code>property</code> prefix.
   *
   * @throw UamsException The standard server exceptions.
   * @throw UamsOperationException The property name is not supported by the
   * role's class.
   */
  protected Enumeration getAttributeByName (UamsRole session, String name)
    throws UamsException {
    Enumeration result = null;
    Object value = null;
    if (name.equals(ROLES_PROPERTY_NAME)) {
      // Granted roles are copied first and the role's own name is appended last.
      Enumeration e = session.getRoles();
      Vector v = new Vector();
      while(e.hasMoreElements()) {
        v.addElement(e.nextElement());
      }
      v.addElement(session.getName());
      result = v.elements();
    } else if (name.startsWith(PROPERTIES_PROPERTY_NAME)) {
      Vector v = new Vector(1,1);
      // Only the prefix is cut, unlike the user branch, so "property.phone" looks up ".phone".
      value = session.
        getProperty(name.substring(PROPERTIES_PROPERTY_NAME.length(),
                                   name.length()));
      if (value != null) v.addElement(value);
      result = v.elements();
    } else {
      // Unknown properties..
      throw new UamsOperationException ("Irrelevant query :: " + name +
                                         ":: for adapted class " +
                                         session.getClass().getName());
    }
    return result;
  }

  /**
   * The default implementation cloner. Currently, the superclass's method
   * is used.
   *
   * @throw CloneNotSupportedException The default cloning behavior.
   */
 public Object clone() throws CloneNotSupportedException
  {
    // The class implements Cloneable and has no fields, so Object.clone returns a plain new
    // instance and does not throw.
    return super.clone();
  }

}

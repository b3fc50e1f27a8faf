package mellano.uamsimpl.shared.filter;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.sessionctrl.UamsSession;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Reads attributes of a UamsSession. "sid" and "uid" are aliases for "name" and "username".
 */
public class UamsSessionAccessAdapter implements UamsObjectAccessAdapter
{
  /**
   * Retreive the session name.
   */
  public static final String OBJECT_NAME="name";
    /**
     * Retrieve the role names.
     */
  public static final String ROLES_PROPERTY_NAME="role";
  /**
   * Access session object property. The property names prefixed by this string
   * can be used in order to retrieve session properties.
   */
  public static final String PROPERTIES_PROPERTY_NAME="property";
  /**
   * Retrieve the session's user name.
   */
  public static final String USER_PROPERTY_NAME="username";


    /**
   * Performs the attribute retrieving in accord to the predefined name.
   *
   * @param session The <code>UamsSession</code> we're accessing.
   * @param name The required role/property name.
   *
   * @return The value of the property. The <code>name</code> (or <code>sid</code>)
   * property returns the session name, the <code>username</code> (or
   * <code>uid</code>) property returns the user name.<br>
   * To retrieve the list of the user's roles on should use the <code>role</code>
   * specification.<br>
   * The <code>clientHost</code> property
   * retrieves the IP of the client requested the login.<br>
   * The <code>accessHost</code> property is the host the requested the access
   * to the protected resource (<code>JaasFilter</code>).
   * The user property can be retrieved by prefixing its name by the
   * phrase <code>property.</code>. For ldap guys the user attribute named
   * <code>phone</code> can be accessed by specifying the string <code>
   * property.phone</code>.
   *
   * @throw UamsException The standard server exceptions.
   * @throw UamsOperationException The property name is not supported by the
   * session's class.
   */
  public Enumeration getAttributeByName(UamsObject session,String name)
    throws UamsException
  {
    Enumeration result=null;
    Object value=null;
    // A non-session object fails this cast with ClassCastException.
    UamsSession uamsSession=(UamsSession)session;

    // Some keys compare case-sensitively (sid, name, uid, clientHost, accessHost) and others
    // ignore case (username, role, expiration, idle).
    if(name.equals("sid") || name.equals(OBJECT_NAME))
      {
	Vector v=new Vector(1,1);
	v.addElement(uamsSession.getName());
	result=v.elements();
      }
    else if(name.equals("uid") || name.equalsIgnoreCase(USER_PROPERTY_NAME))
      {
	Vector v=new Vector(1,1);
	v.addElement(uamsSession.getUserName());
	result=v.elements();
      }
    else if(name.equalsIgnoreCase(ROLES_PROPERTY_NAME))
      result=uamsSession.getRoles();
    else if(name.equalsIgnoreCase("expiration"))
      {
	Object exp=new Long(uamsSession.getExpiration());
	Vector v=new Vector(1,1);
	v.addElement(exp);
	result=v.elements();
      }
    else if(name.equalsIgnoreCase("idle"))
      {
	// Idle time is boxed as a Long, the same way as expiration.
	Object exp=new Long(uamsSession.getIdleTime());
	Vector v=new Vector(1,1);
	v.addElement(exp);
	result=v.elements();
      }
    else if(name.startsWith(PROPERTIES_PROPERTY_NAME))
      {
	Vector v=new Vector(1,1);

	// Skips the prefix and one separator, so "property.phone" looks up "phone".
	value=uamsSession.getProperty(name.substring(1+PROPERTIES_PROPERTY_NAME.length()));
	if(value!=null)
	  v.addElement(value);
	result=v.elements();
      }
    else if(name.equals("clientHost"))
      {
	Vector v=new Vector(1,1);

	// The stored property must be a String or the cast throws ClassCastException. An absent host
	// still yields one element, an empty string, whereas a missing custom property yields no
	// elements.
	value=(String)uamsSession.getProperty("clientHost");
	if (value==null)
          value="";
	v.addElement(value);
	result=v.elements();
      }
    else if(name.equals("accessHost"))
      {
	Vector v=new Vector(1,1);

	// Same rule as clientHost.
	value=(String)uamsSession.getProperty("accessHost");
	if (value==null)
          value="";
	v.addElement(value);
	result=v.elements();
      }
    else
      {
	// Unknown properties..
	throw new UamsOperationException("Irrelevant query :: " + name + ":: for adapted class " +
					  session.getClass().getName());
      }

    return result;
  }
}

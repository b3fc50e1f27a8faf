/*
 * Reads a filter attribute from a UamsNamespace and returns its values as an Enumeration. "name"
 * yields the namespace name, and names with the "property" prefix yield at most one named
 * property. Any other name raises UamsOperationException.
 */
package mellano.uamsimpl.shared.filter;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.obj.UamsNamespace;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Adapter to access a simple LDAP attribute of a UamsNamespace object.
 */
public class UamsNamespaceAccessAdapter implements UamsObjectAccessAdapter
{
  public static final String NAMESPACE_PROPERTY_NAME  = "name";
  public static final String PROPERTIES_PROPERTY_NAME = "property";

  public UamsNamespaceAccessAdapter()
  {
  }

  public Enumeration getAttributeByName(UamsObject obj, String propName)
    throws UamsException
  {
    // obj must be a UamsNamespace; any other object fails this cast with ClassCastException.
    UamsNamespace ns = (UamsNamespace) obj;
    Enumeration   vec = null;

    // The prefix check comes first, so any name starting with "property" is a property lookup:
    // "propertycolor" asks getProperty for "color". A missing property yields an empty enumeration
    // rather than null.
    if (propName.startsWith(PROPERTIES_PROPERTY_NAME))
    {
      Vector values = new Vector(1,1);
      Object prop = ns.getProperty(propName.substring(PROPERTIES_PROPERTY_NAME.length(),
                                                      propName.length())
                                  );
      if (prop != null)
      {
        values.addElement(prop);
      }
      vec = values.elements();
    }
    else if (propName.equals(NAMESPACE_PROPERTY_NAME))
    {
      Vector values = new Vector(1,1);
      values.addElement(ns.getName());
      vec = values.elements();
    }
    else
    {
      throw new UamsOperationException("Irrelevant query :: " + propName +
                                       ":: for adapted class " + ns.getClass().getName()
                                      );
    }

    return vec;
  }
}

/*
 * Lets filter code, as a UamsService, read a named attribute of a UamsObject as an Enumeration of
 * its values.
 */
package mellano.uamsimpl.shared.filter;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsService;

import java.util.Enumeration;

public interface UamsObjectAccessAdapter extends UamsService
{
  public Enumeration getAttributeByName(UamsObject obj, String propName)
    throws UamsException;
}

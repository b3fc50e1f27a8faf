package mellano.uamsimpl.server.ejb.wl6;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Implementation of Enumeration in order to use in realm module
 */
public class WLEnumeration implements Enumeration {

  private Vector objects = new Vector();

  public boolean hasMoreElements() {
    // The enumeration is consumed as it is read: each element is removed, so it can be traversed
    // only once.
    return (objects.size() == 0) ? false : true;
  }

  /**
   * On an empty enumeration firstElement throws NoSuchElementException, as the Enumeration
   * contract expects.
   */
  public Object nextElement() {
    Object o = objects.firstElement();
    objects.removeElementAt(0);
    return o;
  }

  /**
   * Package-private so that only the realm fills the enumeration before handing it out.
   */
  void addElement(Object obj) {
    objects.addElement(obj);
  }

}

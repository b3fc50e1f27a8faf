package mellano.uamsimpl.server.storage.file;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsUser;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * User serializable enumeration implementation
 *
 */
class UserEnum implements UamsEnumeration, Serializable {
  Enumeration m_enum;

  /**
   * Constructs <code>UserEnum</code> object
   * @param uenum User enumeration to use to construct table
   */
  UserEnum( Enumeration uenum ) {
    m_enum = uenum;
  }

  /**
   * Tests if this enumeration contains more elements.
   *
   * @return <code>true</code> if and only if this enumeration object
   *           contains at least one more element to provide;
   *         <code>false</code> otherwise.
   */
  public boolean hasMore() {
    return m_enum.hasMoreElements();
  }

  /**
   * Returns the next element of this enumeration.
   *
   * @return the next element of this enumeration.
   */
  public Object next() {
    return (UamsUser)m_enum.nextElement();
  }
}

package mellano.uamsimpl.server.storage.file;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsRoleImpl;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * Role serializable enumeration implementation
 *
 */
class RoleEnum implements UamsEnumeration, Serializable {

  Enumeration m_enum;

  /**
   * Constructs <code>RoleEnum</code>.
   * @param roleNames Role names enumeration
   */
  RoleEnum( Enumeration roleNames ) {
    m_enum = roleNames;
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
    return new UamsRoleImpl((String)m_enum.nextElement());
  }
}

package mellano.uamsimpl.server.storage.ldap.base;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchResult;

// Lazy enumeration of LDAP search results. This class implements
// low-level enumeration on top of a NamingEnumeration object.
class LDAPObjectEnumeration implements UamsEnumeration
{
  // Holds the enumerated result set.
  protected NamingEnumeration m_enum;

  public LDAPObjectEnumeration(NamingEnumeration rset)
  {
	this.m_enum = rset;
  }
  // Mandatory UamsEnumeration methods.

  public boolean hasMore()
  {
    // A naming error while checking ends the enumeration instead of propagating.
    try {
		return m_enum.hasMore();
	} catch (NamingException e) {return false;}
  }

  public Object next() throws UamsException
  {
	Object o = null;
    SearchResult sr;
	try {			
		// This returns null when the results are exhausted or when a naming error occurs. The
		// error is printed, not thrown.
		if (m_enum.hasMore()) {
			sr = (SearchResult)m_enum.next();
			o = sr.getObject();
		}
	} catch (NamingException e) { System.out.println(e) ; e.printStackTrace(); }
    return o;
  }
}

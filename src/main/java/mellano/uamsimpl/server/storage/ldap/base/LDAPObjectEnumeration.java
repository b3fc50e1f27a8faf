package mellano.uamsimpl.server.storage.ldap.base;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.SizeLimitExceededException;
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

  public boolean hasMore() throws UamsException
  {
    // The count limit the caller asked for ends the enumeration. Any other naming error is
    // thrown as a UamsException.
    try {
		return m_enum.hasMore();
	} catch (SizeLimitExceededException e) {return false;
	} catch (NamingException e) {throw new UamsException(e.toString());}
  }

  public Object next() throws UamsException
  {
	Object o = null;
    SearchResult sr;
	try {			
		// This returns null when the results are exhausted or the count limit is reached. A
		// naming error is thrown as a UamsException.
		if (m_enum.hasMore()) {
			sr = (SearchResult)m_enum.next();
			o = sr.getObject();
		}
	} catch (SizeLimitExceededException e) {
	} catch (NamingException e) { throw new UamsException(e.toString()); }
    return o;
  }
}

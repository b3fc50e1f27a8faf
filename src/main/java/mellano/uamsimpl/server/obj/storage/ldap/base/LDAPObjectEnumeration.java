/*
 * Adapts a JNDI search result enumeration to the UamsEnumeration interface: hasMore asks the
 * wrapped enumeration whether results remain, and next returns the object bound to each
 * SearchResult instead of the result itself.
 */
package mellano.uamsimpl.server.obj.storage.ldap.base;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchResult;

/**
 * enumeration of LDAP objects
 */
class LDAPObjectEnumeration implements UamsEnumeration {

     protected NamingEnumeration m_enum;

     public LDAPObjectEnumeration(NamingEnumeration enumeration) {
	  m_enum = enumeration;
     }

     /**
      * A NamingException here is swallowed and reported as false, so a failed directory read looks
      * the same to callers as the end of the results.
      */
     public boolean hasMore() {
	  boolean result = false;
	  try {
	       result = m_enum.hasMore();
	  } catch (NamingException ex) {

	  }
	  return result;
     }
     public Object next() throws UamsException {
	  Object obj = null;
	  try {
	       // Returns null when nothing remains. A failed lookup is printed and
	       // thrown as a UamsException.
	       if (m_enum.hasMore()) {
		    SearchResult result = (SearchResult)m_enum.next();
		    // The SearchResult itself is dropped here, so callers see only the bound object.
		    obj = result.getObject();
		    System.out.println("in base obj = " + obj);
	       }
	  } catch (NamingException ex) {
	       System.out.println(ex);
	       ex.printStackTrace();
	       throw new UamsException(ex.toString());
	  }
	  return obj;
     }
}

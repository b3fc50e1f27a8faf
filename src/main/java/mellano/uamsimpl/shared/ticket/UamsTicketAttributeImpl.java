/*
 * Holds a named, ordered list of string values for a ticket attribute. Every add and set rejects
 * values that are not Strings with UamsIllegalArgumentException. Equality compares names ignoring
 * case and values in order, and hashCode folds case the same way so that equal attributes hash
 * alike.
 */
package mellano.uamsimpl.shared.ticket;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.ticket.UamsTicketAttribute;
import mellano.uamsimpl.shared.utils.UamsArrayEnumeration;

import java.util.Enumeration;
import java.util.Vector;

public class UamsTicketAttributeImpl implements UamsTicketAttribute {
	protected String dn;
	/** Current list of values */
	protected Vector values = new Vector();
	
	public UamsTicketAttributeImpl(String dn)  {
		this.dn = dn;
	}
	
	//---------------- UamsAttribute implementation
	public UamsEnumeration getAll() {
		// Enumerates a snapshot array, so changes made during the walk do not affect it.
		return new UamsArrayEnumeration(values.toArray());
	}
	
	public Object get() {
		try {
			// On an empty list, Vector throws ArrayIndexOutOfBoundsException, which becomes a null
			// return.
			return values.get(0);
		} catch(ArrayIndexOutOfBoundsException ex) {
			return null;
		}
	}
	public int size() {
		return values.size();
	}
	
	public String getDN() { return dn;}
	
	public boolean contains(Object obj) {
		return values.contains(obj);
	}
	
	public void add(Object obj)
				throws UamsIllegalArgumentException {
		if(!(obj instanceof String)) 
			throw new UamsIllegalArgumentException("Only string values are supported");
		values.add(obj);
	}
	
	public void remove(Object obj) {
		// Removes only the first equal value.
		values.remove(obj);
	}
	public void clear() {
		values.clear();
	}
	//---------------- UamsTicketAttribute interface
	
	public Object get(int pos) throws UamsNotFoundException {
		// An out-of-range pos surfaces as Vector's ArrayIndexOutOfBoundsException.
		return values.get(pos);
	}
	
	public void remove(int pos)
		throws UamsNotFoundException {
		values.remove(pos);
	}
	
	public void add(int pos, Object obj)
				throws UamsIllegalArgumentException {
		if(!(obj instanceof String)) 
			throw new UamsIllegalArgumentException("Only string values are supported");
		values.add(pos,obj);
	}
	
	public void set(int pos, Object obj)
		throws UamsNotFoundException,UamsIllegalArgumentException {
		if(!(obj instanceof String)) 
			throw new UamsIllegalArgumentException("Only string values are supported");
		values.set(pos,obj);
	}
	//--------------- Object stuff
	
	public Object clone() throws CloneNotSupportedException {
		UamsTicketAttributeImpl attr = (UamsTicketAttributeImpl) super.clone();
		attr.dn = dn;
		// The Vector is copied, so the two value lists change independently.
		attr.values = (Vector) values.clone();
		return attr;
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer("UamsTicketAttributeImpl{dn:");
		buf.append(dn).append(",values");
		for(Enumeration en=values.elements(); en.hasMoreElements();) {
			buf.append(":").append(en.nextElement());
		}
		buf.append('}');
		return buf.toString();
	}
	
	public boolean equals(Object _obj)  {
		if(_obj == this) return true;
		if(!(_obj instanceof UamsTicketAttributeImpl)) return false;
		UamsTicketAttributeImpl impl = (UamsTicketAttributeImpl) _obj;
		if(!dn.equalsIgnoreCase(impl.dn)) return false;
		return values.equals(impl.values);
	}
	
	public int hashCode() {
		return foldedHash(dn)^values.hashCode();
	}
	
	/**
	 * Maps each code point to upper case, then to lower case, so names equal under
	 * equalsIgnoreCase hash the same; for example, "Key" and "KEY" both hash as "key".
	 */
	private static int foldedHash(String s) {
		int h = 0;
		for(int i = 0; i < s.length(); ) {
			int cp = s.codePointAt(i);
			h = 31*h + Character.toLowerCase(Character.toUpperCase(cp));
			// Steps by charCount so a surrogate pair is handled as one code point.
			i += Character.charCount(cp);
		}
		return h;
	}
}

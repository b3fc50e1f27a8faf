package mellano.uamsimpl.shared.utils;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This Enumeration class is used to make search based results <code>Serializable</code>.
 * It will run through an underlying enumeration of UAMS objects and clone them into a vector.
 *
 * @see UamsEnumeration
 * @see UamsVectorEnumeration
 */

public class UamsSerializableEnumeration implements UamsEnumeration, Serializable {

	Vector m_vec = null;
	/**
	 * size counts the cloned elements; curr is the index of the next element to return.
	 */
	int size = 0;
	int curr = 0;

	/**
	* Copy the contents of a standard UAMS object based enumeration and clone
	* the UAMS objects for retention in a serializble vector.
	*/
	public UamsSerializableEnumeration(Enumeration enm) throws UamsException {
		m_vec = new Vector();
		try {
			while (enm.hasMoreElements()) {
				UamsObject obj = (UamsObject) enm.nextElement();
				// Stores clones rather than the objects handed out by the source enumeration.
				m_vec.addElement(obj.clone());
				size++;
			}
		} catch (Exception ex) {
			// Any failure, including a non-UamsObject element, is rethrown as
			// UamsOperationException and the partly built copy is dropped.
			throw new UamsOperationException(UamsException.getNestedMessage(null, ex));
		}
	}

	/**
	* Copy the contents of a UAMS enumeration, cloning each UAMS object.
	*/
	public UamsSerializableEnumeration(UamsEnumeration enm) throws UamsException {
		m_vec = new Vector();
		try {
			while (enm.hasMore()) {
				UamsObject obj = (UamsObject) enm.next();
				m_vec.addElement(obj.clone());
				size++;
			}
		} catch (Exception ex) {
			throw new UamsOperationException(UamsException.getNestedMessage(null, ex));
		}
	}

	public boolean hasMore() {
		return (curr < size);
	}

	public Object next() {
		// Returns null once exhausted instead of throwing.
		return (curr < size) ? m_vec.elementAt(curr++) : null;
	}
}

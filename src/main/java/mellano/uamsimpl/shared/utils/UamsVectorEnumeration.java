package mellano.uamsimpl.shared.utils;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uamscore.io.UamsSerializable;

import java.io.Serializable;
import java.util.Vector;

/**
 * This is a simple implementation of the UAMS enumeration.
 * Takes a vector and makes a UAMS enumeration out of it.
 *
 * @see UamsEnumeration
 * @see UamsSerializableEnumeration
 */

public class UamsVectorEnumeration implements UamsEnumeration, UamsSerializable, Serializable {

	static final long serialVersionUID = -87974325382835056L;

	private Object[] array;
	private int curr = 0;

	/**
	 * Standard Constructor
	 */
	public UamsVectorEnumeration() {
	}

	/**
	 * Create enumeration from Vector
	 */
	public UamsVectorEnumeration(Vector vec) {
		// Snapshots the vector into a new array, so later changes to the vector are not seen.
		array = vec.toArray();
	}

	/**
	 * Checks if there are more elements to enumerate.
	 * @return true if there are more elements.
	 */
	public boolean hasMore() throws UamsException{
		return (curr < array.length);
	}

	/**
	 * Returns the next element in the enumeration.
	 * @return The next element in the enumeration.
	 */
	public Object next() throws UamsException{
		// Unlike UamsSerializableEnumeration, reading past the end throws
		// ArrayIndexOutOfBoundsException rather than returning null.
		return array[curr++];
	}
}

package mellano.uamsimpl.shared.utils;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uamscore.io.UamsSerializable;

import java.io.Serializable;

/**
* UamsArrayEnumeration class is a Uams Enumeration implementation for arrays
*/

public class UamsArrayEnumeration implements UamsEnumeration, UamsSerializable, Serializable{
	
	/**
	 * Fixed so serialized instances stay readable after the class is recompiled.
	 */
	static final long serialVersionUID = 5585599405693042691L;
	
	private Object[] array;
	/**
	 * Index of the next element; it only moves forward.
	 */
	private int curr = 0;
	
	/**
	* empty constructor for repository classes
	*/
	public  UamsArrayEnumeration(){}
	
	/**
	 * @param array
	 */
	public UamsArrayEnumeration(Object[] array){
		// Keeps the caller's array, not a copy, so later changes to it show through.
		this.array=array;
	}
	
	/**
	 * The <code>hasMore</code> method checks if the enumeration has more elements.
	 * @see mellano.uams.UamsEnumeration#hasMore()
	 * @return <code>True</code> if the enumeration has more elements, <code>False</code> if not.
	 * @throws UamsException	The <code>hasMore</code> operation failed due to some problem (communication to IOR source etc.)
	 */
	public boolean hasMore() throws UamsException{
		// Throws NullPointerException on an instance built with the empty constructor, since array
		// stays null.
		return (curr<array.length);
	}
	
	/**
	 * The <code>next</code> method gets the next element of the enumeration.
	 * @see mellano.uams.UamsEnumeration#next()
	 *	@return The next element of the enumeration.
	 * @throws UamsException	The <code>next</code> operation failed due to some problem (communication to IOR source etc.)
	 */
	public Object next() throws UamsException{
		// No bounds check: calling past the end throws ArrayIndexOutOfBoundsException.
		return array[curr++];
	}
	
	
}

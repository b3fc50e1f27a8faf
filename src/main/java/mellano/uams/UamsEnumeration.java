package mellano.uams;

/**
 * The frame is used to return collection of objects from UAMS.
 */
public interface UamsEnumeration
{

	/**
	 * Test if this enumeration contains more elements.
	 * @return  <code>true</code> if and only if this enumeration contains
	 *          at least one more element to provide; 
	 *			<code>false</code> otherwise.
	 * @exception UamsException  if a database access error occurs.
	 */
	public boolean hasMore() throws UamsException;

	/**
	 * Returns the next element of this enumeration if this enumeration
	 * object has at least one more element to provide.
	 * @return     the next element of this enumeration.
	 * @exception  UamsException  if a database access error occurs.
	 */
	public Object next() throws UamsException;

}

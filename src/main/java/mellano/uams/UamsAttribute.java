package mellano.uams;

/**
 * This common interface is mean to set and get all values of property/attribute.
 * Most of property/attribute value desires to save a lot of data.
 * There are needed to get the DN of the owner of this property/attribute value.
 */
public interface UamsAttribute extends Cloneable
{
	/**
	 * Get all the values of this UamsAttribute.
	 * @return enumeration of all the values of this UamsAttribute.
     */
    public UamsEnumeration getAll();

    /**
     * Get all the values of this UamsAttribute.
     * @return all the values of this UamsAttribute.
     */
    public Object get();

    /**
     * Get number of values of this UamsAttribute.
     * @return number of values in this UamsAttribute.
     */
    public int size();

    /**
     * Get DN. 
     * @return DN of this UamsAttribute.
     */
    public String getDN();

    /**
     * Check if this UamsAttribute contains a property.
     * @param in_value - value to look for.
     * @return boolean indicating if this UamsAttribute contains value.
     */
    public boolean contains(Object in_value);

    /**
     * Add a property to the UamsAttribute.
     * @param in_value - new property of the UamsAttribute.
     * @throws UamsIllegalArgumentException if the value is not valid.
     */
    public void add(Object in_value) throws UamsIllegalArgumentException;

    /**
     * Remove property of UamsAttribute.
     * @param in_value - property to be removed.
     * TO CHECK. It may be too severe if the property object is mutable. 
     */
    public void remove(Object in_value);

    /**
     * Remove all values of UamsAttribute. 
     */
    public void clear();

    /**
     * Get value of UamsAttribute. 
     * @param in_index - index of values. If only one value than in_index=0.
     * @return specific value of UamsAttribute.
     * @throws UamsNotFoundException if value not found.
     */
    public Object get(int in_index) throws UamsNotFoundException;

    /**
     * Remove value of UamsAttribute. 
     * @param in_index - index of values for removing.
     * @throws UamsNotFoundException if value not found.
     */
    public void remove(int in_index) throws UamsNotFoundException;

    /**
     * Add a property to the UamsAttribute with index.
     * The item may should be added to position according to index
     * or to the next available index if in_index value less than 0.
     * @param in_index - index of property in the UamsProperties. -1 if index does not matter.
     * @param in_value - a new property.
     * @throws UamsIllegalArgumentException if the value is not valid.
     */
    public void add(int in_index, Object in_value) throws UamsIllegalArgumentException;

    /**
     * Set value of UamsAttribute. 
     * @param in_index - index of values.
     * @param in_value - specific value of UamsAttribute.
     * @throws UamsNotFoundException if value not found.
     * @throws UamsIllegalArgumentException if the value is not valid.
     */
    public void set(int in_index, Object in_value) throws UamsNotFoundException, UamsIllegalArgumentException;

    /** Creates and returns a copy of this object.  The precise meaning
     * of "copy" may depend on the class of the object. The general
     * intent is that, for any object <tt>x</tt>, the expression:
     * <blockquote><pre>
     * x.clone() != x</pre></blockquote>
     * will be true, and that the expression:
     * <blockquote><pre>
     * x.clone().equals(x)</pre></blockquote>
     * will be <tt>true</tt>, but these are not absolute requirements. 
     * While it is typically the case that:
     * <blockquote><pre>
     * x.clone().getClass() == x.getClass()</pre></blockquote>
     * will be <tt>true</tt>, this is not an absolute requirement. 
     * Copying an object will typically entail creating a new instance of 
     * its class, but it may require copying of internal data structures 
     * as well.  No constructors are called.
     * <p>
     * If this object does not override the <tt>clone</tt> method, then the
     * default <tt>clone</tt> method throws a <tt>CloneNotSupportedException</tt>.
     *
     * @return     a clone of this instance.
     * @exception  CloneNotSupportedException  if the object's class does not
     *               support the <code>Cloneable</code> interface. Subclasses
     *               that override the <code>clone</code> method can also
     *               throw this exception to indicate that an instance cannot
     *               be cloned.
     * @see java.lang.Cloneable
     */

    public Object clone() throws CloneNotSupportedException;
}

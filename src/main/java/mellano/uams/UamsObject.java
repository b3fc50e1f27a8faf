package mellano.uams;

import mellano.uamscore.io.UamsSerializable;

/**
 * Common interface for UAMS objects.
 * This interface provides guaranty for the verification of objects 
 * which is implemented this interface.
 * UamsObject has properties for its purpose.
 */
public interface UamsObject extends UamsVerifiable, Cloneable, java.security.Principal, java.io.Serializable, UamsSerializable
{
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

	public Object clone() throws java.lang.CloneNotSupportedException;

  /** Set DN of this object.
   * @param in_dn DN of this object.
   */
  public void setName(String in_dn);
}

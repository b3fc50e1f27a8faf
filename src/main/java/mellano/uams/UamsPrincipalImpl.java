/*
 * A serializable principal identified only by its name string. Equality and hash code depend
 * solely on that name. The domain is the part of the name before the last '/' and is rebuilt after
 * Java deserialization.
 */
package mellano.uams;

import mellano.uamscore.io.UamsSerializable;

/**
 * Serializable principal holding a name; the domain is the part of the name before the last '/'.
 */
public class UamsPrincipalImpl implements java.security.Principal, java.io.Serializable, Cloneable, UamsSerializable
{
  static final long serialVersionUID = -3550773969573345494L;

  protected String m_name;
  /**
   * Transient, so it is not written out. Within this class only readObject fills it, so it stays
   * null on freshly constructed instances.
   */
  protected transient String m_domain = null;

	public UamsPrincipalImpl()
	{
	}

  public UamsPrincipalImpl(String in_name)
  {
    m_name = in_name;
  }

  public String toString()
  {
    return "name = "   + m_name   + "\n";
  }

  /**
   * Returns the name of the principal.
   */
  public String getName()
  {
    return m_name;
  }

  public boolean equals(Object another)
  {
    if (!(another instanceof java.security.Principal)) return false;
    java.security.Principal anAgent = (java.security.Principal) another;
    // Matches any Principal whose getName equals this name, whatever its class. m_name must be
    // non-null here.
    return this.m_name.equals(anAgent.getName());
  }

  public int hashCode()
  {
    return m_name.hashCode();
  }
  public Object clone() throws java.lang.CloneNotSupportedException
  {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError(UamsException.getNestedMessage(e)); // should not occur
    }
  }

  protected void setDomainName()
  {
    // For example, "corp/dept/alice" gives the domain "corp/dept", and "alice" gives null.
    int ndx = m_name.lastIndexOf('/');
    m_domain = ndx!=-1 ? m_name.substring(0,ndx) : null;
  }

  private void writeObject(java.io.ObjectOutputStream s) throws java.io.IOException
  {
      s.defaultWriteObject();
  }

  private void readObject(java.io.ObjectInputStream s) throws java.io.IOException, java.lang.ClassNotFoundException
  {
      s.defaultReadObject();
      // Runs after defaultReadObject so that m_name is already restored before the transient
      // domain is derived from it.
      setDomainName();
  }
}

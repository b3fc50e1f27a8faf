package mellano.uamsimpl.shared.utils.collection;

/**
 * A cache key of a name found at a depth; keys are ordered by depth, then by name, so the deepest
 * entries are the last ones.
 */
public class StringOrderedEntry implements Comparable
{
  /**
   * The name.
   */
  private String m_name;

  /**
   * The depth.
   */
  private int m_depth;

  /**
   * Constructor
   * @param name the name
   * @param depth the depth
   */
  public StringOrderedEntry(String name, int depth)
  {
    m_name = (name != null) ? name : "";
    m_depth = depth;
  }

  /**
   * @return the name
   */
  public String getName()
  {
    return m_name;
  }

  /**
   * Orders by depth, then by name.
   */
  public int compareTo(Object o)
  {
    StringOrderedEntry other = (StringOrderedEntry) o;
    if (m_depth != other.m_depth)
    {
      return (m_depth < other.m_depth) ? -1 : 1;
    }
    return m_name.compareTo(other.m_name);
  }

  public boolean equals(Object o)
  {
    return (o instanceof StringOrderedEntry) && compareTo(o) == 0;
  }

  public int hashCode()
  {
    return m_name.hashCode() * 31 + m_depth;
  }
}

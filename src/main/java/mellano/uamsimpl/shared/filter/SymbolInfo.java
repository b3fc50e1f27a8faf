package mellano.uamsimpl.shared.filter;

/**
 * The mapped name and the type (SymbolTable.*_TYPE) of a filter attribute.
 */
public class SymbolInfo
{
  /**
   * The mapped name.
   */
  private String m_name;

  /**
   * The type of the attribute.
   */
  private int m_type;

  /**
   * Constructor
   * @param mappedName the mapped name
   * @param type the type of the attribute
   */
  public SymbolInfo(String mappedName, int type)
  {
    m_name = mappedName;
    m_type = type;
  }

  /**
   * @return the mapped name
   */
  public String getName()
  {
    return m_name;
  }

  /**
   * @return the type of the attribute
   */
  public int getType()
  {
    return m_type;
  }
}

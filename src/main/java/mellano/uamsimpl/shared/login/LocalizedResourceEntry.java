package mellano.uamsimpl.shared.login;

import mellano.uams.UamsIllegalArgumentException;

/**
 * One localizable resource of a RejectReason class: its key and its default description.
 */
public class LocalizedResourceEntry
{
  /**
   * The resource key.
   */
  private String m_name;

  /**
   * The default description.
   */
  private String m_description;

  /**
   * Constructor
   * @param name the resource key
   * @param description the default description
   * @throws UamsIllegalArgumentException if the name is null or blank
   */
  public LocalizedResourceEntry(String name, String description) throws UamsIllegalArgumentException
  {
    if (name == null || name.trim().length() == 0)
    {
      throw new UamsIllegalArgumentException("The resource name is empty.");
    }
    m_name = name;
    m_description = description;
  }

  /**
   * @return the resource key
   */
  public String getName()
  {
    return m_name;
  }

  /**
   * @return the default description
   */
  public String getDescription()
  {
    return m_description;
  }
}

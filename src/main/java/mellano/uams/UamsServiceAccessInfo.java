package mellano.uams;

import mellano.uamscore.io.UamsSerializable;

/**
 * Names a published service and the index under which the module management serves it.
 */
public class UamsServiceAccessInfo implements UamsSerializable
{
  static final long serialVersionUID = 2471869402541836251L;

  /**
   * The bind name of the service.
   */
  private String m_name;

  /**
   * The index of the service.
   */
  private int m_id;

  /**
   * Constructor
   * @param name the bind name of the service
   * @param id the index of the service
   */
  public UamsServiceAccessInfo(String name, int id)
  {
    m_name = name;
    m_id = id;
  }

  /**
   * @return the bind name of the service
   */
  public String getName()
  {
    return m_name;
  }

  /**
   * @return the index of the service
   */
  public int getId()
  {
    return m_id;
  }
}

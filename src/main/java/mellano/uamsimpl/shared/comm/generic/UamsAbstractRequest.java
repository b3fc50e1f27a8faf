/*
 * Shared state of the concrete requests: an argument array that subclass constructors fill, plus
 * method id, service index and service name, each kept and returned exactly as set.
 */
package mellano.uamsimpl.shared.comm.generic;

/**
 *
 * Class UamsAbstractRequest
 *
 */
public abstract class UamsAbstractRequest extends UamsSrvGenericRequest
{

  protected Object[] m_params = null;
  /**
   * Stays -1 until setServiceIndex is called; the method id below works the same way.
   */
  protected int      m_serviceIndex = -1;

  protected int      m_methodId = -1;

  protected String   m_serviceName = null;

  public void setMethodId(int methodId)
  {
    m_methodId = methodId;
  }

  public Object[] getParams()
  {
    return m_params;
  }

  public void setServiceIndex(int serviceIndex)
  {
    m_serviceIndex = serviceIndex;
  }

  public int getServiceIndex()
  {
    return m_serviceIndex;
  }

  public void setServiceName(String name)
  {
    m_serviceName = name;
  }

  public String getServiceName()
  {
    return m_serviceName;
  }

  public int getMethodId()
  {
    return m_methodId;
  }
}

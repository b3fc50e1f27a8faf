/*
 * Configuration request that carries no arguments and extends the generic request directly, so it
 * fixes the routing answers itself: method id 0, no service name, and every method id counted
 * idempotent. invokeServerRequestHandler traces a message and then passes itself to the private
 * static handler, which must be registered first.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsGenericRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;
import mellano.uamsimpl.shared.utils.Tracer;

/**
 *
 * Class UamsConfigurationRequest
 *
 */
public class UamsConfigurationRequest extends UamsGenericRequest
{
  static final long serialVersionUID= -5212823168030181880L;

  /**
   * Starts at 0, not -1 as in the abstract request.
   */
  private int m_serviceIndex = 0;
  private static UamsRequestHandler m_serverHandler = null;



  public static UamsRequestHandler setServerRequestHandler(UamsRequestHandler serverHandler)
  {
    UamsRequestHandler tmp = m_serverHandler;
    m_serverHandler = serverHandler;
    return tmp;
  }

  public boolean isIdempotent(int methodId)
  {
    return true;
  }

  public void setServiceIndex(int serviceIndex)
  {
    m_serviceIndex = serviceIndex;
  }
  public int getServiceIndex()
  {
    return m_serviceIndex;
  }

  public void setServiceName(String serviceName) {}
  public String getServiceName()
  {
    return null;
  }
  public int getMethodId()
  {
    return 0;
  }
  public UamsGenericResponse invokeServerRequestHandler()
  {
    Tracer.TRACE("Did you get to handle of Req");
    return m_serverHandler.handle(this);
  }

}

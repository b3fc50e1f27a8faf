/*
 * Log-service request with one method id, REPORTEVENT_UAMSLOGEVENT_METHOD (0), marked idempotent.
 * The argument array is given to the constructor, and invokeServerRequestHandler hands the request
 * to the static handler registered with setServerRequestHandler, shared by all instances.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

/**
 *
 * Class UamsLogServiceRequest
 *
 */
public class UamsLogServiceRequest extends UamsAbstractRequest
{
  public static final        int REPORTEVENT_UAMSLOGEVENT_METHOD = 0;

  // initialized is-idempotent map
  private static boolean[] isIdempotentMap = {true};          // managers
                                                              // register
                                                              // their own
                                                              // handler for
                                                              // handling the
                                                              // request
  static UamsRequestHandler m_serverHandler = null;

  // empty constructor
  public UamsLogServiceRequest()
  {
  }

  // General constructor which takes a list of parameters
  public UamsLogServiceRequest(Object[] params)
  {
    m_params = params;
  }

  /**
   * Swaps in the new handler and returns the old one, null if none was set.
   */
  public static UamsRequestHandler setServerRequestHandler(
      UamsRequestHandler serverHandler)
  {
    UamsRequestHandler tmp = m_serverHandler;
    m_serverHandler = serverHandler;
    return tmp;
  }

  public boolean isIdempotent(int methodId)
  {
    // Only id 0 is in range; it returns true, and any other id throws
    // ArrayIndexOutOfBoundsException.
    return isIdempotentMap[methodId];
  }

  public UamsGenericResponse invokeServerRequestHandler()
  {
    // NullPointerException if called before a handler is registered.
    return m_serverHandler.handle(this);
  }
}

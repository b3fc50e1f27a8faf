/*
 * Request for the audit service's one method, built from an argument array and dispatched by
 * invokeServerRequestHandler to the handler last stored by setServerRequestHandler, a static slot
 * shared by all instances.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

/**
 *
 * Class UamsAuditServiceRequest
 *
 */
public class UamsAuditServiceRequest extends UamsAbstractRequest
{
  private final static String timeLable =
                                                 "Thu Apr 15 14:25:11 IDT 2004";
  static final long serialVersionUID = -3862746527396849426L;

  public static final int GETAUDITEVENTS_OBJECT_STRING_LONG_METHOD = 0;               // initialized is-idempotemt map
  /**
   * One entry, for method id 0 (true); isIdempotent throws ArrayIndexOutOfBoundsException for any
   * other id.
   */
  private static boolean[] isIdempotentMap = {true};        // managers register their own handler for handling the request
  static UamsRequestHandler m_serverHandler = null;

  // empty constructor
  public UamsAuditServiceRequest()
  {
  }

  // General constructor which takes a list of parameters
  public UamsAuditServiceRequest(Object[] params)
  {
    m_params = params;
  }

  /**
   * Returns the previous handler so a caller can restore it.
   */
  public static UamsRequestHandler setServerRequestHandler(UamsRequestHandler serverHandler)
  {
    UamsRequestHandler tmp = m_serverHandler;
    m_serverHandler = serverHandler;
    return tmp;
  }

  public boolean isIdempotent(int methodId)
  {
    return isIdempotentMap[methodId];
  }

  public UamsGenericResponse invokeServerRequestHandler()
  {
    // Throws NullPointerException if no handler has been registered yet.
    return m_serverHandler.handle(this);
  }

}

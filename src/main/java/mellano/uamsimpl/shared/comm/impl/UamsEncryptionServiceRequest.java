/*
 * Encryption-service request with two method ids, 0 and 1, both marked idempotent. The argument
 * array comes in through the constructor; invokeServerRequestHandler passes the request to the
 * handler stored in a static field by setServerRequestHandler, so all instances share one handler
 * and it must be registered before the first call.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractRequest;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.generic.UamsRequestHandler;

/**
 *
 * Class UamsEncryptionServiceRequest
 *
 */
public class UamsEncryptionServiceRequest extends UamsAbstractRequest
{
  private final static String timeLable = "Sun Feb 13 16:19:33 IST 2005";
  static final long   serialVersionUID  =  - 3028531014182533778L;

  public static final int ENCRYPTMSG_OBJECT_STRING_BYTEar_METHOD    = 0;

  public static final int DECRYPTMSG_OBJECT_STRING_STRING_METHOD    = 1;

  /**
   * One flag per method id, indexed by ENCRYPTMSG_OBJECT_STRING_BYTEar_METHOD (0) and
   * DECRYPTMSG_OBJECT_STRING_STRING_METHOD (1); both are true.
   */
  private static boolean[] isIdempotentMap                          =
                                                                 {true, true};  // managers
                                                                                // register
                                                                                // their
                                                                                // own
                                                                                // handler
                                                                                // for
                                                                                // handling
                                                                                // the
                                                                                // request
  static UamsRequestHandler m_serverHandler                         = null;

  // empty constructor
  public UamsEncryptionServiceRequest()
  {
  }

  // General constructor which takes a list of parameters
  public UamsEncryptionServiceRequest(Object[] params)
  {
    m_params = params;
  }

  /**
   * Returns the handler it replaces, null on the first call, so a caller can put it back later.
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
    // An id outside 0..1, such as 2, throws ArrayIndexOutOfBoundsException.
    return isIdempotentMap[methodId];
  }

  public UamsGenericResponse invokeServerRequestHandler()
  {
    // NullPointerException if no handler was registered.
    return m_serverHandler.handle(this);
  }

}
